/*
 * Plays a live channel when the screen's single icon is tapped. onCreate sends a Volley config
 * request, whose three player flags are saved to private preferences and copied into Constants.
 * Only when Utils reports a connection does it also start a loader for the channel list.
 * onLoadFinished keeps the first channel's link, and onClick reads the saved flags, takes the v
 * parameter from that link and opens the custom player, the YouTube app or a browser, in that
 * priority.
 */
package com.obrirex.studion;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.youtube.player.YouTubeIntents;
import com.obrirex.helpers.Constants;
import com.obrirex.helpers.RequestManager;
import com.obrirex.helpers.STUDIONParsingHelper;
import com.obrirex.helpers.Utils;
import com.obrirex.loaders.FetchLoader;
import com.obrirex.loaders.FetchLoader.FetchResponse;
import com.obrirex.model.StudioNCategory;
import com.obrirex.model.StudioNChannels;

import java.util.ArrayList;

import org.json.JSONObject;

public class LiveActivity extends ActionBarActivity implements
		LoaderCallbacks<FetchResponse>, OnClickListener {

	private LoaderManager loaderManager;

	/**
	 * Stays null until onLoadFinished reads a channel, and onClick treats null as no connection.
	 */
	private String livechannellink;

	private String channelytid;

	private ImageView live;
	/**
	 * Written by the config callback and read back in onClick, so flags saved by an earlier run
	 * still apply if this run's config request fails.
	 */
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live);

		live = (ImageView) findViewById(R.id.icon);
		live.setOnClickListener(this);

		loaderManager = getSupportLoaderManager();

		prefs = getSharedPreferences("studionpreference", MODE_PRIVATE);

		String configurl = "http://newsfeed.example/studioN/api/?apiid=studioN&cmd=configs";

		JsonObjectRequest configrequest = new JsonObjectRequest(Method.GET,
				configurl, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						Boolean canplaycustom = STUDIONParsingHelper
								.parseConfigCustomPlayer(response.toString());

						Boolean canplayYoutube = STUDIONParsingHelper
								.parseConfigYoutubePlayer(response.toString());

						Boolean canplaybrowser = STUDIONParsingHelper
								.parseConfigBrowser(response.toString());

						// The flags go under the keys CustomePlayer, YoutubePlayer and Browser,
						// which onClick reads with those exact spellings; commit writes them
						// synchronously before the static copies change.
						SharedPreferences.Editor editor = prefs.edit();

						editor.putBoolean("CustomePlayer", canplaycustom);
						editor.putBoolean("YoutubePlayer", canplayYoutube);
						editor.putBoolean("Browser", canplaybrowser);
						editor.commit();

						// The adapters choose their player from these flags.
						Constants.CANPLAY_CUSTOMPLAYER = canplaycustom;
						Constants.CANPLAY_YOUTUBEPLAYER = canplayYoutube;
						Constants.CANPLAY_BROWSER = canplaybrowser;
						Constants.CONFIG_SUCCESS = true;
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						// A failed config request only logs, so the stored and static flags keep
						// whatever values they already had.
						Log.d("CHANNEL MAIN", "Config error occurred");
					}
				});

		// The queue comes from RequestManager, which StudioNApplication initialises in its
		// onCreate; this request is sent even without a connection, unlike the channel fetch
		// below.
		RequestManager.getRequestQueue().add(configrequest);

		if (Utils.isInternetOn(this)) {
			// With id 1 onCreateLoader runs the first time; a later initLoader with the same id
			// reuses the existing loader.
			loaderManager.initLoader(1, null, this);
		} else {
			Toast.makeText(
					this,
					"Please Check Internet Connection and Try Again.",
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public Loader<FetchResponse> onCreateLoader(int id, Bundle args) {

		FetchLoader loader = new FetchLoader(this,
				"http://newsfeed.example/studioN/api/?apiid=studioN&cmd=channel");
		// forceLoad starts loading the URL right away.
		loader.forceLoad();
		return loader;

	}

	@Override
	public void onLoadFinished(Loader<FetchResponse> loader, FetchResponse data) {

		// Only an HTTP 200 with a non-empty body is parsed; any other response is dropped without
		// a message, leaving livechannellink null.
		if (data != null && data.getResponseCode() == 200
				&& data.getResponse() != null && data.getResponse().length() > 0) {

			ArrayList<StudioNCategory> categories = STUDIONParsingHelper
					.getChannel(data.getResponse());

			// The first channel of the first category is taken as the live channel. The YouTube
			// id is read only when the second category holds at least two channels.
			if (categories != null && categories.size() > 0) {
				StudioNChannels livechannel = categories.get(0)
						.getCategoryChannels().get(0);

				livechannellink = livechannel.getchannelLink();
				if (categories.size() > 1 && categories.get(1).getCategoryChannels().size() > 1) {
					channelytid = categories.get(1).getCategoryChannels().get(1)
							.getChannelYTID();
				}
			} else {
				Toast.makeText(this,
						"Please Check Internet Connection and Try Again..",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<FetchResponse> loader) {

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.icon:
			if (livechannellink != null) {

				Boolean customplayer = prefs
						.getBoolean("CustomePlayer", false);

				Boolean youtubeplayer = prefs.getBoolean("YoutubePlayer",
						false);
				
				Boolean browser = prefs.getBoolean("Browser",
						false);
				Uri uri = Uri.parse(livechannellink);

				// For a link whose query string is v=abc123, videoid becomes abc123; with no v
				// parameter it is null.
				String videoid = uri.getQueryParameter("v");
				
				System.out.println("customplayer : "+customplayer+" yotubeplayer : "+youtubeplayer+" browser : "+browser);

				// The first true flag decides, in the order custom player, YouTube app, browser;
				// with all three false, as on a first run before any config arrives, the
				// difficulties message shows.
				if (customplayer) {
					Intent intent = new Intent(LiveActivity.this,
							LiveStreammingActivity.class);
					intent.putExtra("videoid", videoid);
					startActivity(intent);

				} else if (youtubeplayer) {
					// If the YouTube app is missing, nothing starts and the browser flag is not
					// tried.
					if (Utils.isAppInstalled("com.google.android.youtube",
							LiveActivity.this)) {
						Intent intent = YouTubeIntents
								.createPlayVideoIntent(LiveActivity.this,
										videoid);
						// setFlags replaces any flags the intent already carried; NO_HISTORY keeps
						// the player off the back stack once the user leaves it.
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(intent);
					}
				} else if (browser) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://www.youtube.com/watch?v=" + videoid));
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(intent);

				} else {
					Toast.makeText(LiveActivity.this,
							"Please StandBy we are Having some technical Difficulties",
							Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(LiveActivity.this,
						"Please Check Internet Connection and Try Again...",
						Toast.LENGTH_SHORT).show();
			}

			break;
		default:
			break;
		}

	}
}
