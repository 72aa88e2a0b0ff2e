/*
 * onPreExecute records the fragment's network state. doInBackground polls the list size every
 * three seconds until it reaches three items, ten rounds pass or the network drops. Then
 * onPostExecute, or onCancelled if the task is cancelled, installs the fragment's adapter.
 */
package com.renvebex.koshergator.common.android.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.renvebex.koshergator.common.android.fragments.KosherListFragment;

/** Waits for the kosher list to fill, then shows it */
public class ShowKosherFeeds extends AsyncTask<String, Integer, String> {

    private Boolean networkState;
    KosherListFragment context;


    public ShowKosherFeeds() {
    }


    @Override
    protected String doInBackground(String... file_url) {
        int itemSize=context.getListSize();
        context.getSyncListSize();
        // When the fragment was offline at start, there is no waiting and the adapter is set at
        // once.
        if(this.networkState) {
            // Ten rounds of three seconds cap the wait at about 30 seconds. For example, a list
            // holding 1 item that never grows ends after 10 checks.
            int timeout=10;
            while (itemSize < 3 && timeout>0) {
                try {
                    Thread.sleep(1000*3);
                } catch (InterruptedException e) {
                }
                itemSize = context.getListSize();
                timeout--;
                Log.d("KOSHERGATOR-common", "getListSize(): " + itemSize+" TimeOut:"+timeout);
                // The network state is re-read each round, so a lost connection ends the wait
                // early instead of sleeping through the remaining rounds.
                this.networkState = context.getNetworkState();
                if(!this.networkState)
                    break;
            }
        }

        return null;
    }




    @Override
    protected void onCancelled() {

        context.setAdapter();
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        // Read the network state before waiting
        this.networkState = context.getNetworkState();
        super.onPreExecute();
    }


    @Override
    protected void onPostExecute(String file_url) {
       context.setAdapter();
        context.finishProgress();
        super.onPostExecute(file_url);
    }





}
