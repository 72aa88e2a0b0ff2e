/*
 * Lets a user give a product a star rating and a comment, and sends both to the server. onCreate
 * fills the screen from the intent and wires the send button, which checks the rating, then the
 * login, before calling sendData. A login started from here comes back through onActivityResult
 * and sends the same input. productItem, ratingBar and commentET are shared by the click handler,
 * sendData and startTask, so onCreate must have run before any of them.
 */
package com.renvebex.koshergator.common.android.rating;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.baseactivities.BaseActivity;
import com.renvebex.koshergator.common.android.functions.UserFunctions;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.android.login.Login;
import com.renvebex.koshergator.common.android.tasks.PutProductRating;
import com.renvebex.koshergator.common.models.ProductItem;

/**
 * Rates the "ProductItem" extra, starting from the optional "Rating" extra, with a comment. A
 * logged-in user is needed. RESULT_OK once the server has the rating.
 */
public class RatingActivity extends BaseActivity {
    private ProductItem productItem;
    private RatingBar ratingBar;
    private EditText commentET;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);

        // setTitle on the next line reads this item, so the activity needs the extra to be
        // present.
        productItem = (ProductItem) getIntent().getSerializableExtra("ProductItem");
        setTitle(productItem.getProduct());
        ratingBar = findViewById(R.id.ratingBar);
        // Without a "Rating" extra the bar starts at 0, which the send button treats as not set.
        ratingBar.setRating(getIntent().getFloatExtra("Rating", 0));
        commentET = findViewById(R.id.commentEd);

        findViewById(R.id.sendData).setOnClickListener(v -> {
            // A zero rating means the bar was never set, so nothing is sent and only a toast is
            // shown.
            if (ratingBar.getRating() == 0) {
                Toast.makeText(this, R.string.RatingNotSet, Toast.LENGTH_SHORT).show();
            } else if (!new UserFunctions(getApplicationContext()).isLoggedIn()) {
                // Yes opens Login for a result under REQUEST_LOGIN; No only closes the dialog and
                // sends nothing.
                new AlertDialog.Builder(this)
                        .setMessage(R.string.NeedToLogin)
                        .setPositiveButton(R.string.Yes, (dialog, which) ->
                                startActivityForResult(new Intent(this, Login.class), Helpers.REQUEST_LOGIN))
                        .setNegativeButton(R.string.No, null)
                        .show();
            } else {
                sendData();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful login sends; a cancelled login leaves the screen open with its input
        // as it was.
        if (requestCode == Helpers.REQUEST_LOGIN && resultCode == RESULT_OK) {
            sendData();
        }
    }

    private void sendData() {
        // Rating and comment are read at send time, so a send after login uses what was entered
        // before leaving.
        new PutProductRating(this, productItem, ratingBar.getRating(), commentET.getText().toString()).execute();
    }

    /**
     * Called by PutProductRating when the rating is saved. The host shows the new rating through
     * Helpers.currentRating on its next DetailFragment.setText.
     */
    @Override
    public void startTask() {
        Helpers.currentRating = ratingBar.getRating();
        // The result is set before finish so the caller receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }
}
