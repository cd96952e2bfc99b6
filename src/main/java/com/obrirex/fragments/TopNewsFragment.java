/*
 * Fetches a JSON list of channel videos with a Volley GET request and shows them in a list. If a
 * reply is empty, it falls back to the last non-empty reply stored in shared preferences.
 * newInstance packs the channel id and URL into the arguments, onCreate reads them back and
 * reports the screen to analytics, and onCreateView binds the views. onActivityCreated then starts
 * the download only when a connection is present. The response listener and the refresh button
 * both work through the videosList field, building a new adapter from it, and a failed load leaves
 * the refresh button showing so the user can retry.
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

import com.android.volley.Request.Method;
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

public class TopNewsFragment extends Fragment implements
		View.OnClickListener{
	/*
	 * ListView for FeaturedVideos
	 */
	private ListView featuredlistview;
	/*
	 * Progressbar
	 */
	private ProgressBar featuredprogress;
	/*
	 * Button for Refreshing
	 */
	private Button featuredrefresh;
	/*
	 * Adapter for ListView
	 */
	private VideosFragmentAdapter featuredAdapter;
	/*
	 * Videos parsed from the response
	 */
	private ArrayList<VideosModel> videosList;
	/*
	 * Wrapping framelayout for VideoData Loading.
	 */
	private FrameLayout Lazyprogress;
	/*
	 * TextView For Displaying warning messages.
	 */
	private TextView warningtext;
	/*
	 * Channel id
	 */
	private String channelid;
	/*
	 * Store Url
	 */
	private String videoUrl;
	/*
	 * Google analytics tracker.
	 */
	private Tracker tracker;
	/*
	 * Argument key for the position
	 */
	private static final String ARG_POSITION = "position";

	/**
	 * The channel id and URL go into the arguments bundle with the position, so each instance has
	 * its own and gets them back when the fragment is recreated.
	 */
	public static TopNewsFragment newInstance(String channelytid, String url, int position) {
		TopNewsFragment fragment = new TopNewsFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		b.putString("channelid", channelytid);
		b.putString("url", url);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
	}

	@Override
	public void onDetach () {
		super.onDetach();
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is used without a null check, so the fragment must be created through
		// newInstance or otherwise be given these arguments.
		channelid = getArguments().getString("channelid");
		videoUrl = getArguments().getString("url");
		// Obtain the shared Tracker instance.
	    tracker = StudioNApplication.getTracker();
        // Each creation sends one app-view hit under the TOP_NEWS screen name, marked as the start
        // of a new analytics session.
        tracker.setScreenName("TOP_NEWS");
        tracker.send(new HitBuilders.AppViewBuilder().setNewSession().build());
        tracker.enableAutoActivityTracking(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the root view's layout parameters are not resolved
		// against a container.
		View view = inflater.inflate(R.layout.featuredvideosfragment_layout,
				null);
		featuredlistview = (ListView) view
				.findViewById(R.id.featuredvideoslist);
		featuredprogress = (ProgressBar) view
				.findViewById(R.id.featuredprogress);
		featuredrefresh = (Button) view.findViewById(R.id.featuredrefresh);
		Lazyprogress = (FrameLayout) view
				.findViewById(R.id.featuredlazyprogress);
		warningtext = (TextView) view.findViewById(R.id.waringdisplay);
		// The refresh button is the one view in this layout whose clicks reach this fragment's
		// onClick.
		featuredrefresh.setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// Without a connection no request is sent: the refresh button is shown and the spinner
			// hidden, so the user can retry through onClick.
			if (!Utils.isInternetOn(getActivity())) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(),
							"Please Check Internet Connection and Try Again  ",
							Toast.LENGTH_LONG).show();
				}
				featuredrefresh.setVisibility(View.VISIBLE);
				featuredprogress.setVisibility(View.INVISIBLE);
			} else {
				// With a connection the spinner stays visible until one of the Volley listeners
				// hides it.
				featuredprogress.setVisibility(View.VISIBLE);
				DownloadData(videoUrl);
			}
		} catch (Exception e) {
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
		// Each parsed video is saved under its own key with the count alongside; for three videos
		// the keys are videoinfo0 to videoinfo2 and arraysize is 3. Nothing is written when the
		// list is null or empty.
		if (videosList != null && videosList.size() > 0) {
			for (int i = 0; i < videosList.size(); i++) {
				outState.putSerializable("videoinfo" + i, videosList.get(i));
			}
			outState.putInt("arraysize", videosList.size());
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
	 * Method Invokes VolleyHttpRequest For Downloading the Videos Data from
	 * Channels.
	 * 
	 * @param videoUrl
	 */
	public void DownloadData(String videoUrl) {
		
		// The request has no body; a JSONObject reply goes to the first listener, while network
		// failures, HTTP errors and unparsable bodies go to the error listener.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET,
				videoUrl, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						// A non-empty reply is cached whole under studionchannels before it is
						// parsed, so that a later empty reply can fall back to it.
						if ((response != null) && (response.length() > 0)) {
							if (getActivity() != null) {
								SharedPreferences prefs = getActivity()
										.getSharedPreferences(
												"studionpreference",
												Context.MODE_PRIVATE);
								if (prefs != null) {
									SharedPreferences.Editor edit = prefs
											.edit();
									edit.putString("studionchannels",
											response.toString());
									edit.commit();
								}

							}
							// Parsing happens even when the activity is gone; only building the
							// adapter needs the activity.
							videosList = STUDIONParsingHelper
									.parseYTVideos(response.toString());
							// A reply that parses to no videos shows a toast and the warning text
							// instead of a list.
							if ((videosList != null) && (videosList.size() > 0)) {
								featuredprogress.setVisibility(View.INVISIBLE);
								if (getActivity() != null) {
									// The adapter receives the lazy-loading frame, the channel id
									// and the tag "top" along with the videos.
									featuredAdapter = new VideosFragmentAdapter(
											getActivity(), videosList,
											Lazyprogress,channelid,"top");
									featuredlistview.setAdapter(featuredAdapter);
								}
							} else {
								if (getActivity() != null) {
									Toast.makeText(getActivity(),
											"NO Videos in Channel",
											Toast.LENGTH_SHORT).show();
									warningtext.setVisibility(View.VISIBLE);
								}
							}
						} else {

							// Like the branch above, this one needs the activity.
							if (getActivity() == null) {
								return;
							}
							SharedPreferences prefs = getActivity()
									.getSharedPreferences("studionpreference",
											Context.MODE_PRIVATE);
							// The cached reply from an earlier successful load is read back; when
							// none was stored, the else branch below offers the refresh button.
							String jsonstr = prefs.getString("studionchannels",
									"");
							if (!jsonstr.equalsIgnoreCase("")) {

								// The cached copy is parsed in place of the empty reply; if it
								// yields no videos, the list stays empty and no warning is shown.
								featuredprogress.setVisibility(View.INVISIBLE);
								videosList = STUDIONParsingHelper
										.parseYTVideos(jsonstr);
								if (getActivity() != null) {
									if ((videosList != null)
											&& (videosList.size() > 0)) {
										featuredAdapter = new VideosFragmentAdapter(
												getActivity(), videosList,
												Lazyprogress,channelid,"top");
										featuredlistview
												.setAdapter(featuredAdapter);
									}
								}
							}

							else {
								if (getActivity() != null) {
									Toast.makeText(
											getActivity(),
											"Unable to load data. Please check your internet connection and try again later.",
											Toast.LENGTH_SHORT).show();
								}
								// There is neither a live reply nor a cached one, so the spinner
								// gives way to the refresh button.
								featuredprogress.setVisibility(View.INVISIBLE);
								featuredrefresh.setVisibility(View.VISIBLE);
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Every Volley error takes the same route: a toast while attached, then
						// the refresh button replaces the spinner.
						if (getActivity() != null) {
							Toast.makeText(
									getActivity(),
									"Unable to load data. Please check your internet connection and try again later.",
									Toast.LENGTH_SHORT).show();
						}
						featuredprogress.setVisibility(View.INVISIBLE);
						featuredrefresh.setVisibility(View.VISIBLE);
					}
				});
		// The request goes onto the shared queue from RequestManager and runs later, so
		// DownloadData returns before any listener has run.
		RequestManager.getRequestQueue().add(jsonObjectRequest);
	}

	@Override
	public void onClick(View v) {
		try {
			// There are three cases. With no list yet, the data is downloaded again if online. A
			// non-empty list is shown again through a new adapter, with no network call. An empty
			// list is downloaded again without checking the connection.
			if (v.getId() == R.id.featuredrefresh) {
				if (videosList == null) {
					if (Utils.isInternetOn(getActivity())) {
						DownloadData(videoUrl);
						// The button is hidden right after queuing so it cannot start a second
						// request; the listeners show it again on failure.
						featuredrefresh.setVisibility(View.INVISIBLE);
					} else {
						featuredrefresh.setVisibility(View.VISIBLE);
						Toast.makeText(
								getActivity(),
								"Please Check Your Internet Connection,And Try Again",
								Toast.LENGTH_SHORT).show();
					}
				} else if ((videosList != null) && (videosList.size() > 0)) {

					featuredrefresh.setVisibility(View.INVISIBLE);
					if (getActivity() != null) {
						featuredAdapter = new VideosFragmentAdapter(
								getActivity(), videosList, Lazyprogress,channelid,"top");
						featuredlistview.setAdapter(featuredAdapter);
						featuredAdapter.notifyDataSetChanged();
					}
				} else {
					DownloadData(videoUrl);
					featuredrefresh.setVisibility(View.INVISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
