/*
 * Posts a batch request body to a fixed YouTube batch endpoint off the main thread and returns the
 * HTTP status with the parsed JSON reply. The constructor's string, kept in url, is sent as the
 * text/xml body, not used as the address. A null or empty body, a transport error, or an empty or
 * non-JSON reply each produce a Response with code 403 and null data. The last result is cached in
 * mresponse and redelivered whenever the loader starts.
 */
package com.obrirex.asynctask;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.obrirex.helpers.Utils;
import com.obrirex.studion.StudioNApplication;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class FetchFavouritesVideos extends
        AsyncTaskLoader<FetchFavouritesVideos.Response> {

    final String TAG = "VideoFetchTask";
    Context mcontext;
    String url;
    public long mlastload;
    Response mresponse;
    String msg;
    boolean success;
    private static final long Stale_Delta = 6000;

    public FetchFavouritesVideos(Context context, String url) {
        super(context);
        mcontext = context;
        this.url = url;
    }

    @Override
    public Response loadInBackground() {
        JSONObject jsonData = null;
        HttpResponse batchResponse = null;
        Response response = null;
        String batchxml = url;
        try {
            HttpClient httpClient = StudioNApplication.getHttpClient();
            HttpPost httpPost = new HttpPost(
                    "https://gdata.youtube.com/feeds/api/videos/batch?v=2&alt=json");
            // A null or empty body sends no request. batchResponse then stays null, and the result
            // becomes a 403 Response below.
            if (batchxml != null && !batchxml.equals(""))
                try {
                    StringEntity input = new StringEntity(batchxml);
                    input.setContentType("text/xml");
                    httpPost.setEntity(input);
                    batchResponse = httpClient.execute(httpPost);
                } catch (UnsupportedEncodingException e) {

                    e.printStackTrace();

                    response = new Response();
                } catch (Exception e) {
                    e.printStackTrace();
                    response = new Response();
                }
            String stringResponse = null;

            if (batchResponse != null) {
                stringResponse = Utils
                        .convertHttpResponseToString(batchResponse);
            }
            try {
                if (stringResponse != null && !stringResponse.equals("")) {
                    // The status code is taken from the reply, and the body is parsed as the data.
                    jsonData = new JSONObject(stringResponse);
                    // Any status that comes with a JSON body passes through, for example a 404
                    // with an error object, so callers must check getCode as well as getdata.
                    response = new Response(batchResponse.getStatusLine()
                            .getStatusCode(), jsonData);
                } else {
                    response = new Response();
                }
            } catch (Exception e) {
                e.printStackTrace();
                response = new Response();
            }
        } catch (Exception e) {
            response = new Response();
        }
        return response;

    }

    @Override
    public void deliverResult(Response data) {

        mresponse = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {

        if (mresponse != null) {
            deliverResult(mresponse);
        }
        // A load runs only when nothing is cached and at least Stale_Delta ms have passed since
        // the last start. A cached result is redelivered and never refreshed here. On the first
        // start mlastload is 0, so the difference is the current time and the load runs.
        if (mresponse == null
                && System.currentTimeMillis() - mlastload >= Stale_Delta) {
            forceLoad();
            mlastload = System.currentTimeMillis();

        }
        super.onStartLoading();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
        super.onStopLoading();
    }

    @Override
    protected void onForceLoad() {
        super.onForceLoad();
    }

    /**
     * Clears the cache and timestamp, so the next start fetches again.
     */
    @Override
    protected void onReset() {
        mresponse = null;
        mlastload = 0;
        super.onReset();
    }

    /**
     * responsecode holds the server's status, or 403 when no usable reply was parsed, in which
     * case jsondata is null.
     */
    public class Response {
        int responsecode;
        JSONObject jsondata;

        private Response() {
            super();
            this.responsecode = 403;
            this.jsondata = null;
        }

        private Response(int code, JSONObject mjsondata) {
            this.responsecode = code;
            this.jsondata = mjsondata;
        }

        public int getCode() {
            return responsecode;
        }

        public JSONObject getdata() {
            return jsondata;
        }
    }

}
