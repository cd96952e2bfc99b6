/*
 * Shows one channel's YouTube videos in a list and loads further pages as the user scrolls.
 * getView binds each row. When it is asked for the last row while more data may exist and no
 * request is running, it reads that row's next-page token, builds a search URL for the "latest" or
 * "top" ordering and calls DownloadData. DownloadData queues a Volley request whose callbacks
 * append the parsed videos to the shared list and refresh the view. Those callbacks also reset the
 * isLoading and hasMoreData flags that gate the next fetch. Tapping a row sends an analytics
 * screen hit and opens LiveStreammingActivity with the video id.
 */
package com.obrirex.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.youtube.player.YouTubeIntents;
import com.obrirex.helpers.Constants;
import com.obrirex.helpers.ImageCacheManager;
import com.obrirex.helpers.RequestManager;
import com.obrirex.helpers.STUDIONParsingHelper;
import com.obrirex.helpers.Utils;
import com.obrirex.model.VideosModel;
import com.obrirex.studion.LiveStreammingActivity;
import com.obrirex.studion.R;
import com.obrirex.studion.StudioNApplication;

import java.util.ArrayList;

import org.json.JSONObject;

public class VideosFragmentAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * hasMoreData becomes false once a page parses to null or to an empty list, which stops all
     * further paging for this adapter. isLoading stops a second request from starting while one is
     * in flight, since the last row can be bound many times during a fetch.
     */
    private boolean hasMoreData = true, isLoading = false;
    private int videosStartIndex = 1, maxResultsPerReq = 20;
    /**
     * Held by reference and grown in place by DownloadData, so the list the caller passed in also
     * receives every appended page.
     */
    private ArrayList<VideosModel> videoslist;
    /**
     * Footer spinner, made visible when a page fetch starts and hidden (INVISIBLE or GONE) when
     * the fetch ends.
     */
    private FrameLayout lazyprogress;
    /**
     * videotype picks the URL builder. Only "latest" and "top", compared ignoring case, build a
     * new URL; any other value leaves videourl as it was before.
     */
    private String nexttoken, videourl, channelytid, videotype;
    private Tracker tracker;

    public VideosFragmentAdapter(Context context,
                                 ArrayList<VideosModel> videoslist, FrameLayout lazyprogress, String channelytid,
                                 String videotype) {
        this.context = context;
        this.videoslist = videoslist;
        this.lazyprogress = lazyprogress;
        this.channelytid = channelytid;
        this.videotype = videotype;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return videoslist.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, rather than the VideosModel stored at
        // that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Notify adapter to load more if reached the end of the list

        if (position == getCount() - 1 && hasMoreData == true
                && isLoading == false) {
            lazyprogress.setVisibility(View.VISIBLE);

            nexttoken = videoslist.get(position).getNextPageToken();
            // A null or empty token hides the spinner and requests nothing. hasMoreData stays
            // true, so this check runs again the next time the last row is bound.
            if (nexttoken != null && nexttoken.length() > 0) {
                if (videotype.equalsIgnoreCase("latest")) {
                    videourl = getLatestVideosUrl(channelytid, nexttoken);
                } else if (videotype.equalsIgnoreCase("top")) {
                    videourl = getTopVideosUrl(channelytid, nexttoken);
                }

                // Set before the request is queued so that rebinding the last row during the fetch
                // does not issue duplicate requests.
                isLoading = true;
                DownloadData(videourl);
            } else {
                lazyprogress.setVisibility(View.GONE);
            }
        }
        ViewHolder holder;
        // A new row inflates the layout, looks up its three views once and loads the condensed
        // font for both text views. A recycled row reuses the holder stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.videosadapter_layout,
                    parent, false);
            holder.img = (NetworkImageView) convertView
                    .findViewById(R.id.videoImg);

            holder.title = (TextView) convertView
                    .findViewById(R.id.videoTitleId);
            holder.title.setTypeface(Typeface.createFromAsset(
                    context.getAssets(), "Roboto-Condensed.ttf"));
            holder.videotime = (TextView) convertView
                    .findViewById(R.id.videoPublisTimeId);
            holder.videotime.setTypeface(Typeface.createFromAsset(
                    context.getAssets(), "Roboto-Condensed.ttf"));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The high-resolution thumbnail URL is loaded through the shared image loader from
        // ImageCacheManager.
        holder.img.setImageUrl(videoslist.get(position).getHighurl(),
                ImageCacheManager.getInstance().getImageLoader());

        holder.title.setText(videoslist.get(position).getTitle());
        holder.videotime.setText(videoslist.get(position).getPublishedAt());

        // A fresh listener is attached on every bind and captures the final position, so a
        // recycled row opens the video it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Without a connection, only a toast appears. A null or empty video id makes
                    // the tap do nothing. Exceptions thrown inside are printed rather than
                    // propagated.
                    if (Utils.isInternetOn(context)) {
                        if (videoslist != null) {
                            VideosModel videos = videoslist.get(position);
                            if (videos != null) {
                                if (videos.getVideoId() != null
                                        && !videos.getVideoId().equals("")) {

                                    // The screen name is "News:" followed by the video title, and
                                    // a new-session app view hit is sent before the player starts.
                                    // The tracker field is replaced on every tap.
                                    tracker = StudioNApplication
                                            .getTracker();
                                    String screenname = "News:"
                                            + videos.getTitle();
                                    tracker.setScreenName(screenname);
                                    tracker.send(new HitBuilders.AppViewBuilder()
                                            .setNewSession().build());
                                    tracker.enableAutoActivityTracking(true);
                                    Intent intent = new Intent(context,
                                            LiveStreammingActivity.class);
                                    intent.putExtra("videoid",
                                            videos.getVideoId());
                                    context.startActivity(intent);
                                }
                            }
                        }
                    } else {
                        Toast.makeText(context,
                                "Please Check Internet Connection,And Try Again",
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        return convertView;
    }


    /**
     * Builds a YouTube Data API v3 search URL for one channel's videos, ordered by rating, 20 per
     * page, resuming at the given page token. The argument named playlisId is placed in the
     * channelId parameter.
     */
    private String getTopVideosUrl(String playlisId, String token) {
        String getNewsArticlesUrl = "https://www.googleapis.com/youtube/v3/search?pageToken="
                + token
                + "&key=YOUR_API_KEY&channelId="
                + playlisId
                + "&part=snippet,id&type=video&order=rating&maxResults=20";
        return getNewsArticlesUrl;
    }

    /**
     * Same search as the top-videos URL, but ordered by publish date.
     */
    private String getLatestVideosUrl(String playlisId, String token) {
        String getNewsArticlesUrl = "https://www.googleapis.com/youtube/v3/search?pageToken="
                + token
                + "&key=YOUR_API_KEY&channelId="
                + playlisId
                + "&part=snippet,id&type=video&order=date&maxResults=20";
        return getNewsArticlesUrl;
    }

    /**
     * Caches a row's image and two text views so that recycled rows skip findViewById.
     */
    public class ViewHolder {
        NetworkImageView img;
        TextView title;
        TextView videotime;
    }

    /**
     * Queues a GET on RequestManager's shared queue. Volley runs both callbacks on the main
     * thread, so they can change the list, flags and views directly.
     */
    public void DownloadData(String videoUrl) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                videoUrl, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // There are three outcomes. A non-empty list is appended; for example, 20
                        // rows plus a page of 20 gives 40, and binding row 39 later starts the
                        // next fetch. An empty list sets hasMoreData false and shows a toast. A
                        // null result sets hasMoreData false and hides the spinner.
                        ArrayList<VideosModel> mdata = STUDIONParsingHelper
                                .parseYTVideos(response.toString());
                        if (mdata != null) {

                            if (mdata != null && mdata.size() > 0) {

                                videoslist.addAll(mdata);
                                notifyDataSetChanged();
                                lazyprogress.setVisibility(View.INVISIBLE);
                                videosStartIndex++;
                                isLoading = false;
                            } else {
                                hasMoreData = false;
                                isLoading = false;
                                Toast.makeText(
                                        context,
                                        "No videos found for this channel at the moment. Please try again later",
                                        Toast.LENGTH_LONG).show();
                            }
                            lazyprogress.setVisibility(View.INVISIBLE);
                        } else {
                            if (mdata == null) {

                                hasMoreData = false;
                                lazyprogress.setVisibility(View.GONE);

                                isLoading = false;
                            }

                        }

                    }
                }, new Response.ErrorListener() {
            // On a network or server error, loading ends but hasMoreData stays true, so the next
            // bind of the last row retries the fetch.
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(
                        context,
                        "Unable to load data. Please check your internet connection and try again later.",
                        Toast.LENGTH_SHORT).show();
                lazyprogress.setVisibility(View.GONE);
                isLoading = false;
                Toast.makeText(context,
                        "Unable to load videos at the moment. Please try again later",
                        Toast.LENGTH_LONG).show();

            }
        });
        RequestManager.getRequestQueue().add(jsonObjectRequest);

    }

    /**
     * CANPLAY_YOUTUBEPLAYER wins over CANPLAY_BROWSER. With the player flag set, an intent is
     * built only if the YouTube app is installed; otherwise nothing starts and no toast appears.
     * The browser branch opens the watch URL. With neither flag set, only a toast is shown.
     * NO_HISTORY keeps the launched activity out of the back stack.
     */
    public void PlayYoutube(String videoid, String channelname) {
        Intent myIntent = null;

        if (Constants.CANPLAY_YOUTUBEPLAYER) {

            if (Utils.isAppInstalled("com.google.android.youtube", context)) {
                myIntent = YouTubeIntents.createPlayVideoIntent(context,
                        videoid);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            }
        } else if (Constants.CANPLAY_BROWSER) {
            myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://www.youtube.com/watch?v=" + videoid));
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        } else {
            Toast.makeText(context,
                    "Please StandBy we are Having some technical Difficulties",
                    Toast.LENGTH_SHORT).show();
        }
        if (myIntent != null) {
            context.startActivity(myIntent);
        }

    }

}
