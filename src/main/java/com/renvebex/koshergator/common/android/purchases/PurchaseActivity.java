/*
 * Lists every SubscriptionType whose validity in days is positive, labelled with its text and its
 * day count. A tap finds the type at the same position in a parallel list. buy then checks for a
 * stored user and asks billing to buy the product named by the type's text. When billing reports a
 * payment, buy sends a new Subscription of that type to PutSubscriptionData.
 */
package com.renvebex.koshergator.common.android.purchases;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.renvebex.koshergator.common.Subscription;
import com.renvebex.koshergator.common.User;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.functions.UserFunctions;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.android.login.Login;
import com.renvebex.koshergator.common.android.tasks.PutSubscriptionData;
import com.renvebex.koshergator.common.constants.SubscriptionTypeClass;
import com.renvebex.koshergator.common.constants.SubscriptionTypeClass.SubscriptionType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import billing.BillingStandIn;

/**
 * Offers the subscriptions that last a number of days. A purchase the app store reports as paid is
 * sent to the server by PutSubscriptionData; once the server has saved it the caller gets RESULT_OK
 * (request 9 restarts a download, request 12 hides the ads). Buying needs a logged-in user.
 */
public class PurchaseActivity extends BaseActionBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        Toolbar toolbar = findViewById(R.id.action_bar);
        toolbar.setTitle(R.string.subscriptionManager);
        toolbar.setNavigationOnClickListener(v -> finish());
        setSupportActionBar(toolbar);
        Helpers.colorStatusBar(this, R.color.statusbar_background);

        // types and labels are filled together, so labels index i always names types index i. The
        // click handler depends on this pairing.
        final List<SubscriptionType> types = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (SubscriptionType type : SubscriptionType.values()) {
            int days = SubscriptionTypeClass.getValidityDays(type);
            // Types with zero or negative validity get no row. A 30-day type appears as its text
            // followed by " (30)".
            if (days > 0) {
                types.add(type);
                labels.add(type.getText() + " (" + days + ")");
            }
        }
        ListView list = findViewById(R.id.subscriptions);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener((parent, view, position, id) -> buy(types.get(position)));
    }

    private void buy(final SubscriptionType type) {
        // The user is read again on every tap, so a tap made after logging in goes on to buying.
        final User user = new UserFunctions(getApplicationContext()).getUserFromDB();
        if (user == null) {
            // No purchase starts on this tap; the login screen opens with REQUEST_LOGIN instead.
            startActivityForResult(new Intent(this, Login.class), Helpers.REQUEST_LOGIN);
            return;
        }
        // The product id sent to billing is the type's display text.
        BillingStandIn.purchase(type.getText(), (productId, paid) -> {
            if (paid) {
                Subscription subscription = new Subscription();
                subscription.setSubscriptionType(type);
                new PutSubscriptionData(this, subscription, user) {
                    @Override
                    protected void onPostExecute(JSONObject result) {
                        // The parent's onPostExecute runs first, then the result is checked.
                        super.onPostExecute(result);
                        // RESULT_OK is set only when the reply has a "success" key. setResult does
                        // not close the screen, so the user still leaves by the back or navigation
                        // button.
                        if (result.has("success")) {
                            setResult(RESULT_OK);
                        }
                    }
                }.execute();
            } else {
                // Any purchase not reported as paid shows a short toast and sends nothing to the
                // server.
                Toast.makeText(this, R.string.SubscriptionRequired, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
