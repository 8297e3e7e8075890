/*
 * Sends one URL-encoded event string to the tracking endpoint as an HTTP POST on an AsyncTask and
 * passes the reply to a listener. execute() runs POST off the main thread. onPostExecute then
 * wraps the body in a ResponseEvent on the main thread and hands it to the listener, which must be
 * set through setActionListener before execute. Each instance sends a single message, since an
 * AsyncTask can be executed only once.
 */
package com.ixdanix.spilsdk.sender;

import android.os.AsyncTask;
import android.util.Log;

import com.ixdanix.spilsdk.events.EventActionListener;
import com.ixdanix.spilsdk.events.response.ResponseEvent;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;

public class DataSender extends AsyncTask<String, Void, String> {

    /**
     * The spilsdk.server.url system property can override this endpoint. It is read when each
     * instance is created.
     */
    private String SERVER_URL = System.getProperty("spilsdk.server.url", "https://apptracker.sdkvendor.example/android_event");

    private EventActionListener actionListener;

    @Override
    protected String doInBackground(String... msg) {

        // Only the first argument is sent, and any further ones are ignored.
        return POST(msg[0]);
    }

    @Override
    protected void onPostExecute(String result) {

        // The ResponseEvent is built even when the request failed. In that case result is an empty
        // string, or null if reading the body failed.
        ResponseEvent responseEvent = ResponseEvent.Build(result);

        // Without a listener, the response is built and then discarded.
        if (actionListener != null) {

            actionListener.onResponse(responseEvent);
        }
    }

    private String POST(String msg) {
        String contentAsString = "";
        HttpURLConnection conn = null;
        try {
            URL url = new URL(SERVER_URL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setDoInput(true);
            // Output must be enabled before getOutputStream is called, or the connection cannot
            // carry a request body.
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            // The message is written as-is in UTF-8. DataSenderJob has already URL-encoded its
            // values, and no Content-Type header is set here.
            writer.write(msg);
            writer.flush();
            writer.close();
            os.close();
            // getResponseCode completes the request and waits for the reply, bounded by the 15 s
            // connect and read timeouts set above.
            int response = conn.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                contentAsString = readInputStreamToString(conn);
            } else {

                // Any status other than 200 is thrown only to reach the catch below, so the caller
                // gets an empty string, just as for a network error.
                throw new ConnectException("" + response);
            }

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            try {

                // If the URL or connection setup failed, conn is null. With assertions off,
                // disconnect then throws, and the catch below absorbs it.
                assert conn != null;
                conn.disconnect();

            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        return contentAsString;
    }

    public void setActionListener(EventActionListener actionListener) {

        this.actionListener = actionListener;
    }

    private String readInputStreamToString(HttpURLConnection connection) {

        String result = null;
        StringBuilder sb = new StringBuilder();
        InputStream is = null;

        try {

            is = new BufferedInputStream(connection.getInputStream());
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String inputLine = "";

            // readLine strips line breaks, so a multi-line body is joined into a single line.
            while ((inputLine = br.readLine()) != null) {

                sb.append(inputLine);
            }

            result = sb.toString();

        } catch (Exception e) {

            Log.i("SpilSDKEvent", "Error reading InputStream");
            result = null;

        } finally {

            if (is != null) {

                try {

                    is.close();

                } catch (IOException e) {

                    Log.i("SpilSDKEvent", "Error closing InputStream");
                }
            }
        }

        return result;
    }
}
