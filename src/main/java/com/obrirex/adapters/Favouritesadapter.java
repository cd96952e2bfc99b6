/*
 * Shows favourite videos as rows with title, publish time and thumbnail, loads more rows page by
 * page, plays a video on tap, and offers removal or sharing from a popup menu. Paging is driven by
 * getView: binding the last row cuts up to 20 ids off the front of videoids and starts loader 10.
 * Its onLoadFinished then parses the reply, appends to the shared list and clears isloading.
 * Removal runs SaveFavouriteVideosAsyncTask, which posts the id and drops the row only after a
 * "200" status comes back.
 */
package com.obrirex.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.youtube.player.YouTubeIntents;
import com.squareup.picasso.Picasso;
import com.obrirex.helpers.Constants;
import com.obrirex.helpers.STUDIONParsingHelper;
import com.obrirex.helpers.Utils;
import com.obrirex.loaders.FetchLoader;
import com.obrirex.model.VideosModel;
import com.obrirex.studion.LiveStreammingActivity;
import com.obrirex.studion.R;
import com.obrirex.studion.StudioNApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class Favouritesadapter extends BaseAdapter implements
		LoaderManager.LoaderCallbacks<FetchLoader.FetchResponse> {
	private Tracker tracker;
	private FragmentActivity mContext;
	/**
	 * Replaced in the constructor by the caller's list, so rows appended after paging and rows
	 * removed after deletion change that same list.
	 */
	private ArrayList<VideosModel> videos = new ArrayList<VideosModel>();

	private String pubid;
	private ArrayList<String> mListPublishPermission;
	SharedPreferences prefs;
	private VideosModel info;
	private ProgressDialog progressDialog;
	/**
	 * Position of the row picked for removal; SaveFavouriteVideosAsyncTask reads it while being
	 * constructed.
	 */
	int index = 0;
	private String videosurl;
	String xmlString;
	private ArrayList<VideosModel> list;
	private String tabname;
	int Endindex;
	public static LoaderManager loadmanager;
	/**
	 * True while loader 10 is running; it stops getView from starting a second page request in the
	 * meantime.
	 */
	boolean isloading = false;
	/**
	 * Cleared once the final batch of ids is requested or videoids is empty, after which reaching
	 * the last row loads nothing more.
	 */
	boolean hasmoredata = true;
	public static int maxperrequest = 10;
	/**
	 * Comma-separated video ids still to be requested; getView trims each requested batch off the
	 * front.
	 */
	public String videoids;
	FrameLayout lpbar;
	/**
	 * Keeps the caller's list itself rather than a copy; the clear call only empties the field's
	 * default list before it is replaced.
	 */
	public Favouritesadapter(FragmentActivity c,
			ArrayList<VideosModel> videos, String tabname,FrameLayout lpbar,String videoids) {
		this.mContext = c;
		this.videos.clear();
		this.videos = videos;
		this.inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.tabname = tabname;
		this.lpbar=lpbar;
		this.videoids=videoids;

		this.jhelper = new STUDIONParsingHelper();
		this.mListPublishPermission = new ArrayList<String>();
		this.mListPublishPermission.add("publish_actions");

	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	int startindex;

	STUDIONParsingHelper jhelper;

	private LayoutInflater inflater = null;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		VideoHolder holder = null;
		// Paging starts only when the last row is bound, no request is running and ids may remain.
		if (position == getCount() - 1 && hasmoredata && !isloading) {

			loadmanager = mContext.getSupportLoaderManager();


				if(videoids.length()>0) {

					// Counts commas until the 20th, which closes a batch of 20 ids; with 25 ids
					// the first pass sends ids 1 to 20 and leaves 5, and the next pass finds 4
					// commas and sends those 5.
					int indexcount=0;
					int index=videoids.indexOf(",");
					while(index>=0) {
						indexcount++;
						if (indexcount != 20) {
							index = videoids.indexOf(",",index+1);
						} else {
							// Everything before the 20th comma is this batch; the text after that
							// comma waits for a later page.
							String pagevideos=videoids.substring(0,index);
							videoids=videoids.substring(index+1);
							videosurl = getUrl(pagevideos);

							if (Utils.isInternetOn(mContext)) {
							loadmanager = mContext.getSupportLoaderManager();
							Bundle b = new Bundle();
							b.putString("url", videosurl);
							isloading = true;
							// Loader 10 is destroyed in onLoadFinished, so each initLoader here
							// builds a new loader for the new URL instead of handing back the
							// previous result.
							loadmanager.initLoader(10, b, this);

								}
							break;
						}
					}
					// Fewer than 20 commas means at most 20 ids remain, so all go in one last
					// request; exactly 20 ids have 19 commas and land here. When offline, nothing
					// changes and the check repeats the next time the last row is bound.
					if(indexcount<20){
						videosurl = getUrl(videoids);

						if (Utils.isInternetOn(mContext)) {

							loadmanager = mContext.getSupportLoaderManager();
							Bundle b = new Bundle();
							b.putString("url", videosurl);
							hasmoredata=false;
							isloading = true;
							loadmanager.initLoader(10, b, this);

						}
					}

				}
				else{
					// An empty id string means there is nothing left to page in.
					hasmoredata=false;
				}


		}

		// Inflates and sets up a row only when no recycled view is passed; otherwise the holder
		// stored in the tag gives the child views without new lookups.
		if (convertView == null) {
			rowView = inflater.inflate(R.layout.video_grid_item, parent, false);
			holder = new VideoHolder();
			holder.contentlayout = (RelativeLayout) rowView
					.findViewById(R.id.favchildlayout);
			holder.imgView = (ImageView) rowView.findViewById(R.id.videoImg);
			holder.titleTv = (TextView) rowView
					.findViewById(R.id.videoTitleId);
			holder.titleTv.setTypeface(Typeface.createFromAsset(
					mContext.getAssets(), "Roboto-Condensed.ttf"));
			holder.timeTv = (TextView) rowView
					.findViewById(R.id.videoPublisTimeId);
			holder.timeTv.setTypeface(Typeface.createFromAsset(mContext
					.getAssets(), "Roboto-Condensed.ttf"));
			holder.dotsbutton = (ImageView) rowView
					.findViewById(R.id.dotsbutton);
			rowView.setTag(holder);
		} else {
			holder = (VideoHolder) rowView.getTag();
		}

		// Overwritten for every bound row; the listeners below re-read videos.get(position)
		// instead of using this field.
		info = videos.get(position);

		if (info != null) {

			holder.titleTv.setText(info.getTitle());
			holder.timeTv.setText(info.getPublishedAt());

			// Prefers the high-quality thumbnail and falls back to the medium one, with the logo
			// drawable shown while the image loads.
			if (info.getHighurl() != null) {

				Picasso.with(mContext).load(info.getHighurl()).fit()
						.placeholder(R.drawable.actionbarlogo).into(holder.imgView);
			} else if (info.getMediumurl() != null) {

				Picasso.with(mContext).load(info.getMediumurl()).fit()
						.placeholder(R.drawable.actionbarlogo).into(holder.imgView);
			}

		}

		final VideoHolder rowHolder = holder;
		// Plays only when online and the row has a non-empty video id, after sending an analytics
		// screen view named with the watch URL.
		rowView.findViewById(R.id.favchildlayout)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						try {
							if (Utils.isInternetOn(mContext)) {
							if (videos != null) {

								VideosModel info = videos.get(position);
								if (info != null && info.getVideoId() != null
										&& !info.getVideoId().equals("")) {

									tracker = StudioNApplication.getTracker();
									tracker.setScreenName("NEWSSCREEN"
											+ "https://www.youtube.com/watch?v="
											+ info.getVideoId());
									tracker.send(new HitBuilders.AppViewBuilder()
											.setNewSession().build());
									tracker.enableAutoActivityTracking(true);

									PlayYoutube(info.getVideoId());
								}
							}
							}else {
								Toast.makeText(mContext, "Please Check Internet Connection,And Try Again", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

		rowHolder.dotsbutton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Read at touch time, so the menu acts on whichever video sits at this position
				// then.
				final VideosModel info = videos.get(position);

				PopupMenu popupMenu = new PopupMenu(mContext,
						rowHolder.dotsbutton);
				popupMenu.getMenuInflater().inflate(R.menu.favouritemenu,
						popupMenu.getMenu());
				popupMenu
						.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								// Each menu choice checks connectivity first and shows a toast
								// when offline.
								if (item.getItemId() == R.id.unfavourities) {
									if (Utils.isInternetOn(mContext)) {
										prefs = mContext.getSharedPreferences(
												"studionpreference",
												Context.MODE_PRIVATE);
										String userName = prefs.getString(
												"username", "");
										// Must be set before the task is built, because the task's
										// removed field reads videos.get(index) during
										// construction.
										index = position;
										// Sends channel id "1" with the user's stored name to the
										// delete command; the video id goes as the execute
										// argument.
										SaveFavouriteVideosAsyncTask saveFavouriteVideosAsyncTask = new SaveFavouriteVideosAsyncTask(
												mContext, userName, "1",
												"https://api.example/studioN/api/?apiid=studioN&cmd=favourite_videos_delete",
												Favouritesadapter.this);
										saveFavouriteVideosAsyncTask
												.execute(info.getVideoId());
									} else {
										Toast.makeText(mContext,
												"Please Check Internet Connection",
												Toast.LENGTH_SHORT).show();
									}

								} else if (item.getItemId() == R.id.facebook) {
									if (Utils.isInternetOn(mContext)) {
										String fblink = "http://www.youtube.com/watch?v="
												+ info.getVideoId();
										// Opens the web share page in whatever app handles
										// ACTION_VIEW for that URL.
										String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u="
												+ fblink;

										Intent intent = new Intent(
												Intent.ACTION_VIEW,
												Uri.parse(sharerUrl));
										mContext.startActivity(intent);
									} else {
										Toast.makeText(mContext,
												"Please Check Internet Connection",
												Toast.LENGTH_SHORT).show();
									}

								} else if (item.getItemId() == R.id.twitter) {
									if (Utils.isInternetOn(mContext)) {
										try {

											if (info != null
													&& info.getVideoId() != null
													&& !info.getVideoId()
															.equals("")) {
												String link = "http://www.youtube.com/watch?v="
														+ info.getVideoId();

												// Title and link are URL-encoded so spaces or & in
												// the title cannot break the query string.
												String tweetUrl = String
														.format("https://twitter.com/intent/tweet?text=%s&url=%s",
																urlEncode(info
																		.getTitle()),
																urlEncode(link));
												Intent intent = new Intent(
														Intent.ACTION_VIEW,
														Uri.parse(tweetUrl));

												// Narrow down to official
												// Twitter app, if available:
												List<ResolveInfo> matches = mContext
														.getPackageManager()
														.queryIntentActivities(
																intent, 0);
												// If several handlers come from com.twitter
												// packages, the last one listed is the one chosen.
												for (ResolveInfo myinfo : matches) {
													if (myinfo.activityInfo.packageName
															.toLowerCase()
															.startsWith(
																	"com.twitter")) {
														intent.setPackage(myinfo.activityInfo.packageName);
													}
												}

												mContext.startActivity(intent);
											}
										} catch (Exception e) {
											// Any failure, including no activity able to handle
											// the intent, ends here with a toast.
											if (mContext != null) {
												Toast.makeText(
														mContext,
														"Unable to Share on Twitter ",
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									} else {
										Toast.makeText(mContext,
												"Please Check Internet Connection",
												Toast.LENGTH_SHORT).show();
									}

								} else if (item.getItemId() == R.id.plus) {

									if (Utils.isInternetOn(mContext)) {
										if (info != null
												&& info.getVideoId() != null
												&& !info.getVideoId().equals(
														"")) {

											String link = "http://www.youtube.com/watch?v="
													+ info.getVideoId();
											// The share goes only to the Google+ app package;
											// without that app a toast asks the user to install
											// it.
											if (link != null
													&& Utils.isAppInstalled(
															"com.google.android.apps.plus",
															mContext)) {
												try {

													Intent shareIntent = ShareCompat.IntentBuilder
															.from(mContext)
															.setType("video")
															.setSubject(
																	info.getTitle())
															.setText(link)
															.getIntent()
															.setPackage(
																	"com.google.android.apps.plus");
													mContext.startActivity(shareIntent);

												} catch (Exception e) {
													e.printStackTrace();
												}

											} else {
												Toast.makeText(
														mContext,
														"Please Install Google plus app to Share Content",
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									} else {
										Toast.makeText(mContext,
												"Please Check Internet Connection",
												Toast.LENGTH_SHORT).show();
									}

								}
								// Returning true marks every menu click as handled, including ids
								// not matched above.
								return true;
							}
						});

				popupMenu.show();

				// Returning false leaves the touch event unconsumed, so other handling of it still
				// runs.
				return false;
			}
		});

		return rowView;
	}

	@Override
	public Loader<FetchLoader.FetchResponse> onCreateLoader(int id, Bundle args) {
		Loader<FetchLoader.FetchResponse> loader = null;
		if (args != null && args.getString("url") != null) {
			String pageurl = args.getString("url");
			loader = new FetchLoader(mContext, pageurl);
			loader.forceLoad();
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<FetchLoader.FetchResponse> loader,
							   FetchLoader.FetchResponse data) {
		ArrayList<VideosModel> videoslist;
		// An empty response adds nothing, but the loader is still destroyed and isloading cleared
		// so the next last-row bind can request the next batch.
		if (data.getResponse() != null
				&& data.getResponse().length() > 0) {
			videoslist = STUDIONParsingHelper.parseYTVideos(data
					.getResponse());

			videos.addAll(videoslist);

			notifyDataSetChanged();
		}
		loadmanager.destroyLoader(10);
		isloading = false;

	}

	@Override
	public void onLoaderReset(Loader<FetchLoader.FetchResponse> loader) {
	}

	/**
	 * Builds a YouTube Data API v3 videos request for the snippet and id parts of comma-separated
	 * ids such as "a,b,c".
	 */
	public String getUrl(String ids) {

		return "https://www.googleapis.com/youtube/v3/videos?part=snippet,id&id="
				+ids
				+ "&key=YOUR_API_KEY";

	}
	
	/**
	 * Checks the playback flags in order and uses the first one set: the in-app player activity,
	 * the YouTube app, or the browser. When the YouTube-app branch is taken but the app is absent,
	 * nothing opens.
	 */
	public void PlayYoutube(String videoid) {

		Intent intent;
		if (Constants.CANPLAY_CUSTOMPLAYER) {
			intent = new Intent(mContext, LiveStreammingActivity.class);
			intent.putExtra("Pubid", pubid);
			intent.putExtra("videoid", videoid);
			mContext.startActivity(intent);
		} else if (Constants.CANPLAY_YOUTUBEPLAYER) {
			if (Utils.isAppInstalled("com.google.android.youtube", mContext)) {
				intent = YouTubeIntents.createPlayVideoIntent(mContext,
						videoid);
				// FLAG_ACTIVITY_NO_HISTORY keeps the player out of the back stack once the user
				// leaves it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				mContext.startActivity(intent);
			}
		} else if (Constants.CANPLAY_BROWSER) {
			intent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://www.youtube.com/watch?v=" + videoid));
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			mContext.startActivity(intent);

		} else {
			Toast.makeText(
					mContext,
					"Please STANDBY, We are facing Technical Difficulties",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	static class VideoHolder {
		TextView titleTv;
		TextView timeTv;
		ImageView imgView;
		ImageView dotsbutton;
		RelativeLayout contentlayout;

	}

	/**
	 * Posts the removal in the background behind a spinner; doInBackground writes status and
	 * message, and onPostExecute reads them on the main thread.
	 */
	public class SaveFavouriteVideosAsyncTask extends
			AsyncTask<String, Void, String> {
		private static final String TAG = "SaveFavouriteVideosAsyncTask";
		Context context;
		private String username;
		private String channelId;
		private ProgressDialog progressDialog;
		private String url;
		Favouritesadapter vAdapter;
		String status, message="";
		// The row to remove, taken when the task is made, so a later removal cannot change it.
		private final VideosModel removed = videos.get(index);

		public SaveFavouriteVideosAsyncTask(Context context, String username,
											String channelId, String url, Favouritesadapter vadapter) {
			this.context = context;
			this.username = username;
			this.channelId = channelId;
			this.progressDialog = new ProgressDialog(context);
			this.url = url;
			this.vAdapter = vadapter;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog
					.setMessage("Removing from  Favourites.Please wait...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();

		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			// status stays null unless the HTTP code was 200 and the body had a status field, so
			// any other outcome shows the failure toast with whatever message was read.
			if (status != null && status.equals("200")) {
				// Removes by element equality, so the stored row is found even if its position
				// changed while the request ran.
				videos.remove(removed);
				vAdapter.notifyDataSetChanged();
				Toast.makeText(context, "Video Added/Deleted ",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context,
						"Unable to Add/Delete to Favourite videos "+message, Toast.LENGTH_SHORT)
						.show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... videoIds) {
			BufferedReader in = null;
			String responseJsonString = null;
			try {
				HttpClient client = StudioNApplication.getHttpClient();
				// The body is a JSON object with username, channelid and videoid, the last taken
				// from the first execute argument.
				JSONObject json = new JSONObject();
				HttpPost post = new HttpPost(url);
				json.put("username", username);
				json.put("channelid", channelId);
				json.put("videoid", videoIds[0]);
				StringEntity se = new StringEntity(json.toString());
				se.setContentType(new BasicHeader("Content-Type",
						"application/json"));
				post.setEntity(se);
				HttpResponse response = client.execute(post);

				/* Checking response */
				if (response != null) {
					in = new BufferedReader(new InputStreamReader(response
							.getEntity().getContent()));
					StringBuffer sb = new StringBuffer("");
					String line = "";
					// Each line gets the platform line separator back, since readLine strips it.
					String NL = System.getProperty("line.separator");
					try {
						while ((line = in.readLine()) != null) {
							sb.append(line + NL);
						}

					} catch (IOException e) {
						e.printStackTrace();
					}

					responseJsonString = sb.toString();

					int statusCode = response.getStatusLine().getStatusCode();
					// Only a 200 reply is parsed; a body that is not JSON or lacks status or
					// message throws and is caught below.
					if (statusCode == 200) {
						JSONObject responseObject = new JSONObject(
								responseJsonString);
						status = responseObject.getString("status");
						message=responseObject.getString("message");
					}
				}

			} catch (Exception e) {
				// whatever was read so far is returned; the reader is closed below
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
			// Null when no response was read; onPostExecute ignores this value and goes by status.
			return responseJsonString;
		}
	}

	/**
	 * Encodes as form data in UTF-8, so "a b&c" becomes "a+b%26c"; Java always supports UTF-8, so
	 * the catch is not expected to run.
	 */
	public static String urlEncode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("URLEncoder.encode() failed for " + s);
		}
	}

}
