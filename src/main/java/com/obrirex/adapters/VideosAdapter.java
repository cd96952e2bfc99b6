/*
 * Shows a list of video rows and grows it a page at a time. When the last row is drawn and carries
 * a next-page token, getView builds a search URL into the url field and starts a loader;
 * onCreateLoader reads that field, so the URL must be set before initLoader. onLoadFinished parses
 * the reply, appends videos, refreshes the list and destroys the loader. Each row opens the player
 * on tap and offers a popup menu to save a favourite or share. Saving needs a stored sign-in,
 * otherwise an account dialog handled by this adapter's onClick appears.
 */
package com.obrirex.adapters;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.youtube.player.YouTubeIntents;
import com.obrirex.asynctask.SaveFavouriteVideosAsyncTask;
import com.obrirex.helpers.Constants;
import com.obrirex.helpers.NetworkUtils;
import com.obrirex.helpers.STUDIONParsingHelper;
import com.obrirex.helpers.Utils;
import com.obrirex.loaders.FetchLoader;
import com.obrirex.model.VideosModel;
import com.obrirex.studion.LiveStreammingActivity;
import com.obrirex.studion.R;
import com.obrirex.studion.StudioNApplication;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own loader callbacks and its own dialog click listener, so both the paging loader
 * and the account dialog report back into the fields below.
 */
