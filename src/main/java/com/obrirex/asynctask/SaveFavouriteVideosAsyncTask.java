/*
 * Sends one add-or-remove-favourite request for a video and reports the outcome with a toast. The
 * first argument passed to execute is the video id. doInBackground posts it as JSON together with
 * the username and channel id, then reads the whole reply body. On HTTP 200 it stores the reply's
 * "status" and "message" in fields that onPostExecute reads on the main thread. A spinner dialog
 * is shown from onPreExecute until onPostExecute dismisses it.
 */
package com.obrirex.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.obrirex.studion.StudioNApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class SaveFavouriteVideosAsyncTask extends AsyncTask<String, Void, String> {
    Context context;
    private ProgressDialog progressDialog;
    String message = "";
    String status;
    private String url;
    private String username, channelId;

    public SaveFavouriteVideosAsyncTask(Context context, String username, String channelId, String url) {
        this.context = context;
        this.username = username;
        this.channelId = channelId;
        progressDialog = new ProgressDialog(this.context);
        this.url = url;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.setMessage("Adding to  Favourites.Please wait...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(String result) {
        progressDialog.dismiss();
        // Checks the "status" string inside the reply body, not the HTTP code. A non-200 reply, a
        // parse error or an exception leaves status null and shows the failure toast, with message
        // still "" if it was never set.
        if (status != null && status.equals("200")) {
            Toast.makeText(context, "Video Added/Deleted ", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "Unable to Add/Delete to Favourite videos " + message, Toast.LENGTH_SHORT).show();
        }
        super.onPostExecute(result);
    }

    @Override
    protected String doInBackground(String... args) {
        String response = null;
        HttpClient httpClient;
        JSONObject json;
        StringEntity se;
        HttpPost httpPost;
        BufferedReader reader = null;
        try {
            // The application's shared client, whose connections are pooled and reused.
            httpClient = StudioNApplication.getHttpClient();
            json = new JSONObject();
            httpPost = new HttpPost(url);
            json.put("username", username);
            json.put("channelid", channelId);
            // The video id comes from args[0]. Calling execute with no arguments throws here, the
            // exception is caught below, and the failure toast follows.
            json.put("videoid", args[0]);
            se = new StringEntity(json.toString());
            se.setContentType(new BasicHeader("Content-Type", "application/json"));
            httpPost.setEntity(se);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse != null) {
                // The body is read line by line with a separator appended after each line, so the
                // text ends with one; the JSON parser accepts that trailing whitespace.
                reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String line;
                String NL = System.getProperty("line.separator");
                try {
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + NL);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                response = sb.toString();
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    JSONObject responseObj = new JSONObject(response);
                    // status is read before message. If "message" is missing, status keeps its
                    // value and message stays "", so the toast still reflects status.
                    status = responseObj.getString("status");
                    message = responseObj.getString("message");
                }
            } else {
                Log.d("response", "is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the reader on every path once it has been opened; a close failure is only
            // printed.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return response;
    }
}
