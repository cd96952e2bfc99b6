/*
 * Shows a list of the latest channel videos loaded through a FetchLoader, under a header that
 * opens LiveActivity when tapped. newInstance passes the context, loader manager and category to
 * the constructor and copies the loader id and category into the arguments. onCreate reads these
 * back and, when the fragment was recreated, falls back to its own activity and loader manager.
 * onActivityCreated starts the loader only when a manager exists, the device is connected and the
 * loader id is not zero. onCreateLoader builds the URL from the category, and onLoadFinished fills
 * a VideosAdapter and then destroys the loader.
 */
package com.obrirex.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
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

public class VideosFragment extends Fragment implements LoaderManager.LoaderCallbacks<FetchLoader.FetchResponse>,AdapterView.OnItemClickListener,View.OnClickListener {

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
    private ImageView imageView1;

    /**
     * The loader id is held only in the arguments and reaches the field in onCreate, so it is zero
     * until onCreate has run.
     */
    public static VideosFragment newInstance(Context context,LoaderManager loadermanager,String categoryname,
                                             int loaderid) {
        VideosFragment fragment = new VideosFragment(context,loadermanager,categoryname);
        Bundle args = new Bundle();
        args.putInt("loaderid",loaderid);
        args.putString("categoryname",categoryname);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The context, loader manager and category are set by this constructor; the empty constructor
     * the system uses on recreation leaves them null, and onCreate then takes the category from
     * the arguments and the fragment's own activity and loader manager.
     */
    public VideosFragment(Context context,LoaderManager loadermanager,String categoryname) {
        this.context = context;
        this.loadermanager = loadermanager;
        this.categoryname = categoryname;
    }

    public VideosFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt gives 0 when the key is absent, and a loader id of 0 later stops the load in
            // onActivityCreated.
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
        // The screen name is the same VideoScreen for every category.
        tracker.setScreenName("VideoScreen");
        tracker.send(new HitBuilders.AppViewBuilder().setNewSession().build());
        tracker.enableAutoActivityTracking(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.videos_fragment_layout,container,false);
        videosgrid = (ListView) view.findViewById(R.id.videosgrid);
        imglayout = (RelativeLayout) view.findViewById(R.id.imagelayout);
        textView = (TextView) view.findViewById(R.id.textView);
        // The font is loaded from the app's assets each time the view is created, and needs the
        // fragment to be attached to an activity.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf");
        textView.setTypeface(font);
        // Taps on the whole image layout, not on a single image, reach onClick and open the live
        // screen.
        imglayout.setOnClickListener(this);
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
            // A loader id of 0 is handled like a missing connection: the warning text is shown and
            // no loader is started.
            if(!NetworkUtils.isConnected(context) || loaderid== 0){
                videowarningtext.setVisibility(View.VISIBLE);
            }else{
                videoprogress.setVisibility(View.VISIBLE);
                // initLoader calls onCreateLoader only when this manager has no loader with this
                // id; otherwise it reuses the existing one.
                loadermanager.initLoader(loaderid,null,this);
            }
        }else{
            videowarningtext.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Loader<FetchLoader.FetchResponse> onCreateLoader(int i, Bundle bundle) {
        // getURL also sets the header text, so it relies on textView having been bound in
        // onCreateView.
        String url = getURL(categoryname);
        FetchLoader loader = new FetchLoader(getActivity(),url);
        // forceLoad starts the fetch at once instead of waiting for the loader to be started.
        loader.forceLoad();
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<FetchLoader.FetchResponse> jsonResponseLoader, FetchLoader.FetchResponse jsonResponse) {
        if(jsonResponse!= null){
            // Only an HTTP 200 with a non-empty body is parsed; any other code, an empty body or a
            // null response shows the warning text.
            if(jsonResponse.getResponseCode()==200 && jsonResponse.getResponse()!= null
                    && jsonResponse.getResponse().length()>0){
                ArrayList<VideosModel> videos = STUDIONParsingHelper.parseYTVideos(jsonResponse.getResponse());
               if(getActivity()!= null){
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
        // The spinner is hidden on every outcome.
        videoprogress.setVisibility(View.INVISIBLE);
        // Destroying the loader after each result means the next initLoader with this id builds a
        // new FetchLoader and fetches again, instead of handing back this result.
        loadermanager.destroyLoader(loaderid);
    }

    @Override
    public void onLoaderReset(Loader<FetchLoader.FetchResponse> jsonResponseLoader) {

    }

    public String getURL(String categoryname){
        String url = null;
        // Only the category latest, in any letter case, sets the header and a URL; it asks for 20
        // videos ordered by date, and the header text is sized at 20sp.
        if(categoryname.equalsIgnoreCase("latest")){
            textView.setText("Watch the latest news on StudioN");
            textView.setTextSize(20);
            url = "https://www.googleapis.com/youtube/v3/search?key=YOUR_YOUTUBE_API_KEY&channelId=UCFLM-M7PthQgxyulzSSVYrA&part=snippet,id&type=video&order=date&maxResults=20";
        }
        return url;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VideosModel videosModel = (VideosModel) parent.getItemAtPosition(position);

    }

    @Override
    public void onClick(View v) {
        // context is either the one passed to the constructor or the activity taken in onCreate
        // after recreation.
        Intent i = new Intent(context,LiveActivity.class);
        context.startActivity(i);
    }
}
