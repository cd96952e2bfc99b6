/*
 * Lists the user's favourite videos once an account has been chosen. onResume reads the login flag
 * and username from SharedPreferences. If logged in and online, it starts loader 8 (a
 * FavouritesListAsync) to get a comma-separated id string; otherwise it shows warning views and an
 * add-account button. That button opens a dialog of the device's Google accounts, and the chosen
 * name is saved before the same loader starts. onLoadFinished takes up to 20 ids, builds a videos
 * API URL and hands it to a getvideosInfo, which runs loader 10 (a FetchLoader) and fills the
 * shared videosList and a Favouritesadapter. Both loaders are destroyed after delivering, so the
 * next initLoader with the same id builds a fresh one.
 */
package com.obrirex.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obrirex.adapters.Favouritesadapter;
import com.obrirex.asynctask.FavouritesListAsync;
import com.obrirex.helpers.NetworkUtils;
import com.obrirex.helpers.STUDIONParsingHelper;
import com.obrirex.loaders.FetchLoader;
import com.obrirex.model.VideosModel;
import com.obrirex.studion.R;
import com.obrirex.studion.StudioNApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The two onClick overloads are told apart by parameter type: one serves the add-account button,
 * the other the dialog's rows and buttons.
 */
public class MyFavouritesFragment extends Fragment implements View.OnClickListener,LoaderManager.LoaderCallbacks<FavouritesListAsync.Response>,DialogInterface.OnClickListener{

