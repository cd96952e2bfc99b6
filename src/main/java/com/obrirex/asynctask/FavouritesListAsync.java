/*
 * Loads a user's favourite video ids from a server off the main thread and delivers them as one
 * comma-joined string. loadInBackground posts a JSON body with the username and a fixed channel
 * id, and on HTTP 200 joins the reply's "videos" array. Any failure yields a Response with code
 * 400 and a null list. The last result is cached in mresponse and redelivered on start. A reload
 * happens when nothing is cached or the previous load began at least Stale_Delta ms earlier, and
 * onReset clears both the cache and the timestamp.
 */
package com.obrirex.asynctask;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.obrirex.helpers.Utils;
import com.obrirex.model.StudioNChannels;
import com.obrirex.studion.StudioNApplication;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;

public class FavouritesListAsync extends AsyncTaskLoader<FavouritesListAsync.Response> {
    static final String TAG = "FavouritesListAsync";
    public long mlastload;
    JSONObject jsonData = null;
    HttpResponse batchResponse = null;
    private Response mresponse;
    /**
     * Reload threshold in milliseconds, so six seconds.
     */
    private static final long Stale_Delta = 6000;
    String url;
    int code;
    String username;
    StudioNChannels channel;

    public FavouritesListAsync(Context context) {
        super(context);
    }

    public FavouritesListAsync(Context context, String url, String username) {
        super(context);
        this.url = url;
        this.username = username;
    }

    @Override
    public Response loadInBackground() {
        Response mData;
        try {
            HttpClient httpClient = StudioNApplication.getHttpClient();
            JSONObject data = new JSONObject();
            HttpPost request = new HttpPost(url);
            data.put("username", username);
            // The channel id sent is always the string "1", whatever the caller's context.
            data.put("channelid", "1");
            StringEntity entity = new StringEntity(data.toString());
            entity.setContentType(new BasicHeader("Content-Type",
                    "application/json"));
            request.setEntity(entity);
            HttpResponse mResponse = httpClient.execute(request);

            // The body is read before the status check, so it is consumed even on failure.
            String response = Utils.convertHttpResponseToString(mResponse);

            if (mResponse.getStatusLine().getStatusCode() == 200) {
                try {

                    JSONObject favouritesObj = new JSONObject(response);
                    JSONArray favouriteVideoIds = favouritesObj.getJSONArray("videos");
                    String videosstr = "";
                    // Joins the ids with commas. For example, ["a","b","c"] gives "a,b,c", and an
                    // empty array gives "" with code 200.
                    for (int i = 0; i < favouriteVideoIds.length(); i++) {
                        if (i == 0) {

                            videosstr = favouriteVideoIds.getString(i);
                        } else {
                            videosstr = videosstr + "," + favouriteVideoIds.getString(i);
                        }
                    }
                    // A non-JSON body or a missing "videos" key falls into the catch below and
                    // yields code 400.
                    mData = new Response(videosstr, 200);
                } catch (Exception e) {
                    mData = new Response();
                }

            } else {

                mData = new Response();
            }

        } catch (Exception e) {
            mData = new Response();
        }

        return mData;
    }



    @Override
    public void deliverResult(Response data) {
        Log.d(TAG, "On deliver result");
        mresponse = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        Log.d(TAG, "On start Loading");
        if (mresponse != null) {
            Log.v("Executing deliver result method", "In on startLoading");
            deliverResult(mresponse);
        }

        // A cached result is delivered first and then reloaded if it is stale. For example,
        // starting 5 s after the last load only redelivers, while starting 7 s after redelivers
        // and then reloads. The time is recorded when the load starts, not when it finishes.
        if (mresponse == null
                || System.currentTimeMillis() - mlastload >= Stale_Delta) {
            forceLoad();
            mlastload = System.currentTimeMillis();
        }
    }

    @Override
    protected void onStopLoading() {
        Log.d(TAG, "On stop Loading");
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Cancels any running load and clears the cache and timestamp, so the next start always
        // loads.
        super.onReset();
        onStopLoading();
        mresponse = null;
        mlastload = 0;
    }

    @Override
    public void forceLoad() {
        Log.d(TAG, "On force load");

        super.forceLoad();
    }

    /**
     * code is 200 with the joined list on success, and 400 with a null list for every failure
     * path.
     */
    public class Response {
        int code;

        public Response(String videoslist, int code) {
            super();
            this.videoslist = videoslist;
            this.code = code;
        }

        public Response() {
            super();
            this.videoslist = null;
            this.code = 400;
        }

        String videoslist;

        public String getvideoslist() {
            return videoslist;
        }



        public int getResponse() {
            return code;
        }
    }
}
