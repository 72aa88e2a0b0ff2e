/*
 * Keeps a static reference to the running service, set in onCreate, along with a list of data
 * sources without duplicates and a flag that says whether another download is running. onBind
 * returns null, so clients cannot bind to it.
 */
package com.renvebex.koshergator.common.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renvebex.koshergator.common.models.DataSource;

import java.util.ArrayList;
import java.util.List;

public class MainService extends Service {

    public static MainService mainService;
    /**
     * contains and remove compare with equals, so a source that is equal to one already in the
     * list is not added a second time.
     */
    private List<DataSource> dataSources = new ArrayList<>();
    private boolean anotherDownloadRunning = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        mainService = this;
    }

    public void addDataSource(DataSource dataSource) {
        if (!dataSources.contains(dataSource))
            dataSources.add(dataSource);
    }

    public boolean isDataSourceAdded(DataSource dataSource) {
        return dataSources.contains(dataSource);
    }

    public void removeDataSource(DataSource dataSource) {
        if (dataSources.contains(dataSource))
            dataSources.remove(dataSource);
        // The flag is cleared on every call, even when the source was not in the list.
        anotherDownloadRunning = false;
    }

    public boolean isAnotherDownloadRunning() {
        return anotherDownloadRunning;
    }

    public void setAnotherDownloadRunning(boolean anotherDownloadRunning) {
        this.anotherDownloadRunning = anotherDownloadRunning;
    }
}
