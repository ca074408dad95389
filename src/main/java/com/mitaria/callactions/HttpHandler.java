/*
 * Sends a GET to the given URL, reads the whole body as UTF-8 line by line and returns it as one
 * string. Any exception while connecting or reading is logged and turned into null. The connection
 * is disconnected on both paths.
 */
package com.mitaria.callactions;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Makes plain HTTP GET requests.
 */
public class HttpHandler {
    private static final String TAG = "HttpHandler";

    public HttpHandler() {
    }

    /**
     * GETs the url and returns the response body, or null on failure.
     */
    public String makeServiceCall(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            // HttpURLConnection throws here for error statuses such as 404, so those responses
            // also end in null.
            InputStream in = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line endings, and adding '\n' puts one back, so "\r\n" becomes
                // "\n" and the result always ends with a newline.
                sb.append(line).append('\n');
            }
            reader.close();
            return sb.toString();
        } catch (Exception e) {
            Log.e(TAG, "GET failed: " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
