/*
 * Holds one alert as plain fields filled through setters, with no checks or logic. The data source
 * ties the alert to where it came from.
 */
package com.renvebex.koshergator.common.constants;

import com.renvebex.koshergator.common.models.BaseItem;
import com.renvebex.koshergator.common.models.DataSource;

/**
 * A product alert (recall) from a data source. The text fields start as "" because the details
 * screen compares them with "" without a null check.
 */
public class AlertItem extends BaseItem {

    /**
     * 0 until set.
     */
    private int id;
    /**
     * The setters take null as given, so these "" starting values hold only until a caller passes
     * null.
     */
    private String title = "";
    private String brands = "";
    private String company = "";
    private String issue = "";
    private String notes = "";
    private String url = "";
    /**
     * Kept as text beside the numeric timestamp; nothing here keeps the two in step.
     */
    private String date = "";
    /**
     * 0 until set.
     */
    private long timestamp;
    /**
     * Both null until set.
     */
    private DataSource dataSource;
    private DataSources dataSources;

    public AlertItem() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBrands() {
        return brands;
    }

    public void setBrands(String brands) {
        this.brands = brands;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Epoch milliseconds.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setDataSources(DataSources dataSources) {
        this.dataSources = dataSources;
    }
}
