/*
 * Shows the ratings of the store passed in the "StoreItem" extra as a paged list and lets the user
 * add a rating and comment. onCreate logs a screen view, shows the store's current rating, wires
 * the send button and loads the first page; InfiniteScrollListener loads later pages by updating
 * pageNum and calling performSearch. Sending needs a login: the result of Login goes through
 * onActivityResult, which resumes sendData. Both tasks share itemList with the list adapter, and
 * showResults refreshes the list and clears the progress indicator.
 */
package com.renvebex.koshergator.common.android.shopping;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renvebex.koshergator.common.android.AnalyticsApplication;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.adapters.StoresRatingListAdapter;
import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.functions.UserFunctions;
import com.renvebex.koshergator.common.android.helpers.DatabaseHandler;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.android.login.Login;
import com.renvebex.koshergator.common.android.tasks.RetrieveStoreRatingsTask;
import com.renvebex.koshergator.common.android.tasks.SendStoreRatingTask;
import com.renvebex.koshergator.common.android.tools.InfiniteScrollListener;
import com.renvebex.koshergator.common.constants.StoreItem;
import com.renvebex.koshergator.common.constants.StoreRatingItem;

import java.util.ArrayList;
import java.util.List;

public class StoreRatingActivity extends BaseActionBarActivity {
    /**
     * Page passed to RetrieveStoreRatingsTask: 0 at start, then the page number from the scroll
     * listener.
     */
    private int pageNum = 0;
    private List<StoreRatingItem> itemList;
    private StoresRatingListAdapter storesRatingListAdapter;
    private RatingBar ratingBar;
    private EditText commentET;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private StoreItem storeItem;
    private DatabaseHandler db;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storerating);
        // The extra is required, since its name and rating are used at once.
        storeItem = (StoreItem) getIntent().getSerializableExtra("StoreItem");
        setTitle(storeItem.getName());
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        ratingBar.setRating(storeItem.getRating());
        commentET = (EditText) findViewById(R.id.commentEd);

        final Button sendButton = (Button)findViewById(R.id.sendData);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked on every send, before sendData() can run.
                db = new DatabaseHandler(getApplicationContext());
                if (!db.isLoggedIn()){
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(StoreRatingActivity.this);
                    alertDialogBuilder.setMessage(R.string.NeedToLogin);
                    alertDialogBuilder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            startActivityForResult(new Intent(StoreRatingActivity.this, Login.class), Helpers.REQUEST_LOGIN);
                        }
                    });
                    alertDialogBuilder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Declining to log in closes the whole screen, not just the dialog.
                            finish();
                        }
                    });
                    alertDialogBuilder.show();
                } else {
                    sendData();
                }
            }
        });
        // One list shared by the adapter, the retrieve task and the send task; showResults only
        // has to notify the adapter.
        itemList = new ArrayList<>();
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.pull_refresh_list);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1,
                R.color.refresh_progress_2,
                R.color.refresh_progress_3);
        ListView listView = (ListView) findViewById(R.id.list);
        storesRatingListAdapter = new StoresRatingListAdapter(this, R.layout.store_rating_layout, R.id.txtTitle, itemList);
        listView.setAdapter(storesRatingListAdapter);
        // Constructed with 10, and each loadMore sets pageNum before starting a search.
        listView.setOnScrollListener(new InfiniteScrollListener(10) {
            @Override
            public void loadMore(int page, int totalItemsCount) {
                pageNum = page;
                performSearch();
            }
        });
        performSearch();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Helpers.REQUEST_LOGIN) {
            if (resultCode == RESULT_OK) {
                // After a successful login the rating and comment still on screen are sent.
                sendData();
            } else {
                finish();
            }
        }
    }

    private void sendData() {
        // A rating of 0 counts as not set, so nothing is sent.
        if (ratingBar.getRating()>0){
            setProgress(true);
            // Mutates the store item itself, which later page searches also receive.
            storeItem.setRating(ratingBar.getRating());
            storeItem.setComment(commentET.getText().toString());
            // The stored user with its name, which the ratings list shows as the author.
            storeItem.setUser(new UserFunctions(this).getUserFromDB());

            // The success toast appears as soon as the task starts, and the form is cleared
            // straight away.
            new SendStoreRatingTask(this, storeItem, itemList).execute();
            ratingBar.setRating(0);
            commentET.setText("");
            Toast.makeText(this, R.string.RatingSetSuccess, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.RatingNotSet, Toast.LENGTH_SHORT).show();
        }
    }

    public void performSearch() {
        setProgress(true);
        // Each call asks for the page stored in pageNum at that moment.
        new RetrieveStoreRatingsTask(itemList, this, pageNum, storeItem).execute();
    }

    @Override
    public void showResults() {
        storesRatingListAdapter.notifyDataSetChanged();
        setProgress(false);
    }

    @Override
    public void setProgress(final Boolean status) {
        // Posted to the layout's queue; the same flag both enables the layout and shows the
        // spinner, so pull-to-refresh is off whenever nothing is loading.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setEnabled(status);
                mSwipeRefreshLayout.setRefreshing(status);
            }
        });
    }
}
