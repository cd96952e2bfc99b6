/*
 * Shows a channel's video list in a ListView. Once the activity exists it checks connectivity and,
 * if online, fetches JSON from the url given to newInstance with a Volley GET. The response is
 * parsed into VideosModel items and shown through a VideosFragmentAdapter. Each non-empty response
 * is also cached in SharedPreferences, and an empty response falls back to that cached text. The
 * progress bar and refresh button swap visibility as loading succeeds or fails; the refresh button
 * either downloads again or rebuilds the adapter from the list already held. Screen views are
 * reported through the application's analytics Tracker in onCreate.
 */
package com.obrirex.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obrirex.adapters.VideosFragmentAdapter;
import com.obrirex.helpers.RequestManager;
import com.obrirex.helpers.STUDIONParsingHelper;
import com.obrirex.helpers.Utils;
import com.obrirex.model.VideosModel;
import com.obrirex.studion.R;
import com.obrirex.studion.StudioNApplication;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Registered as the click listener of the refresh button only, in onCreateView, so onClick checks
 * the view id against that button.
 */
public class LatestNewsFragment extends Fragment implements View.OnClickListener{

    private ListView featuredlistview;
    private ProgressBar featuredprogress;
    private Button featuredrefresh;
    private static final String ARG_POSITION = "position";
    private String channelkey;
    private String videoUrl;
    /**
     * Null until a response is parsed; onClick uses null, empty and non-empty to choose between
     * downloading again and reusing the list.
     */
    private ArrayList<VideosModel> videosList;
    private VideosFragmentAdapter featuredAdapter;
    /**
     * Passed to every VideosFragmentAdapter this class creates; this class does not change its
     * visibility itself.
     */
    private FrameLayout Lazyprogress;
    private TextView warningtext;
    /**
     * Shared tracker from the application, set up in onCreate with this screen's name.
     */
    private Tracker tracker;