public class VideosAdapter extends BaseAdapter implements LoaderManager.LoaderCallbacks<FetchLoader.FetchResponse>,
        DialogInterface.OnClickListener {
    private Context context;
    /**
     * The adapter appends fetched pages to the list it was given, so the caller's list grows with
     * it.
     */
    private ArrayList<VideosModel> videoslist;
    private LayoutInflater inflater;
    /**
     * Scratch field overwritten by every getView call; click listeners re-read the list by
     * position instead of trusting it.
     */
    private VideosModel videosModel;
    /**
     * Next-page token of the row drawn most recently; only the last row's token can trigger a
     * fetch.
     */
    private String pagetoken;
    private SharedPreferences pref;
    /**
     * Search URL for the next page, written in getView just before initLoader and read in
     * onCreateLoader.
     */
    private String url;

    /**
     * Tested together with isLoading; both must allow it before the last row starts a fetch.
     */
    private boolean hasMoreData = true;
    private boolean isLoading = false;
    /**
     * Progress footer made visible while a page is being fetched and hidden again when the loader
     * finishes or resets.
     */
    private RelativeLayout videolazyloading;
    private LoaderManager loadermanager;
    private String categoryname;
    /**
     * The same id is passed to initLoader and destroyLoader, so this adapter keeps at most one
     * paging loader under it.
     */
    private int loaderid;
    private Tracker tracker;
    private CharSequence[] items; // Google/Facebook account names offered in the dialog
    /**
     * Account name picked in the dialog: preset when the dialog opens, replaced on each list tap
     * and cleared by NO.
     */
    private CharSequence checkedItem;
    /**
     * Loaded from the private studionpreference file when the favourites item is picked; the NO
     * button writes through it.
     */
    private SharedPreferences prefs;


    /**
     * Only stores the list, views and loader settings; no fetch starts here, paging begins when
     * getView draws the last row.
     */
    public VideosAdapter(Context context, ArrayList<VideosModel> videoslist, RelativeLayout videolazyloading, LoaderManager loadermanager, String categoryname, int loaderid) {
        super();
        this.context = context;
        this.videoslist = videoslist;
        this.videolazyloading = videolazyloading;
        this.loadermanager = loadermanager;
        this.categoryname = categoryname;
        this.loaderid = loaderid;
        inflater = LayoutInflater.from(context);
        pref = PreferenceManager.getDefaultSharedPreferences(context);

    }

    @Override
    public int getCount() {
        return videoslist.size();
    }

    @Override
    public Object getItem(int position) {
        return videoslist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id; since pages are only appended, ids of rows already shown
        // stay the same.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        videosModel = videoslist.get(position);
        pagetoken = videosModel.getNextPageToken();

        // Example: with 20 rows and no fetch running, drawing position 19 is what requests the
        // next page.
        if (position == getCount() - 1 && hasMoreData && !isLoading) {
            //we have now reached the bottom of the list and we have more data and we are not already loading it
            if (pagetoken != null && pagetoken.length() > 0) {
                // For categories other than latest and top getURL returns null, and that value is
                // what the loader receives.
                url = getURL(categoryname, pagetoken);

                if (NetworkUtils.isConnected(context)) {
                    // isLoading is set before the loader starts and is cleared only in
                    // onLoadFinished or onLoaderReset, so repeated getView calls for the same row
                    // do not queue extra requests; offline, a later draw of the row tries again.
                    isLoading = true;
                    videolazyloading.setVisibility(View.VISIBLE);
                    // initLoader reuses a live loader with this id instead of calling
                    // onCreateLoader; onLoadFinished destroys it, so this call builds a new loader
                    // with the fresh url.
                    loadermanager.initLoader(loaderid, null, this);
                }
            }
        }

        final ViewHolder holder;
        // Lookups and font loading happen only when a new row view is inflated; recycled views
        // carry their holder in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.videos_adapter_layout, parent, false);
            holder.contentlayout = (RelativeLayout) convertView.findViewById(R.id.featuredchildlayout);
            holder.videoimage = (ImageView) convertView.findViewById(R.id.videoimage);
            holder.videotitle = (TextView) convertView.findViewById(R.id.videotitle);
            holder.videotitle.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Condensed.ttf"));
            holder.videodate = (TextView) convertView.findViewById(R.id.videodate);
            holder.videodate.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Condensed.ttf"));
            holder.dotsbutton = (ImageView) convertView.findViewById(R.id.dotsbutton);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Picasso loads the thumbnail off the main thread, shrinks it to fit 200 by 200 keeping
        // its aspect ratio and shows the logo drawable until it arrives.
        if (videosModel.getHighurl() != null) {
            StudioNApplication.getPicasso(context)
                    .load(videosModel.getHighurl())
                    .resize(200, 200).centerInside()
                    .placeholder(R.drawable.actionbarlogo)
                    .into(holder.videoimage);
        }

        // Html.fromHtml turns entities in the title, such as &amp;, into plain characters.
        holder.videotitle.setText(Html.fromHtml(videosModel.getTitle()));
        holder.videodate.setText(videosModel.getPublishedAt());

        // A fresh listener is set on every bind and captures the final position, so a recycled
        // view opens the row it now shows.
        holder.contentlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                try {
                    if (Utils.isInternetOn(context)) {
                        if (videoslist != null) {
                            // Read by position at click time, since the videosModel field has
                            // moved on to whichever row was drawn last.
                            VideosModel info = videoslist.get(position);
                            if (info != null && info.getVideoId() != null && !info.getVideoId().equals("")) {

                                // Sends an analytics screen view named after the title, starting a
                                // new session, before the player opens.
                                tracker = StudioNApplication.getTracker();
                                tracker.setScreenName("News:"
                                        + info.getTitle());
                                tracker.send(new HitBuilders.AppViewBuilder().setNewSession().build());
                                tracker.enableAutoActivityTracking(true);
                                // The player activity receives the video id, title, date,
                                // description and a type of news through these extras.
                                Intent intent = new Intent(context, LiveStreammingActivity.class);
                                intent.putExtra("videoid", info.getVideoId());
                                intent.putExtra("title", info.getTitle());
                                intent.putExtra("publish", info.getPublishedAt());
                                intent.putExtra("description", info.getDescription());
                                intent.putExtra("type","news");
                                context.startActivity(intent);
                            }
                        }
                    } else {
                        Toast.makeText(context, "Please Check Internet Connection,And Try Again", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // The popup is built and shown from the touch listener; returning false lets the touch
        // continue to the view's normal handling.
        holder.dotsbutton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final VideosModel info = videoslist.get(position);
                PopupMenu popupMenu = new PopupMenu(context, holder.dotsbutton);
                popupMenu.getMenuInflater().inflate(R.menu.popup_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.favourities) {

                            if (Utils.isInternetOn(context)) {
                                // Sign-in state lives in the private studionpreference file, which
                                // the account dialog's YES button writes.
                                prefs = context.getSharedPreferences("studionpreference",
                                        Context.MODE_PRIVATE);

                                Boolean signin = prefs.getBoolean("isLoggedIn", false);

                               if(signin) {

                                   String userName = prefs.getString("username", "");

                                   // Saves the video to the stored user's favourites in the
                                   // background; the video id is the task's only execute
                                   // parameter.
                                   SaveFavouriteVideosAsyncTask saveFavouriteVideosAsyncTask = new SaveFavouriteVideosAsyncTask(context, userName, "1", "https://backend.example/studioN/api/?apiid=studioN&cmd=favourite_videos_saving");
                                   saveFavouriteVideosAsyncTask.execute(info.getVideoId());
                               }
                               else {
                                   // Without a sign-in the video is not saved on this tap; after
                                   // choosing YES in the dialog the user must pick favourites
                                   // again.
                                   showUseCredentialsDialog();
                               }
                            }else{
                                Toast.makeText(context,"Please Check Internet Connection",Toast.LENGTH_SHORT).show();
                            }
                        }
                        else
                            if (item.getItemId() == R.id.facebook) {

                                if(Utils.isInternetOn(context)) {

                                    String fblink = "http://www.youtube.com/watch?v=" + info.getVideoId();

                                    // Opened with ACTION_VIEW, so any app that handles the https
                                    // sharer link can show it.
                                    String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + fblink;

                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));

                                    context.startActivity(intent);
                                }else{
                                    Toast.makeText(context,"Please Check Internet Connection",Toast.LENGTH_SHORT).show();
                                }
                            }
                        else
                            if (item.getItemId() == R.id.twitter) {

                                if(Utils.isInternetOn(context)) {
                                    try{
                                        if (info != null && info.getVideoId() != null && !info.getVideoId().equals("")) {

                                            String link = "http://www.youtube.com/watch?v=" + info.getVideoId();

                                            // Title and link are both URL-encoded so spaces,
                                            // ampersands and the link's own query each stay inside
                                            // a single parameter.
                                            final String tweetUrl = String
                                                    .format("https://twitter.com/intent/tweet?text=%s&url=%s",
                                                            urlEncode(info.getTitle()),
                                                            urlEncode(link));
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
                                            List<ResolveInfo> matches = context.getPackageManager()
                                                    .queryIntentActivities(intent, 0);
                                            // If several activities match, the last one whose
                                            // package starts with com.twitter is chosen; with
                                            // none, the intent stays open to any handler.
                                            for (ResolveInfo myinfo : matches) {
                                                if (myinfo.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                                                    intent.setPackage(myinfo.activityInfo.packageName);
                                                }
                                            }
                                            context.startActivity(intent);
                                        }
                                    }
                                    catch(Exception e){

                                        if(context != null){
                                            Toast.makeText(context,"Unable to Share on Twitter ",Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                }else{
                                    Toast.makeText(context,"Please Check Internet Connection",Toast.LENGTH_SHORT).show();
                                }

                            }else
                                if(item.getItemId() == R.id.plus){
                                    if(Utils.isInternetOn(context)) {

                                        if(info != null && info.getVideoId() != null && !info.getVideoId().equals("")){

                                            String link = "http://www.youtube.com/watch?v=" + info.getVideoId();

                                            // The share is sent only to that package; when it is
                                            // not installed a toast asks the user to install it.
                                            if (link != null && Utils.isAppInstalled("com.google.android.apps.plus", context)) {

                                                try {
                                                    // The cast needs the adapter's context to be an
                                                    // Activity; a failure is caught below and only
                                                    // logged.
                                                    Intent shareIntent = ShareCompat.IntentBuilder.from((Activity) context)
                                                            .setType("video")
                                                            .setSubject(info.getTitle())
                                                            .setText(link)
                                                            .getIntent()
                                                            .setPackage("com.google.android.apps.plus");
                                                    context.startActivity(shareIntent);

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            } else {
                                                Toast.makeText(context, "Please Install Google plus app to Share Content", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }else{
                                        Toast.makeText(context,"Please Check Internet Connection",Toast.LENGTH_SHORT).show();
                                    }

                                }

                        // Returning false reports the menu click as not consumed.
                        return false;
                    }
                });
                popupMenu.show();
                return false;
            }
        });

        return convertView;
    }

    @Override
    public Loader<FetchLoader.FetchResponse> onCreateLoader(int id, Bundle args) {
        // Uses the url field set by getView just before initLoader; forceLoad asks the loader to
        // fetch right away.
        FetchLoader loader = new FetchLoader(context, url);
        loader.forceLoad();
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<FetchLoader.FetchResponse> loader, FetchLoader.FetchResponse jsonresponse) {
        // Non-200 codes, null replies and empty bodies add no rows but still reach the cleanup
        // below, so the footer hides and a later draw can fetch again.
        if (jsonresponse != null && jsonresponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
            if (jsonresponse.getResponse() != null && jsonresponse.getResponse().length() > 0) {
                // The appended rows decide the next fetch, since getView reads the token of
                // whichever row is now last.
                ArrayList<VideosModel> news = STUDIONParsingHelper.parseYTVideos(jsonresponse.getResponse());
                videoslist.addAll(news);
                notifyDataSetChanged();
            }
        }
        // Destroying the loader makes the next initLoader with this id create a new loader for the
        // new URL instead of re-delivering this result.
        loadermanager.destroyLoader(loaderid);
        isLoading = false;
        videolazyloading.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoaderReset(Loader<FetchLoader.FetchResponse> loader) {
        // Clears the loading state and footer like onLoadFinished but leaves the list as it is.
        isLoading = false;
        videolazyloading.setVisibility(View.INVISIBLE);
        loadermanager.destroyLoader(loaderid);

    }

    /**
     * Example: "Latest" matches case-insensitively and gives a search ordered by date, "top" one
     * ordered by rating, each asking for up to 20 results from the page the token names; any other
     * category returns null.
     */
    public String getURL(String categoryname, String nextpagetoken) {
        if (categoryname.equalsIgnoreCase("latest")) {
            return "https://www.googleapis.com/youtube/v3/search?pageToken=" + nextpagetoken + "&key=YOUR_YOUTUBE_API_KEY&channelId=UCFLM-M7PthQgxyulzSSVYrA&part=snippet,id&type=video&order=date&maxResults=20";
        } else if (categoryname.equalsIgnoreCase("top")) {
            return "https://www.googleapis.com/youtube/v3/search?pageToken=" + nextpagetoken + "&key=YOUR_YOUTUBE_API_KEY&channelId=UCFLM-M7PthQgxyulzSSVYrA&part=snippet,id&type=video&order=rating&maxResults=20";
        } else {
            return null;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        // One listener serves list taps and both buttons: a list tap arrives as its index, 0 or
        // more, and the buttons as the negative BUTTON constants.
        switch (item) {
            case DialogInterface.BUTTON_POSITIVE:

                if (Utils.isInternetOn(context)) {
                    // checkedItem is preset when the dialog opens, so YES without a tap saves the
                    // preselected account.
                    if (checkedItem != null) {

                        //Get checked position from dialog
                        ListView lw = ((AlertDialog) dialog).getListView();
                        // Stored so the next dialog preselects the same position, provided the
                        // account list still has that many entries.
                        int checkedposition = lw.getCheckedItemPosition();

                        SharedPreferences pref = context.getSharedPreferences("studionpreference", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean("isLoggedIn", true);
                        editor.putString("username", checkedItem.toString());
                        editor.putInt("accountcheck", checkedposition);
                        // commit writes synchronously, so the sign-in is stored before the
                        // favourites item can be tapped again.
                        editor.commit();

                    }
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // NO records in the same preference file that the user declined.
                checkedItem = null;
                if (Utils.isInternetOn(context)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("isLoggedInNotInterested", true);
                    editor.commit();
                }
                break;

            default:
                if (Utils.isInternetOn(context)) {
                    // Only non-negative values are indexes into items.
                    if (item >= 0) {
                        checkedItem = items[item];
                    }
                }
                break;
        }
    }

    @SuppressLint("NewApi")
    public void showUseCredentialsDialog() {

        // Only Google and Facebook account types are offered, in the order the device lists them.
        List<String> accountNames = new ArrayList<>();
        AccountManager manager = AccountManager.get(context);
        Account[] accounts = manager.getAccounts();
        for (Account account : accounts) {
            if (account.type.equals("com.google")) {
                accountNames.add(account.name);
            } else if (account.type.equals("com.facebook.auth.login")) {
                accountNames.add(account.name);
            }
        }
        if (accountNames != null && accountNames.size() > 0) {
            items = accountNames.toArray(new CharSequence[accountNames.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("CVR APP Wants to use below Account Details");

            SharedPreferences pref = context.getSharedPreferences("studionpreference", Context.MODE_PRIVATE);
            int position = pref.getInt("accountcheck", 0);

            // Example: a stored position of 3 with only two accounts falls back to item 0.
            if (position >= 0 && position < accountNames.size()) {
                builder.setSingleChoiceItems(items, position, this);
            } else {
                // stored choice no longer exists, fall back to the first account
                position = 0;
                builder.setSingleChoiceItems(items, position, this);
            }
            // Matches the preselected radio button, so pressing YES at once still has a name to
            // save.
            checkedItem = items[position];
            builder.setPositiveButton("YES", this);
            builder.setNegativeButton("NO", this);
            // Not cancelable, so back and outside taps do not dismiss it; it closes through YES or
            // NO.
            builder.setCancelable(false);
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            Toast.makeText(context, "No Google/Facebook Accounts  with this device", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Caches a row's child views in the row's tag so binding a recycled row needs no lookups.
     */
    class ViewHolder {
        RelativeLayout contentlayout;
        ImageView videoimage;
        ImageView live;
        TextView videotitle;
        TextView videodate;
        ImageView dotsbutton;
    }

    /**
     * The Constants flags are checked in order and only the first one that is set chooses the
     * player. For the YouTube app option nothing happens when the YouTube app is not installed.
     */
    public void PlayYoutube(String videoid) {

        Intent intent;

        if (Constants.CANPLAY_CUSTOMPLAYER) {

            intent = new Intent(context, LiveStreammingActivity.class);
            intent.putExtra("videoid", videoid);
            context.startActivity(intent);
        } else if (Constants.CANPLAY_YOUTUBEPLAYER) {

            if (Utils.isAppInstalled("com.google.android.youtube", context)) {
                intent = YouTubeIntents.createPlayVideoIntent(context, videoid);
                intent.putExtra("1. videoid", videoid);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(intent);

            }
        } else if (Constants.CANPLAY_BROWSER) {
            // The public watch page opens in any app that handles the https link.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoid));
            intent.putExtra("1. videoid", videoid);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            context.startActivity(intent);
        } else {
            // Reached only when all three flags are false.
            Toast.makeText(context, "Please STANDBY, We are facing Technical Difficulties", Toast.LENGTH_SHORT).show();
        }

    }

    public static String urlEncode(String s) {
        try {
            // Encodes as form data in UTF-8, for example "Hi there & more" becomes
            // "Hi+there+%26+more".
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this branch only satisfies the checked exception.
            throw new RuntimeException("URLEncoder.encode() failed for " + s);
        }
    }
}
