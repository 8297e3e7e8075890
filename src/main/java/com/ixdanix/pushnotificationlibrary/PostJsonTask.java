/*
 * Base for the push library's upload tasks. A subclass fills body, and executing the task with a
 * URL makes Gson serialize body and POST it as UTF-8 JSON on the AsyncTask background thread. The
 * result is the HTTP status code, or null if any step throws; the connection is disconnected in
 * both cases.
 */
package com.ixdanix.pushnotificationlibrary;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the task's body, as JSON, to the URL the task is executed with.
 */
abstract class PostJsonTask extends AsyncTask<String, Void, Integer>
{
    /**
     * Filled by the subclass setters before execute. A null body is serialized as the JSON literal
     * null.
     */
    protected Object body;

    @Override
    protected Integer doInBackground(String... urls)
    {
        HttpURLConnection conn = null;
        try
        {
            // Only the first URL is used; any further arguments are ignored.
            conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            os.write(new Gson().toJson(body).getBytes("UTF-8"));
            os.close();
            // Reading the status code is what waits for the server's answer.
            int response = conn.getResponseCode();
            Log.i("GCM", "Posted to " + urls[0] + ": " + response);
            return response;
        }
        catch (Exception e)
        {
            Log.e("GCM", "Error posting to " + urls[0] + ": " + e);
            return null;
        }
        finally
        {
            if (conn != null)
            {
                conn.disconnect();
            }
        }
    }
}
