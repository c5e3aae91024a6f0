/*
 * Runs one signed HTTP POST off the main thread with a URL-encoded form body and reports the reply
 * to the listener that started it. The flow matches the GET task: doInBackground appends a
 * time-limited token to the URL and reads the body into one string. onPostExecute, on the main
 * thread, sends null to the listener's FailCallback and any other text to its getDataUrl. The
 * listener builds the form pairs before execute, and this task only reads them.
 */
package com.dalvivia.dalvivia.net;

import android.os.AsyncTask;

import com.dalvivia.dalvivia.data.ErrorData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadHttpPost extends AsyncTask<String, Void, String> {
    private HttpGetDataListener listener;
    private String url;
    /**
     * Form fields supplied by the listener, each pair becoming one name=value entry of the request
     * body.
     */
    private List<NameValuePair> ps;

    public ReadHttpPost(String url, HttpGetDataListener listener,
                        ArrayList<NameValuePair> ps) {
        this.url = url;
        this.listener = listener;
        this.ps = ps;
    }

    @Override
    protected String doInBackground(String... params) {
        url = url + getParameters();
        try {
            HttpPost request = new HttpPost(url);
            request.setHeader("Content-Type",
                    "application/x-www-form-urlencoded");
            // Encodes the pairs as UTF-8 so non-ASCII names and messages keep their characters.
            // For example, customer_name "A B" is sent as customer_name=A+B.
            HttpEntity httpEntity = new UrlEncodedFormEntity(ps, "utf-8");
            request.setEntity(httpEntity);
            HttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(request);

            // This inner finally shuts the client down once the body has been read, or once
            // reading it has failed.
            try {
                InputStream in = response.getEntity().getContent();
                BufferedReader bf = new BufferedReader(new InputStreamReader(in));
                StringBuilder builder = new StringBuilder();
                String line;
                while (null != (line = bf.readLine())) {
                    builder.append(line);
                }
                return builder.toString();
            } finally {
                client.getConnectionManager().shutdown();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(final String result) {
        // A null result means an IOException was caught in doInBackground. It gets the same
        // ErrorData(14) used when the listeners' network check fails.
        if (result == null) {
            listener.failCallback.onFail(new ErrorData(14));
        } else {
            listener.getDataUrl(result);
        }
        super.onPostExecute(result);
    }

    private String getParameters() {
        String urlParameter = null;
        // Seconds since the epoch plus 120, so the token expires two minutes after signing. For
        // example, 5,000,999 ms gives 5,000 + 120 = 5120.
        long time = System.currentTimeMillis() / 1000 + 120;
        try {
            urlParameter = getThreeParameter("" + time);
        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }
        return urlParameter;
    }

    // Signs the request: the token is the MD5 of the expiry time followed by the shared key.
    private String getThreeParameter(String timestamp) throws IOException,
            NoSuchAlgorithmException {
        String token = MD5.md5(timestamp + "YOUR_MD5_KEY");
        return "&expires_time=" + timestamp + "&appid="
                + "YOUR_APP_ID" + "&token=" + token;

    }

    private static String parseText(String text) {
        String date = "null";
        try {
            JSONObject obj = new JSONObject(text);
            date = obj.getString("server_time");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Integer.toString(Integer.parseInt(date) + 120000);
    }

    private static final String CONTENT_TYPE_TEXT_JSON = "text/json";
    private static final String APPLICATION_JSON = "application/json";
}
