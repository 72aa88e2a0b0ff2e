/*
 * Serializable search request that holds a pattern, a data source code and a page number. It is
 * filled through setters and turned into a JSONObject by toJsonObject for sending.
 */
package com.renvebex.koshergator.common.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralQueryRequest implements Serializable {

    private String pattern;
    private String dataSourceCode;
    private int page;

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getDataSourceCode() {
        return dataSourceCode;
    }

    public void setDataSourceCode(String dataSourceCode) {
        this.dataSourceCode = dataSourceCode;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public JSONObject toJsonObject() {
        JSONObject object = new JSONObject();
        // A null pattern or data source code leaves its key out, while page is always written, as
        // 0 when never set. A JSONException is printed, and the object built so far is returned.
        try {
            if (getPattern() != null)
                object.put("pattern", getPattern());
            if (getDataSourceCode() != null)
                object.put("dataSourceCode", getDataSourceCode());
            object.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

}
