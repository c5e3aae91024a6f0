/*
 * Runs one signed HTTP GET off the main thread and hands the body back to the listener that
 * started it. doInBackground appends an expiry time and MD5 token to the stored URL, reads the
 * whole response into one string, and returns null on an I/O error. onPostExecute, which AsyncTask
 * runs on the main thread, then sends null to the listener's FailCallback and any other text to
 * its getDataUrl.
 */
package com.dalvivia.dalvivia.net;

import android.os.AsyncTask;

import com.dalvivia.dalvivia.data.ErrorData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadHttpGet extends AsyncTask<String, Void, String> {
    private HttpGetDataListener listener;
    private String url;
    private HttpClient httpClient;
    private HttpGet httpGet;
    private HttpResponse httpResponse;
    private HttpEntity httpEntity;
    private InputStream inStream;

    public ReadHttpGet(String url, HttpGetDataListener listener) throws IOException,
            NoSuchAlgorithmException {
        this.url = url;
        this.listener = listener;

    }

    @Override
    protected String doInBackground(String... params) {
        // The signature string starts with '&', so it is added as extra query parameters rather
        // than starting a new query.
        url = url + getParameters();
        try {
            httpClient = new DefaultHttpClient();
            httpGet = new HttpGet(url);
            httpResponse = httpClient.execute(httpGet);
            httpEntity = httpResponse.getEntity();
            inStream = httpEntity.getContent();

            BufferedReader bufReader = new BufferedReader(new InputStreamReader(
                    inStream));
            StringBuilder strBuf = new StringBuilder();
            String line;
            // readLine drops line terminators, so a multi-line body is joined into a single line
            // before the listener parses it.
            while ((line = bufReader.readLine()) != null) {
                strBuf.append(line);
            }
            return strBuf.toString();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs after the body has been read on success and also after an IOException, so the
            // client's connections are released in both cases.
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(final String result) {
        // A null result only comes from the IOException caught above. It is reported with the same
        // ErrorData(14) the listeners use when their network check fails.
        if (result == null) {
            listener.failCallback.onFail(new ErrorData(14));
        } else {
            listener.getDataUrl(result);
        }
        super.onPostExecute(result);
    }

    private String getParameters() {
        String urlParameter = null;
        // The expiry is 120 seconds ahead, in whole seconds: at 5,000,999 ms the integer division
        // gives 5,000, so expires_time is 5120.
        long time = System.currentTimeMillis() / 1000 + 120;
        try {
            urlParameter = getThreeParameter("" + time);
        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }
        return urlParameter;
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

    // Signs the request: the token is the MD5 of the expiry time followed by the shared key.
    private String getThreeParameter(String timestamp) throws IOException,
            NoSuchAlgorithmException {
        String token = MD5.md5(timestamp + "YOUR_MD5_KEY");
        return "&expires_time=" + timestamp + "&appid="
                + "YOUR_APP_ID" + "&token=" + token;

    }

}
