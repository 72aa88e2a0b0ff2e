/*
 * Shows a paged list of ratings for one product and lets the user open a screen to add a new
 * rating. The host hands over the product through setData(ProductItem). performSearch then starts
 * a RetrieveRatingsList task with the product id, the current page number and rssArray, which is
 * also the adapter's backing list. showResults redraws from that array and hides the list wrapper
 * when it is empty. Fetches start when the page becomes visible, after the activity is created,
 * and whenever the scroll listener asks for another page.
 */
package com.renvebex.koshergator.common.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.android.rating.RatingActivity;
import com.renvebex.koshergator.common.android.tasks.RetrieveRatingsList;
import com.renvebex.koshergator.common.android.tools.InfiniteScrollListener;
import com.renvebex.koshergator.common.constants.AlertItem;
import com.renvebex.koshergator.common.constants.RatingItem;
import com.renvebex.koshergator.common.constants.StoreItem;
import com.renvebex.koshergator.common.models.DataSource;
import com.renvebex.koshergator.common.models.ProductItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class RatingListFragment extends BaseListFragment implements AbstractFragment, Observer {
    private RelativeLayout listWrapper;
    private ProductItem productItem;
    /**
     * Backing list shared by the adapter and each RetrieveRatingsList task; the adapter shows
     * changes only after notifyDataSetChanged runs in showResults.
     */
    private List<RatingItem> rssArray;
    private RSSListAdaptor rssadaptor;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Set to this in onCreateView; performSearch treats it as the sign that the view and list
     * exist and ignores fetch requests made before that.
     */
    private RatingListFragment ratingListFragment;
    /**
     * Page asked for by the next fetch; starts at 0 and is replaced by whatever page the scroll
     * listener reports.
     */
    private int pageNum = 0;
    private OnItemSelectedListener listener;
    /**
     * Inflater used by the adapter; it is assigned the first time a row has no recycled view to
     * reuse.
     */
    public LayoutInflater vi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ratinglist_overview,
                container, false);
        ratingListFragment = this;
        rssArray = new ArrayList<>();
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.pull_refresh_list);
        listWrapper = (RelativeLayout) view.findViewById(R.id.listWrapper);

        listWrapper.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1,
                R.color.refresh_progress_2, R.color.refresh_progress_3);
        // The adapter is built over rssArray itself rather than a copy, so rows show whatever the
        // fetch task leaves in that list.
        rssadaptor = new RSSListAdaptor(getActivity(),
                R.layout.rating_itemview, rssArray);
        setListAdapter(rssadaptor);

        AppCompatImageView floatingActionButton = (AppCompatImageView) view.findViewById(R.id.buttonAdd);
        AppCompatImageView buttonAddCenter = (AppCompatImageView) view.findViewById(R.id.buttonAddCenter);

        // The corner button and the centred add button both open the same rating screen.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doFloatingButtonAction();
            }
        });
        buttonAddCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doFloatingButtonAction();
            }
        });

        return view;
    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Only becoming visible triggers a fetch; hiding the page does nothing. Before
        // onCreateView runs, performSearch skips the call because ratingListFragment is still
        // null.
        if (isVisibleToUser) {
            performSearch();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Infinite scrolling
        getListView().setOnScrollListener(
                new InfiniteScrollListener(5) {
                    @Override
                    public void loadMore(int page, int totalItemsCount) {

                        // The listener supplies the page to load; storing it before the call makes
                        // performSearch request that page rather than the previous one.
                        pageNum = page;
                        performSearch();
                    }
                });
        // A pager that marks this page visible before its view exists gets the first page here.
        if (getUserVisibleHint()) {
            performSearch();
        }
    }

    /**
     * Requires setData(ProductItem) to have run first, because the product id is read without a
     * null check. Turns the refresh spinner on; showResults turns it off again.
     */
    public void performSearch() {
        if (ratingListFragment != null) {
            mSwipeRefreshLayout.setRefreshing(true);

            RetrieveRatingsList task = new RetrieveRatingsList(rssArray,
                    ratingListFragment, productItem.getId(), pageNum);
            task.execute();
        }
    }

    @Override
    public void showResults() {
        // Returns early once the view is destroyed, since listWrapper and the spinner would belong
        // to a layout that is no longer shown.
        if (getView() == null) {
            return;
        }
        // An empty result hides the whole list wrapper; a single row is enough to make it visible
        // again.
        if (getListSize() == 0) {
            listWrapper.setVisibility(View.GONE);
        } else {
            listWrapper.setVisibility(View.VISIBLE);
        }
        rssadaptor.notifyDataSetChanged();
        if (getActivity() != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    public int getListSize() {
        return rssArray.size();
    }


    public interface OnItemSelectedListener {
        void onRssItemSelected(AlertItem rssItem);

        Boolean isDetailActivityAttached();
    }

    @Override
    public void update(Observable observable, Object data) {

    }

    @Override
    public void setCurrentURL(String url) {

    }

    @Override
    public void setStoreItem(StoreItem storeItem) {

    }

    @Override
    public void setData(ProductItem productItem) {
        this.productItem = productItem;
    }

    @Override
    public void setData(DataSource dataSource) {
    }


    /**
     * Builds one row per RatingItem from the given row layout, filling in the user name, a
     * two-line date, the comment and the star rating.
     */
    private class RSSListAdaptor extends ArrayAdapter<RatingItem> {
        private List<RatingItem> objects = null;
        private int textViewResourceId;

        public RSSListAdaptor(Context context, int textViewResourceId,
                              List<RatingItem> objects) {
            super(context, textViewResourceId, objects);
            this.objects = objects;
            this.textViewResourceId = textViewResourceId;
        }

        @Override
        public int getCount() {
            // Number of rows in this ListView.
            if (objects != null) {
                return objects.size();
            }
            return 0;
        }

        @Override
        public RatingItem getItem(int position) {
            if (objects != null) {
                return objects.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, because the items carry no stable key here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        View getCustomView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;
            // A recycled row is reused as it is, so every field below is set again for each
            // position to clear values left by an earlier item.
            if (rowView == null) {
                // Inflate the row layout
                vi = (LayoutInflater) getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);

                rowView = vi.inflate(textViewResourceId, parent, false);
            }

            // set background color

            rowView.setDrawingCacheBackgroundColor(getResources().getColor(R.color.white));

            TextView txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
            TextView txtDescription = (TextView) rowView
                    .findViewById(R.id.txtDescription);
            TextView txtDate = (TextView) rowView.findViewById(R.id.txtDate);
            RatingBar ratingBar = (RatingBar) rowView.findViewById(R.id.ratingBar);

            if (objects.size() > 0) {
                RatingItem ratingItem = objects.get(position);

                if (ratingItem != null) {
                    // Items with a user get the full row, shown again on a recycled row. Items
                    // without one hide the header, rating and date and show only the comment over
                    // four lines.
                    LinearLayout ratingWrapper = (LinearLayout) rowView.findViewById(R.id.ratingWrapper);
                    if (ratingItem.getUser() != null) {
                        ratingWrapper.setVisibility(View.VISIBLE);
                        txtTitle.setVisibility(View.VISIBLE);
                        ratingBar.setVisibility(View.VISIBLE);
                        txtDate.setVisibility(View.VISIBLE);
                        // Undoes the fixed four-line height that a recycled row from an item
                        // without a user may still carry.
                        txtDescription.setMinLines(0);
                        txtDescription.setMaxLines(Integer.MAX_VALUE);
                        txtTitle.setText(ratingItem.getUser().getName());
                        // The timestamp is read as milliseconds since the epoch. The pattern puts
                        // day and month on one line and the year on the next, in the device's
                        // default locale.
                        txtDate.setText(new SimpleDateFormat("dd MMM\n yyyy")
                                .format(new Date(ratingItem.getTimeStamp())));
                        txtDescription.setText(ratingItem.getComment());
                        ratingBar.setRating(ratingItem.getRating());
                    }
                    else {
                        ratingWrapper.setVisibility(View.GONE);
                        txtTitle.setVisibility(View.GONE);
                        ratingBar.setVisibility(View.GONE);
                        txtDate.setVisibility(View.GONE);
                        // setLines fixes the comment area at exactly four lines, whatever the
                        // length of the comment.
                        txtDescription.setLines(4);
                        txtDescription.setText(ratingItem.getComment());
                    }
                }
            }
            return rowView;
        }
    }

    /**
     * Started through the host activity, so the result for request code Helpers.SEND_RATING goes
     * to the activity's onActivityResult, not to this fragment. The product travels under the
     * "ProductItem" extra.
     */
    private void doFloatingButtonAction() {
        Intent nextScreen = new Intent(getContext(), RatingActivity.class);
        nextScreen.putExtra("ProductItem", productItem);
        getActivity().startActivityForResult(nextScreen, Helpers.SEND_RATING);
    }
}
