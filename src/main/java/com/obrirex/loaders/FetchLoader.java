/*
 * Fetches a URL with an HTTP GET on a loader background thread and returns the body text and the
 * status code together. loadInBackground opens the connection, reads the whole body as UTF-8 text,
 * and disconnects in the finally block, which runs after the body has been read. Any failure,
 * including an error status that makes getInputStream throw, yields a FetchResponse with a null
 * body and code 404, so that pair stands for every kind of failed fetch.
 */
package com.obrirex.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public class FetchLoader extends AsyncTaskLoader<FetchLoader.FetchResponse> {
    private Context context;

    private String link;

    /**
     * Kept as a field so the finally block can disconnect it on every exit path.
     */
    private HttpURLConnection httpURLConnection;

    public FetchLoader(Context context, String link) {
        super(context);
        this.context = context;
        this.link = link;
    }

    @Override
    public FetchResponse loadInBackground() {
        try {
            URL url = new URL(link);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            if (httpURLConnection != null) {
                // Read timeout is 10 s and connect timeout 15 s; exceeding either throws and gives
                // the default 404 response.
                httpURLConnection.setReadTimeout(10000);
                httpURLConnection.setConnectTimeout(15000);
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setDoInput(true);
                httpURLConnection.connect();
                InputStream in = httpURLConnection.getInputStream();
                if (in != null) {
                    // Read after getInputStream succeeded, and HttpURLConnection throws there for
                    // codes of 400 and up, so the code here is below 400.
                    int responsecode = httpURLConnection.getResponseCode();
                    String response = readIt(in, 1024);
                    return new FetchResponse(response,responsecode);
                } else {
                    return new FetchResponse();
                }
            }
        } catch (Exception e) {
            return new FetchResponse();
        }finally {
            if(httpURLConnection != null){
                httpURLConnection.disconnect();
            }
        }
        // Reached only when openConnection returned null.
        return new FetchResponse();
    }

    /**
     * Reads the stream as UTF-8 text, char by char, until end of stream. The len argument is
     * ignored.
     */
    private static String readIt(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
        StringBuffer stringBuffer = new StringBuffer();
        InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
        while (true) {
            int ch = reader.read();
            if (ch == -1) {
                return stringBuffer.toString();
            } else {
                stringBuffer.append((char) ch);
            }
        }
    }

    /**
     * A non-static inner class, so each instance is tied to a FetchLoader, as when
     * loadInBackground creates one.
     */
    public class FetchResponse{
        public String response;
        public int responseCode;
        /**
         * The default marks a failed fetch: null body and code 404.
         */
        public FetchResponse(){
            this.response = null;
            this.responseCode = 404;
        }

        public FetchResponse(String response,int responseCode){
            this.response = response;
            this.responseCode = responseCode;
        }

        public String getResponse(){
            return response;
        }

        public int getResponseCode(){
            return responseCode;
        }
    }
}
