/*
 * Runs one HTTP GET on a background thread and hands the body to a listener on the main thread. A
 * non-2xx status or an IOException, which includes a malformed URL, yields an empty string
 * instead. Only the first URL passed to execute is fetched. The listener is read only when the
 * result arrives, so with none set the result is dropped.
 */
package com.lanravo.util;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL with an HTTP GET in the background and hands the body to its listener on the main
 * thread; a failed fetch hands over an empty string.
 */
public class RetrieveData extends AsyncTask<String, Void, String> {

    public interface JsonGetterListener {
        void onJsonStringRetrieved(String result);
    }

    private JsonGetterListener mListener;

    public void setListener(JsonGetterListener aListener) {
        mListener = aListener;
    }

    @Override
    protected String doInBackground(String... aUrls) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(aUrls[0]).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            // Integer division by 100 keeps the status class: 204 gives 2 and passes, while 304
            // gives 3 and returns an empty string.
            if (connection.getResponseCode() / 100 != 2) {
                Timber.e("GET %s answered %d", aUrls[0], connection.getResponseCode());
                return "";
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            // The bytes are decoded as UTF-8, whatever charset the response declares.
            return body.toString("UTF-8");
        } catch (IOException e) {
            Timber.e(e, "GET %s failed", aUrls[0]);
            return "";
        } finally {
            // This runs on every path, including both early returns, so the connection is always
            // released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String aResult) {
        if (mListener != null) {
            mListener.onJsonStringRetrieved(aResult);
        }
    }
}
