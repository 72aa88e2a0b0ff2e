/*
 * Checks network state off the UI thread and hands the result to whichever owner built the task,
 * then has that owner start its own work. Each constructor sets one owner and the context that
 * Helpers.checkNetworkState uses. onPostExecute passes the state to each owner that is set and
 * calls its startTask.
 */
package com.renvebex.koshergator.common.android.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.baseactivities.BaseActivity;
import com.renvebex.koshergator.common.android.fragments.BaseListFragment;
import com.renvebex.koshergator.common.android.helpers.Helpers;

public class NetCheck extends AsyncTask<String, Boolean, Boolean>
{
    private BaseActionBarActivity activity;
    private BaseActivity baseActivity;
    private Context context;
    private BaseListFragment baseListFragment;

    public NetCheck(BaseActionBarActivity activity)
    {
        this.activity = activity;
        this.context = activity;
    }

    public NetCheck(BaseActivity baseActivity)
    {
        this.baseActivity = baseActivity;
        this.context = baseActivity;
    }

    public NetCheck(BaseListFragment baseListFragment){
        this.baseListFragment = baseListFragment;
        // The fragment must already be attached, since its activity becomes the context used in
        // the background.
        this.context = this.baseListFragment.getActivity();
    }

    protected void onPreExecute(){
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... args){
        /**
         * Gets the current network state of the device.
         **/
        return Helpers.checkNetworkState(context);
    }

    @Override
    protected void onPostExecute(Boolean networkState){
        if(baseListFragment != null){
            baseListFragment.setNetworkState(networkState);
            // A fragment starts its task only while it has a view; without one it just records the
            // state.
            if (baseListFragment.getView() != null) {
                baseListFragment.startTask();
            }
        }

        if(activity != null){
            activity.setNetworkState(networkState);
            // Activities call startTask whether or not the network is up.
            activity.startTask();
        }
        if(baseActivity != null){
            baseActivity.setNetworkState(networkState);
            baseActivity.startTask();
        }
    }
}
