/*
 * Runs a two-step picture lookup. sendCamRequest uploads the image file as the raw POST body and
 * stores the token from the reply, and sendCamResult then fetches the result URL for that token.
 * The token field ties the two calls together: sendCamResult returns "" until a request has
 * produced a token, and each new request replaces the token. Both URLs pass through
 * JSONParser.route.
 */
package com.renvebex.koshergator.common.android.tasks;

import com.renvebex.koshergator.common.android.functions.ServerFunctions;
import com.renvebex.koshergator.common.android.tools.JSONParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CamFind picture recognition: sendCamRequest posts the photo and keeps the token, sendCamResult
 * asks for the answer. Blocking; call it off the UI thread.
 */
public class GetCamFind {
    private String token;

    public void sendCamRequest(String imagePath) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(JSONParser.route(ServerFunctions.camFindRequestUrl)).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "image/png");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(read(new FileInputStream(new File(imagePath))));
        }
        try {
            // A reply without "token" leaves token null, so sendCamResult then returns "" without
            // making a request.
            token = new JSONObject(new String(read(connection.getInputStream()), "UTF-8")).optString("token", null);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * "" while the answer is pending or cannot be had, else the reply's JSON text.
     */
    public String sendCamResult() {
        if (token == null) {
            return "";
        }
        try {
            String reply = new String(read(new URL(JSONParser.route(ServerFunctions.camFindResultUrl + token)).openStream()), "UTF-8");
            // A "not completed" status gives "", meaning ask again later; any other reply, an
            // error status included, is returned whole.
            return "not completed".equals(new JSONObject(reply).optString("status")) ? "" : reply;
        } catch (IOException | JSONException e) {
            return "";
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        // The stream is closed here for both callers, even when reading fails.
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        }
    }
}