    private ListView videoListView;
    private Favouritesadapter videosAdapter;
    /**
     * Created once and reused: getvideosInfo clears and refills this same list instead of
     * replacing it, so the adapter holding it can be notified.
     */
    private ArrayList<VideosModel> videosList = new ArrayList<VideosModel>();
    /**
     * Not changed anywhere in this class, so the failure branch in onLoadFinished that tests it
     * depends only on the id string being null.
     */
    private int videosStartIndex = 0;
    private int maxResultsPerRequest = 10;
    String Channelname;
    private ProgressBar pb;
    private TextView warntextview;
    private FrameLayout lazyLoadPb;
    private SharedPreferences pref;
    private String user_name;
    private static final String TAG=MyFavouritesFragment.class.getSimpleName();
    LoaderManager loadmanager;
    /**
     * Static, so newInstance(String) sets one value shared by every instance of this class.
     */
    private static String userName;
    /**
     * After onLoadFinished takes a page, this holds the remaining ids; it is passed to each
     * Favouritesadapter.
     */
    public String videoids;
    /**
     * The account names shown in the dialog; items indexes line up with the saved accountcheck
     * position.
     */
    private CharSequence[] items;
    /**
     * The currently selected name: set when the dialog opens and on each row tap, and cleared on
     * CANCEL.
     */
    private CharSequence checkedItem;
    private ImageView videoblur;
    private TextView reasonview;
    private Button accountbutton;
    private String videourl;
    private Tracker tracker;
    boolean instancestate;
    public static MyFavouritesFragment newInstance(String user) {
        MyFavouritesFragment instance = new MyFavouritesFragment();
        userName = user;
        return instance;
    }
    public static MyFavouritesFragment newInstance() {
        MyFavouritesFragment instance = new MyFavouritesFragment();
        return instance;
    }
    ArrayList<String> channelIdsList = null;
    String xmlString = "";
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"#########on create called........");
        loadmanager=getLoaderManager();
        tracker=StudioNApplication.getTracker();
        tracker.setScreenName("Favourites");
        tracker.send(new HitBuilders.AppViewBuilder().setNewSession().build());
        // Enable automatic activity tracking
        tracker.enableAutoActivityTracking(true);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        channelIdsList = null;
        Log.i(TAG, "######onCreate View");

        View view = inflater.inflate(R.layout.featuredvideosfragment_layout,container,false);
        videoListView=(ListView)view.findViewById(R.id.featuredvideoslist);
         warntextview=(TextView) view.findViewById(R.id.waringdisplay);
         videoblur=(ImageView)view.findViewById(R.id.videoblur);
         reasonview=(TextView)view.findViewById(R.id.reasondisplay);
         accountbutton=(Button)view.findViewById(R.id.addaccount);

        accountbutton.setOnClickListener(this);
        lazyLoadPb=(FrameLayout)view.findViewById(R.id.featuredlazyprogress);
        pb=(ProgressBar)view.findViewById(R.id.featuredprogress);
        // Starts hidden; onCreateLoader shows it when a favourites request begins.
        pb.setVisibility(View.GONE);




        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }
    @Override
    public void onResume() {
        super.onResume();
        try{
            // Checked on every resume, so a login made in the dialog or saved elsewhere under the
            // same preferences takes effect when the fragment comes back. Login needs both the
            // isLoggedIn flag and a non-empty username.
            pref=getActivity().getSharedPreferences("studionpreference", Context.MODE_PRIVATE);
            Boolean isregister=pref.getBoolean("isLoggedIn", false);
            Boolean isnotinterest=pref.getBoolean("isNotInterest",false);
            user_name=pref.getString("username","");
            if(isregister && user_name!=null && user_name.length()>0){
                    Bundle args=new Bundle();
                    String url = "https://favourites.example/studioN/api/?apiid=studioN&cmd=favourite_videos_req";
                    args.putString("url",url);
                    warntextview.setVisibility(View.GONE);
                    accountbutton.setVisibility(View.GONE);
                    videoblur.setVisibility(View.GONE);
                    reasonview.setVisibility(View.GONE);
                    // Offline, the list is cleared and the same warning views as in the logged-out
                    // case are shown.
                    if(NetworkUtils.isConnected(getActivity()))
                        loadmanager.initLoader(8, args,this);
                    else {
                        videoListView.setAdapter(null);
                        warntextview.setVisibility(View.VISIBLE);
                        reasonview.setVisibility(View.VISIBLE);
                        videoblur.setVisibility(View.VISIBLE);
                        accountbutton.setVisibility(View.VISIBLE);
                    }


            }
            else{
                warntextview.setVisibility(View.VISIBLE);
                reasonview.setVisibility(View.VISIBLE);
                accountbutton.setVisibility(View.VISIBLE);
                videoblur.setVisibility(View.VISIBLE);


            }

        }
        catch (Exception e){
            e.printStackTrace();
        }


    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onClick(View view) {
        try{
            // The add-account button is the only view this fragment registers for clicks.
            if(view.getId()==R.id.addaccount){
                showUseCredentialsDialog();

            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public Loader<FavouritesListAsync.Response> onCreateLoader(int id, Bundle args) {
        FavouritesListAsync fetchlist = null;
        // Both initLoader(8, ...) calls in this class put a url into args, so a
        // FavouritesListAsync is built for the current user_name and the progress bar is shown.
        if (args.containsKey("url")) {
            pb.setVisibility(View.VISIBLE);
             fetchlist = new  FavouritesListAsync(getActivity(),args.getString("url"),user_name);

        }
        return fetchlist;
    }

    @Override
    public void onLoadFinished(Loader<FavouritesListAsync.Response> loader, FavouritesListAsync.Response data) {
        // Success needs a non-null response, code 200 and a non-null id string. Ids are requested
        // at most 20 per call: the loop counts commas and cuts the string at the 20th.
        if(data!=null && data.getResponse()==200 && data.getvideoslist()!=null)
        {
                videoids=data.getvideoslist();
                int indexcount=0;
                    // Example: 25 ids have 24 commas. At the 20th comma, pagevideos gets ids 1 to
                    // 20 and videoids keeps ids 21 to 25; the check after the loop is skipped
                    // because indexcount is 20. With 3 ids (2 commas), indexcount ends at 2, so
                    // the whole string is requested and videoids becomes empty.
                    if(videoids.indexOf(',')!=-1){
                        // request the first 20 ids and keep the rest in videoids
                        int index=videoids.indexOf(",");
                        while(index>=0) {
                            indexcount++;
                            if (indexcount == 20) {
                                String pagevideos = videoids.substring(0, index);
                                videoids = videoids.substring(index + 1);
                                videourl=getUrl(pagevideos);
                                new getvideosInfo(videourl);
                                break;
                            }
                            index = videoids.indexOf(",",index+1);
                        }

                    if(indexcount>0 && indexcount<20)
                    {
                        videourl=getUrl(videoids);
                        videoids="";
                        new getvideosInfo(videourl);
                    }
                }
                    else if(videoids.length()>0){
                        videourl=getUrl(videoids);
                        videoids="";
                        new getvideosInfo(videourl);
                    }
                    else {

                        videoListView.setAdapter(null);
                        pb.setVisibility(View.GONE);
                        Toast.makeText(getActivity(),"No Favourite videos are added.",Toast.LENGTH_SHORT).show();
                        warntextview.setVisibility(View.VISIBLE);
                        reasonview.setVisibility(View.VISIBLE);
                        videoblur.setVisibility(View.VISIBLE);
                        accountbutton.setVisibility(View.VISIBLE);
                    }

        }
        else if(data.getvideoslist()==null && videosStartIndex==0){
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "Unable to load the videos.Please try again after sometime.", Toast.LENGTH_SHORT).show();
            }
        }
        else{
            videoListView.setAdapter(null);
            warntextview.setVisibility(View.VISIBLE);
            reasonview.setVisibility(View.VISIBLE);
            videoblur.setVisibility(View.VISIBLE);
            accountbutton.setVisibility(View.VISIBLE);
        }
        // The progress bar is hidden here when the id list is missing or empty; otherwise the
        // details loader hides it.
        if(data.getvideoslist()==null || data.getvideoslist().length()==0)
            pb.setVisibility(View.GONE);
        // initLoader reuses a live loader with the same id and would deliver its old result again.
        // Destroying it here lets the next onResume or account choice send a new request.
        loadmanager.destroyLoader(8);
    }

    @Override
    public void onLoaderReset(Loader<FavouritesListAsync.Response> loader) {
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG,"On Attach is called");
        loadmanager=getLoaderManager();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG,"#######On destory is called");
        // Both ids are destroyed when the fragment is destroyed, so neither loader keeps a
        // callback to it.
        loadmanager.destroyLoader(8);
        loadmanager.destroyLoader(10);
    }

    /**
     * Collects the names of accounts of type com.google. With none, it shows only a Toast and no
     * dialog.
     */
    public void showUseCredentialsDialog() {


        List<String> googleAccounts = new ArrayList<String>();
        Account[] accounts = AccountManager.get(getActivity()).getAccounts();
        for (Account account : accounts) {
            if (account.type.equals("com.google")) {
                googleAccounts.add(account.name);
            }
        }
        if(googleAccounts!=null && googleAccounts.size()>0)
        {
            items = googleAccounts.toArray(new CharSequence[googleAccounts.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("TNews wants to use below account details");
            SharedPreferences preferences=getActivity().getSharedPreferences("studionpreference", Context.MODE_PRIVATE);
            // The saved index can be out of range if accounts have changed; then the first account
            // is preselected instead.
            int position=preferences.getInt("accountcheck", 0);
            if(position<googleAccounts.size()){
                builder.setSingleChoiceItems(items, position, this);
            }else{
                position=0;
                builder.setSingleChoiceItems(items, position, this);
            }
            // Preset to the preselected name, so YES works without the user tapping a row.
            checkedItem=items[position];
            // This fragment handles both buttons and the row taps through onClick(DialogInterface,
            // int); setCancelable(false) leaves the buttons as the only way to close the dialog.
            builder.setPositiveButton("YES",this);
            builder.setNegativeButton("CANCEL",this);
            builder.setCancelable(false);
            AlertDialog alert = builder.create();
            alert.show();
        }else{
            Toast.makeText(getActivity(),"No Google/Facebook Accounts  with this device",Toast.LENGTH_LONG).show();

        }


    }

    @Override
    public void onClick(DialogInterface dialog, int item) {


        // The item is a negative button constant for YES or CANCEL, or a row index of 0 or more;
        // the default branch covers row taps and records the tapped name.
        switch (item)
        {
            case DialogInterface.BUTTON_POSITIVE:
                // YES saves the login flag, the username and the checked row position, then starts
                // loader 8 with the same URL as onResume. Offline, nothing is saved and the dialog
                // just closes.
                if(NetworkUtils.isConnected(getActivity())){
                    if(checkedItem!=null) {
                        ListView listv    = ((AlertDialog)dialog).getListView();
                        int checkedposition = listv.getCheckedItemPosition();
                        SharedPreferences preferences = getActivity().getSharedPreferences("studionpreference", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("isLoggedIn", true);
                        editor.putString("username", checkedItem.toString());
                        editor.putInt("accountcheck", checkedposition);
                        editor.commit();
                        user_name = checkedItem.toString();

                        Bundle args = new Bundle();
                        String url = "https://favourites.example/studioN/api/?apiid=studioN&cmd=favourite_videos_req";
                        args.putString("url", url);
                        warntextview.setVisibility(View.GONE);
                        reasonview.setVisibility(View.GONE);
                        accountbutton.setVisibility(View.GONE);
                        videoblur.setVisibility(View.GONE);
                        if(NetworkUtils.isConnected(getActivity()))
                            loadmanager.initLoader(8, args,this);

                    }
                }
                break;
           case DialogInterface.BUTTON_NEGATIVE:
               // CANCEL clears the selection and, only when online, records the user as logged out
               // and not interested.
               checkedItem=null;
               if(NetworkUtils.isConnected(getActivity())){
                   SharedPreferences preferences=getActivity().getSharedPreferences("studionpreference", Context.MODE_PRIVATE);
                   SharedPreferences.Editor editor = preferences.edit();
                   editor.putBoolean("isLoggedIn", false);
                   editor.putBoolean("isNotInterest",true);
                   editor.commit();
               }
                break;
               default:
                   if(NetworkUtils.isConnected(getActivity())){
                       if(item>=0)
                       checkedItem = items[item];
                   }

        }

    }



    /**
     * Asks the videos endpoint for the snippet and id parts of the given comma-separated ids, with
     * the key appended.
     */
    public String getUrl(String ids){
        String apiKey = "YOUR_API_KEY";
        return "https://www.googleapis.com/youtube/v3/videos?part=snippet,id&id=" + ids + "&key=" + apiKey;
    }

    /**
     * Each instance is a one-shot callback: its constructor starts loader 10 at once, and
     * onLoadFinished destroys that loader so the next instance gets a new FetchLoader with its own
     * URL. Instances are created with new and not kept.
     */
    public class getvideosInfo implements LoaderManager.LoaderCallbacks<FetchLoader.FetchResponse>{

        LoaderManager videoloadermanager;
        String videourl;

        private getvideosInfo(String url) {
            this.videourl=url;
            videoloadermanager=getLoaderManager();
            videoloadermanager.initLoader(10,null,this);
        }

        @Override
        public Loader<FetchLoader.FetchResponse> onCreateLoader(int i, Bundle args) {

            FetchLoader loader=new FetchLoader(getActivity(),videourl);
            // forceLoad starts the fetch as soon as the loader is made, rather than waiting for a
            // later start.
            loader.forceLoad();
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<FetchLoader.FetchResponse> listLoader, FetchLoader.FetchResponse response) {
            ArrayList<VideosModel>    videoslist = null;
            // Success needs code 200 and a non-empty body. Anything else empties the shared list
            // and refreshes any existing adapter, so old favourites are not left on screen.
            if(response!=null && response.getResponseCode()==200 && response.getResponse()!=null && response.getResponse().length()>0){
                videoslist=STUDIONParsingHelper.parseYTVideos(response.getResponse());

            }
            else
            {
                // On failure the shared list is emptied, and the adapter showing it is told.
                videosList.clear();
                if(videosAdapter!=null)
                    videosAdapter.notifyDataSetChanged();
                pb.setVisibility(View.GONE);
            }
            if(videoslist!=null){
                videosList.clear();
                videosList.addAll(videoslist);
                if(getActivity()!=null){
                    videoListView.setAdapter(null);
                    // A new adapter is made each time with the current user, the lazy-load frame
                    // and the ids still left in videoids.
                    videosAdapter=new Favouritesadapter(getActivity(),videosList,user_name,lazyLoadPb,videoids);
                    videoListView.setAdapter(videosAdapter);
                    videosAdapter.notifyDataSetChanged();
                }

            }
            pb.setVisibility(View.GONE);
            // The outer loadmanager and this class's manager both come from getLoaderManager() on
            // the same fragment, so loader 10 is removed here and the next getvideosInfo starts
            // fresh.
            loadmanager.destroyLoader(10);
        }

        @Override
        public void onLoaderReset(Loader<FetchLoader.FetchResponse> listLoader) {

        }


    }

}