    /**
     * channelkey and videoUrl are kept in the arguments Bundle with the position, so each instance
     * has its own channel and gets it back when it is recreated.
     */
    public static LatestNewsFragment newInstance(String channelname,String url,int position) {
        LatestNewsFragment f = new LatestNewsFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putString("channelkey", channelname);
        b.putString("url", url);
        f.setArguments(b);
        return f;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channelkey=getArguments().getString("channelkey");
        videoUrl=getArguments().getString("url");
        tracker=StudioNApplication.getTracker();
        // Each onCreate starts a new analytics session under this screen name, so a recreated
        // fragment sends another hit.
        tracker.setScreenName("Latest_NEWS");
        tracker.send(new HitBuilders.AppViewBuilder().setNewSession().build());

        // Enable automatic activity tracking
        tracker.enableAutoActivityTracking(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.featuredvideosfragment_layout,null);
        featuredlistview = (ListView) view.findViewById(R.id.featuredvideoslist);
        featuredprogress=(ProgressBar) view.findViewById(R.id.featuredprogress);
        featuredrefresh=(Button) view.findViewById(R.id.featuredrefresh);
        Lazyprogress=(FrameLayout) view.findViewById(R.id.featuredlazyprogress);
        warningtext=(TextView) view.findViewById(R.id.waringdisplay);
        // The views are kept in fields because the Volley callbacks and onClick update them after
        // onCreateView has returned.
        featuredrefresh.setOnClickListener(this);
        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try
        {
            // Runs once the host activity exists, because the connectivity check and the later
            // Toast and SharedPreferences calls need getActivity(). Online, the progress bar shows
            // and the request is queued; offline, the refresh button becomes the user's way to
            // retry.
            if(Utils.isInternetOn(getActivity()))
            {
                featuredprogress.setVisibility(View.VISIBLE);
                DownloadData(videoUrl);
            }
            else
            {
                if(getActivity()!=null)
                Toast.makeText(getActivity(), "Please Check Internet Connection and Try Again  ", Toast.LENGTH_LONG).show();
				featuredrefresh.setVisibility(View.VISIBLE);
                featuredprogress.setVisibility(View.INVISIBLE);

            }
        }
        catch(Exception e)
        {
            // Any exception is printed and swallowed, leaving whatever visibility was set before
            // it was thrown.
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        int count;
        // Each video goes under its own key: with 3 items the bundle gets videoinfo0, videoinfo1,
        // videoinfo2 and arraysize 3. putSerializable needs VideosModel to be Serializable.
        // Nothing is written when the list is null or empty.
        if(videosList!=null && videosList.size()>0){
            for(count=0;count<videosList.size();count++)
            {
                outState.putSerializable("videoinfo"+count,videosList.get(count));
            }
            outState.putInt("arraysize",videosList.size());
            if(featuredAdapter!=null)
            {
                // The first visible row is saved only once an adapter has been set, since the list
                // has no rows before that.
                outState.putInt("visibleposition",featuredlistview.getFirstVisiblePosition());
            }
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    /**
     * Queues one GET on the queue from RequestManager and returns at once. The listeners run later
     * on the main thread, possibly after the fragment has left its activity, which is why each UI
     * step checks getActivity().
     */
    public void DownloadData(String url)
    {
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Three outcomes: a non-empty object is cached and then parsed, a null or
                        // empty object falls back to the cache, and a network or JSON failure goes
                        // to onErrorResponse instead.
                        if (response != null && response.length() > 0) {
                            if(getActivity()!=null)
                            {
                                featuredprogress.setVisibility(View.VISIBLE);
                                //get the instance of the SharedPreferences class
                                SharedPreferences preferences=getActivity().getSharedPreferences("studionpreference", Context.MODE_PRIVATE);
                                if(preferences!=null)
                                {
                                    //get the instance of the SharedPreferences editor
                                    SharedPreferences.Editor editor=preferences.edit();
                                    //save response string
                                    editor.putString("studionchannels", response.toString());
                                    // commit() writes synchronously. The key does not include
                                    // channelkey, so every instance shares one cached response and
                                    // the fallback shows whichever response was saved last.
                                    editor.commit();
                                }

                            }

                            // Parsing runs even when the activity is gone; only the UI updates
                            // below are skipped.
                            videosList = STUDIONParsingHelper.parseYTVideos(response.toString());
                            if(videosList!=null && videosList.size()>0){

                                if(getActivity()!=null)
                                {
                                    // A new adapter gets the list itself, the lazy-load frame, the
                                    // channel key and the tag latest. Replacing the adapter
                                    // redraws the list from the top.
                                    featuredAdapter=new VideosFragmentAdapter(getActivity(),videosList,Lazyprogress,channelkey,"latest");
                                    featuredlistview.setAdapter(featuredAdapter);
                                    featuredprogress.setVisibility(View.INVISIBLE);
                                }
                            }
                            else{
                                // The progress bar gives way to the refresh button, so the user
                                // can try again.
                                if(getActivity()!=null){
                                    Toast.makeText(getActivity(), "NO Videos in Channel", Toast.LENGTH_SHORT).show();
                                    warningtext.setVisibility(View.VISIBLE);
                                    featuredprogress.setVisibility(View.INVISIBLE);
                                    featuredrefresh.setVisibility(View.VISIBLE);

                                }
                            }

                        } else {
                            // An empty JSON object triggers the fallback to the last cached
                            // response, unless the fragment has left its activity by then.
                            if(getActivity()==null)
                                return;
                            featuredprogress.setVisibility(View.VISIBLE);

                            //get the instance of the SharedPreferences class
                            SharedPreferences preferences=getActivity().getSharedPreferences("studionpreference", Context.MODE_PRIVATE);
                            //fall back to the last saved response
                            String firsturlresponse=preferences.getString("studionchannels","");
                            // The default passed to getString marks a missing cache entry. In that
                            // case the failure Toast and the refresh button are shown instead.
                            if(!firsturlresponse.equalsIgnoreCase(""))
                            {
                                videosList = STUDIONParsingHelper.parseYTVideos(firsturlresponse);
                                if(getActivity()!=null)
                                {
                                    // If the cached text parses to no videos, the progress bar
                                    // stays visible and the refresh button is not shown.
                                    if(videosList!=null && videosList.size()>0)
                                    {
                                        featuredAdapter=new VideosFragmentAdapter(getActivity(),videosList,Lazyprogress,channelkey,"latest");
                                        featuredlistview.setAdapter(featuredAdapter);
                                        featuredprogress.setVisibility(View.INVISIBLE);
                                    }

                                }


                            }
                            else {
                                if(getActivity()!=null){
                                    Toast.makeText(getActivity(), "Unable to load data. Please check your internet connection and try again later.", Toast.LENGTH_SHORT).show();

                                }
                                featuredrefresh.setVisibility(View.VISIBLE);

                            }



                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure (timeout, HTTP error, unparseable JSON) ends loading without
                // consulting the cache. The progress bar hides and refresh shows.
                if(getActivity()!=null)
                {
                    Toast.makeText(getActivity(), "Unable to load data. Please check your internet connection and try again later.", Toast.LENGTH_SHORT).show();

                }
                featuredprogress.setVisibility(View.INVISIBLE);
                featuredrefresh.setVisibility(View.VISIBLE);
            }
        });

// Adding request to request queue
        RequestManager.getRequestQueue().add(jsonObjReq);

    }

    @Override
    public void onClick(View view) {
        try{
            // With videosList null (nothing parsed yet) it downloads again if online. With items,
            // it rebuilds the adapter from the held list without the network. With an empty list,
            // it downloads again without checking connectivity.
            if(view.getId()==R.id.featuredrefresh){
                if(videosList==null)
                {
                    if(Utils.isInternetOn(getActivity())){
                        DownloadData(videoUrl);
                        // The button hides right after the request is queued; a failure callback
                        // shows it again.
                        featuredrefresh.setVisibility(View.INVISIBLE);
                    }
                    else{
                        featuredrefresh.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity(),"Please Check Your Internet Connection,And Try Again",Toast.LENGTH_SHORT).show();
                    }
                }
                else if(videosList!=null && videosList.size()>0){
                    featuredrefresh.setVisibility(View.INVISIBLE);
                    if(getActivity()!=null)
                    {
                        featuredAdapter=new VideosFragmentAdapter(getActivity(),videosList,Lazyprogress,channelkey,"latest");
                        featuredlistview.setAdapter(featuredAdapter);
                    }
                }
                else{
                    DownloadData(videoUrl);
                    featuredrefresh.setVisibility(View.INVISIBLE);
                }
            }
        }
        catch(Exception e){
            // Exceptions from the click are printed and swallowed, so the button keeps its current
            // visibility.
            e.printStackTrace();
        }
    }
}
