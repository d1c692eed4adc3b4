/*
 * Asks the entitlement service, off the main thread, whether ads may play for a token.
 * doInBackground performs the request, and onPostExecute hands the boolean to the callback on the
 * UI thread unless the task was cancelled.
 */
package com.longtailvideo.jwplayer.ads;

import android.os.AsyncTask;

import com.longtailvideo.jwplayer.utils.FileUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class EntitlementChecker extends AsyncTask {

    private ResultCallback callback;
    private String token;

    @Override
    protected final Object doInBackground(Object[] o) {
        return checkEntitlement();
    }

    @Override
    protected final void onPostExecute(Object o) {
        Boolean result = (Boolean) o;
        // A cancelled task never reaches the callback.
        if (!isCancelled()) {
            callback.onResult(result);
        }
    }

    public EntitlementChecker(ResultCallback callback, String token) {
        this.callback = callback;
        this.token = token;
    }

    // Ads are allowed unless the entitlement service explicitly denies them.
    private Boolean checkEntitlement() {
        // The token is inserted verbatim in place of the #TOKEN# placeholder.
        String url = "https://entitlements.jwplayer.com/#TOKEN#.json".replace("#TOKEN#", token);

        BufferedReader reader = null;

        // The default of true is kept on a non-200 response, a timeout, an I/O error or bad JSON,
        // because those paths only log.
        boolean result = true;
        try {
            HttpURLConnection connection = (HttpURLConnection) (new URL(url)).openConnection();
            // Connecting and reading are each capped at one second.
            connection.setConnectTimeout(1000);
            connection.setReadTimeout(1000);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String buffer;
                StringBuilder builder = new StringBuilder();
                while (((buffer = reader.readLine()) != null)) {
                    builder.append(buffer);
                }
                JSONObject json = new JSONObject(builder.toString());
                // A missing "canPlayAds" key throws JSONException, which also leaves the result
                // true.
                result = json.getBoolean("canPlayAds");
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(reader);
        }

        return result;
    }

    public interface ResultCallback {
        void onResult(boolean canPlayAds);
    }
}
