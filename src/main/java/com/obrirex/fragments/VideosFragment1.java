/*
 * Shows a list of a channel's top-rated videos loaded through a FetchLoader. newInstance hands the
 * context, loader manager and category to the constructor and copies the loader id and category
 * into the arguments. onCreate restores these and, after recreation, uses the fragment's own
 * activity and loader manager. onActivityCreated starts the loader only when a manager exists, the
 * device is connected and the id is not zero. onCreateLoader turns the category into a URL, and
 * onLoadFinished fills a VideosAdapter, hides the spinner and destroys the loader.
 */
package com.obrirex.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obrirex.adapters.VideosAdapter;
import com.obrirex.helpers.NetworkUtils;
import com.obrirex.helpers.STUDIONParsingHelper;
import com.obrirex.loaders.FetchLoader;
import com.obrirex.model.VideosModel;
import com.obrirex.studion.LiveActivity;
import com.obrirex.studion.R;
import com.obrirex.studion.StudioNApplication;

import java.util.ArrayList;

public class VideosFragment1 extends Fragment implements LoaderManager.LoaderCallbacks<FetchLoader.FetchResponse>,AdapterView.OnItemClickListener,View.OnClickListener {

    /*
     * SwipeContainer
     */
    private SwipeRefreshLayout swipeContainer;

    /*
     * ListView to display all the videos in grid
     */
    private ListView videosgrid;

    /*
     * Show the loading of the videos
     */
    private ProgressBar videoprogress;

    /*
     * Shows videos info when no videos are avaliable.
     */
    private TextView videowarningtext;

    /*
    Loader ID
     */
    private int loaderid;

    /*
     * Layout For lazyloaded progress bars
     */
    private RelativeLayout videolazyloading;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /*
    Data passed to constructor
     */
    private Context context;
    private LoaderManager loadermanager;
    private String categoryname;

    Thread t;

    /*
    TextView
     */
    private TextView textView;

    /*
    Imageview for live tv
     */
    private ImageView liveimage;

    /*
    Imagelayout
     */
    private RelativeLayout imglayout;

    /*
     * Google analytics tracker.
     */
    private Tracker tracker;

    public static VideosFragment1 newInstance(Context context,LoaderManager loadermanager,String categoryname,
                                             int loaderid) {
        // The category is kept in the arguments too, so that a fragment the system recreates with
        // the empty constructor gets it back.
        VideosFragment1 fragment = new VideosFragment1(context,loadermanager,categoryname);
        Bundle args = new Bundle();
        args.putInt("loaderid",loaderid);
        args.putString("categoryname",categoryname);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * newInstance calls this constructor; a fragment recreated through the empty constructor
     * instead gets these fields from its arguments and from onCreate.
     */
    public VideosFragment1(Context context,LoaderManager loadermanager,String categoryname) {
        this.context = context;
        this.loadermanager = loadermanager;
        this.categoryname = categoryname;
    }

    public VideosFragment1() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt yields 0 when the key is absent, and an id of 0 keeps onActivityCreated from
            // loading anything.
            loaderid =  getArguments().getInt("loaderid");
            categoryname = getArguments().getString("categoryname");
        }
        // A fragment that the system recreated with the empty constructor takes its own
        // activity and loader manager.
        if (loadermanager == null) {
            context = getActivity();
            loadermanager = getLoaderManager();
        }
        // Obtain the shared Tracker instance.
        tracker = StudioNApplication.getTracker();
        // The category is appended to the screen name, so the category top is reported as
        // "VideoScreen top".
        tracker.setScreenName("VideoScreen "+ categoryname);
        tracker.send(new HitBuilders.AppViewBuilder().setNewSession().build());
        tracker.enableAutoActivityTracking(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This layout binds only the list, the spinner, the warning text and the lazy-loading
        // layout.
        View view = inflater.inflate(R.layout.videos_layout,container,false);
        videosgrid = (ListView) view.findViewById(R.id.videosgrid);
        videoprogress = (ProgressBar) view.findViewById(R.id.videoprogress);
        videowarningtext = (TextView) view.findViewById(R.id.videowarningtext);
        videolazyloading = (RelativeLayout) view.findViewById(R.id.videolazyloading);
        videosgrid.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(loadermanager!= null){
            // A missing connection and a loader id of 0 are treated alike: the warning text is
            // shown instead of the spinner.
            if(!NetworkUtils.isConnected(context) || loaderid== 0){
                videowarningtext.setVisibility(View.VISIBLE);
            }else{
                videoprogress.setVisibility(View.VISIBLE);
                // initLoader reuses an existing loader with this id in the manager, and calls
                // onCreateLoader only when none exists.
                loadermanager.initLoader(loaderid,null,this);
            }
        }else{
            videowarningtext.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Loader<FetchLoader.FetchResponse> onCreateLoader(int i, Bundle bundle) {
        // The URL depends only on the category; unlike the header-bearing variant, no view is
        // touched here.
        String url = getURL(categoryname);
        FetchLoader loader = new FetchLoader(getActivity(),url);
        // forceLoad starts the fetch immediately rather than waiting for the loader to be started.
        loader.forceLoad();
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<FetchLoader.FetchResponse> jsonResponseLoader, FetchLoader.FetchResponse jsonResponse) {
        if(jsonResponse!= null){
            // Parsing happens only for an HTTP 200 with a non-empty body; every other outcome
            // shows the warning text.
            if(jsonResponse.getResponseCode()==200 && jsonResponse.getResponse()!= null
                    && jsonResponse.getResponse().length()>0){
                ArrayList<VideosModel> videos = STUDIONParsingHelper.parseYTVideos(jsonResponse.getResponse());
               if(getActivity()!= null){
                   // The adapter is handed the loader manager, category and loader id along with
                   // the parsed videos.
                   VideosAdapter adapter  = new VideosAdapter(getActivity(),videos,videolazyloading,loadermanager,
                           categoryname,loaderid);
                   videosgrid.setAdapter(adapter);
               }
            }else{
                videowarningtext.setVisibility(View.VISIBLE);
            }
        }else{
            videowarningtext.setVisibility(View.VISIBLE);
        }
        videoprogress.setVisibility(View.INVISIBLE);
        // The loader is destroyed after each result, so a later initLoader with the same id
        // creates a new loader and fetches again.
        loadermanager.destroyLoader(loaderid);
    }

    @Override
    public void onLoaderReset(Loader<FetchLoader.FetchResponse> jsonResponseLoader) {

    }

    public String getURL(String categoryname){
        String url = null;
        // The category top, in any letter case, yields a search for 20 videos ordered by rating;
        // any other category leaves url null.
        if(categoryname.equalsIgnoreCase("top")){
            url = "https://www.googleapis.com/youtube/v3/search?key=YOUR_YOUTUBE_API_KEY&channelId=UCFLM-M7PthQgxyulzSSVYrA&part=snippet,id&type=video&order=rating&maxResults=20";
        }
        return url;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VideosModel videosModel = (VideosModel) parent.getItemAtPosition(position);

    }

    @Override
    public void onClick(View v) {
        // context is the constructor's context, or the activity taken in onCreate when the
        // fragment was recreated.
        Intent intent = new Intent(context,LiveActivity.class);
        context.startActivity(intent);
    }
}
