package com.renvebex.koshergator.common.android.tools;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts form fields or a JSON body to a URL and parses the reply as a JSON object. Every overload
 * returns null on a network or parse error.
 */
public class JSONParser {

    /**
     * Points the backend hosts and the Google Places host at the origin in the system property
     * koshergator.server, keeping path and query. Unset, the url is returned as it is.
     */
    public static String route(String url) {
        String origin = System.getProperty("koshergator.server");
        if (origin == null || origin.isEmpty() || url == null)
            return url;
        return url.replaceFirst("^[A-Za-z]+://(service\\.example|api2\\.service\\.example|api\\.service\\.example|maps\\.googleapis\\.com)(?=[/?:]|$)(:\\d+)?",
                Matcher.quoteReplacement(origin.replaceAll("/+$", "")));
    }

    // form fields; null values are left out
    public JSONObject getJSONFromUrl(String url, Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet())
            addField(body, param.getKey(), param.getValue());
        return read(url, "application/x-www-form-urlencoded", body.toString());
    }

    public JSONObject getJSONFromUrl(String url, List params) {
        StringBuilder body = new StringBuilder();
        for (Object param : params) {
            BasicNameValuePair pair = (BasicNameValuePair) param;
            addField(body, pair.getName(), pair.getValue());
        }
        return read(url, "application/x-www-form-urlencoded", body.toString());
    }

    public JSONObject getJSONFromUrl(String url, JSONObject params) {
        return read(url, "application/json; charset=utf-8", params.toString());
    }

    // the page goes in the query string
    public JSONObject getJSONFromUrl(String url, JSONObject params, int page) {
        return getJSONFromUrl(url + (url.contains("?") ? "&" : "?") + "page=" + page, params);
    }

    private void addField(StringBuilder body, String name, String value) {
        if (value == null)
            return;
        try {
            if (body.length() > 0)
                body.append('&');
            body.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /** Reads the reply of {@link #open} as a JSON object; null on a network or parse error. */
    public JSONObject read(String url, String contentType, String body) {
        InputStream is = open(url, contentType, body);
        if (is == null)
            return null;
        try {
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) != -1)
                reply.write(buffer, 0, n);
            is.close();
            return new JSONObject(reply.toString("UTF-8"));
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
        } catch (Exception e) {
            Log.e("JSON Parser", "Request failed " + e.toString());
        }
        return null;
    }

    /** A GET when body is null, else a POST of the body; the reply (an error reply too), or null on a network error. */
    public static InputStream open(String url, String contentType, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(route(url)).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream os = connection.getOutputStream();
                os.write(body.getBytes("UTF-8"));
                os.close();
            }
            return connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        } catch (Exception e) {
            Log.e("JSON Parser", "Request failed " + e.toString());
            return null;
        }
    }
}
