/*
 * Fetches one page of alerts matching a search pattern and appends them to a list that the
 * fragment shares with this task. doInBackground asks ServerFunctions.getAlerts for that page,
 * turns the JSON into AlertItem objects through getAlertsList and adds them to alertItemList.
 * onPostExecute then tells the fragment on the main thread to show the results. The shared list is
 * changed from the background thread, so it holds this page's items only by the time showResults
 * runs. When the user is not subscribed, a page that yields alerts also adds an "ads" placeholder
 * item.
 */
package com.renvebex.koshergator.common.android.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.renvebex.koshergator.common.android.fragments.AlertsListFragment;
import com.renvebex.koshergator.common.android.functions.ServerFunctions;
import com.renvebex.koshergator.common.android.functions.UserFunctions;
import com.renvebex.koshergator.common.android.models.AlertItem;
import com.renvebex.koshergator.common.constants.DataSources;
import com.renvebex.koshergator.common.models.DataSource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveAlertsList extends AsyncTask<String, String, String> {

    private AlertsListFragment alertsListFragment;
    private ArrayList<AlertItem> alertItemList;
    private ServerFunctions serverFunctions = new ServerFunctions();
    private int page;
    private String pattern;
    private UserFunctions userFunctions;
    private Context context;

    /**
     * The caller owns alertItemList and this task only appends to it; the context and
     * UserFunctions are both taken from the fragment at construction.
     */
    public RetrieveAlertsList(ArrayList<AlertItem> alertItemList, AlertsListFragment alertsListFragment, String pattern, int page) {
        this.alertItemList = alertItemList;
        this.alertsListFragment = alertsListFragment;
        this.page = page;
        this.pattern = pattern;
        this.userFunctions = new UserFunctions(alertsListFragment.getContext());
        this.context = alertsListFragment.getContext();

    }

    @Override
    protected String doInBackground(String... params) {

        JSONObject json = serverFunctions.getAlerts(pattern, page);

        // addAll runs after getAlertsList returns, so anything getAlertsList wrote to
        // alertItemList directly ends up before this page's alerts.
        alertItemList.addAll(getAlertsList(json));
        return null;
    }

    private List<AlertItem> getAlertsList(JSONObject json) {

        List<AlertItem> oArrayList = new ArrayList<AlertItem>();
        JSONObject json_report;

        // Holds the title of the last parsed alert, and stays empty when the page has none.
        String lastTitle = "";

        if (json != null) {
            // A null reply or one without "alerts" yields an empty list, so nothing is appended
            // and showResults still runs.
            if (json.has("alerts")) {
                try {

                    JSONObject reports = json.getJSONObject("alerts");

                    JSONArray json_reports = reports.getJSONArray("data");

                    // Each object in alerts.data must have id, title, brands, company, issue,
                    // notes, url, date and timestamp. A missing field throws JSONException and
                    // stops the loop, which keeps only the alerts parsed before it.
                    int idx = 0;
                    int len = json_reports.length();

                    while (idx < len) {
                        json_report = json_reports.getJSONObject(idx);

                        //jsonarray object into pojo class object
                        AlertItem alert = new AlertItem();
                        alert.setId(json_report.getInt("id"));
                        alert.setTitle(json_report.getString("title"));
                        alert.setBrands(json_report.getString("brands"));
                        alert.setCompany(json_report.getString("company"));
                        alert.setIssue(json_report.getString("issue"));
                        alert.setNotes(json_report.getString("notes"));
                        alert.setUrl(json_report.getString("url"));
                        alert.setDate(json_report.getString("date"));
                        alert.setTimestamp(json_report.getLong("timestamp"));
                        // The source block is optional; when present, its code also selects the
                        // DataSources value through fromSource.
                        if (json_report.has("source")) {
                            JSONObject source = json_report.getJSONObject("source");
                            DataSource dataSource = new DataSource();
                            dataSource.setCode(source.getString("code"));
                            dataSource.setUrl(source.getString("url"));
                            dataSource.setName(source.getString("name"));
                            alert.setDataSource(dataSource);
                            alert.setDataSources(DataSources.fromSource(source.getString("code")));
                        }
                        oArrayList.add(alert);
                        // add title for controlling ads
                        lastTitle = alert.getTitle();

                        idx++;
                    }

                    // add ads to the list
                    if (oArrayList.size() > 0 && !userFunctions.isSubscribed()) {
                        AlertItem alert = new AlertItem();
                        alert.setTitle("ads");
                        alert.setNotes(lastTitle);
                        alertItemList.add(alert);
                    }

                } catch (JSONException e) {
                    // After a parse error the alerts read so far are still returned, but the ad
                    // placeholder is skipped because the exception jumps past it.
                    e.printStackTrace();
                }
            }
        }
        return oArrayList;

    }

    @Override
    protected void onPostExecute(final String result) {
        // Runs on the main thread once doInBackground has finished appending, whether or not any
        // alerts were found.
        alertsListFragment.showResults();
        super.onPostExecute(result);

    }


}
