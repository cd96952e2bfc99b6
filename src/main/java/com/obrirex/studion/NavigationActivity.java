/*
 * Hosts the app's main screen, which has a sliding-pane drawer list, a content area that swaps
 * fragments when drawer rows are tapped, a banner ad, an analytics session and push registration.
 * onCreate fills mMenuItems with the drawer rows, hands them to MenuAdapter and opens the News row
 * through loadFragment. Later taps go through onItemClick to loadFragment, which reuses a fragment
 * found by its "frag" plus id tag or else replaces the content with a new one. selectedindex is
 * shared between the click handler and the adapter, and holds the fragment id of the chosen row so
 * getView can tint it. Push registration checks Play Services and reads a cached id tied to the
 * app version; if none is valid, it registers on a background thread and posts the id to the
 * server.
 */
package com.obrirex.studion;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SlidingPaneLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.plus.Plus;
import com.obrirex.fragments.AboutStudioNFragment;
import com.obrirex.fragments.NotificationFragment;
import com.obrirex.fragments.SocialFragment;
import com.obrirex.fragments.TalktousFragment;
import com.obrirex.fragments.YoutubePagerFragment;
import com.obrirex.helpers.Constants;
import com.obrirex.helpers.NetworkUtils;
import com.obrirex.helpers.TypefaceUtils;
import com.obrirex.helpers.Utils;
import com.obrirex.loaders.FetchLoader;
import com.obrirex.model.DrawerMenuItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for drawer row clicks, the toolbar icon, Google API client callbacks
 * and the channel loader, so each callback below is wired by passing this.
 */
public class NavigationActivity extends ActionBarActivity implements AdapterView.OnItemClickListener, View.OnClickListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		LoaderManager.LoaderCallbacks<FetchLoader.FetchResponse> {
	private static final String TAG = "NavigationClass";
	private Toolbar mtoolbar;
	private SlidingPaneLayout slidingPaneLayout;
	/**
	 * Holds the fragment id of the selected drawer row (for example 4 for News), not its list
	 * position; MenuAdapter compares each row's fragment id against it.
	 */
	private int selectedindex;
	private ImageView drawericon;
	private ListView hmtvmenu;
	private MenuAdapter adapter;
	private ViewPager pager;
	private Typeface mTfMedium;
	private LoaderManager loadermanager;
	private JSONObject json;
	private BufferedReader in;
	private LayoutInflater inflater;
	private ImageView imgProfilePic;
	private TextView txtName;
	private TextView txtEmail;
	private int type;

	/**
	 * Ids 0 to 2 mark the non-clickable header, section and space rows. The higher ids name
	 * content screens, and loadFragment uses each one both as a switch case and as the suffix of
	 * the fragment's tag.
	 */
	public static final int HEADER = 0;
	public static final int MENUSECTION = 1;
	public static final int MENUSPACE = 2;
	public static final int HOMEFRAGMENT = 3;
	public static final int NEWSFRAGMENT = 4;
	public static final int NOTIFICATIONFRAGMENT = 5;
	public static final int TALKTOUSFRAGMENT = 6;
	public static final int ABOUTSTUDIONFRAGMENT = 7;
	public static final int LOGOUTFRAGMENT = 8;
	public static final int settings = 9;
	public static final int FACEBOOKFRAGMENT = 9;
	public static final int GOOGLEPLUSFRAGMENT = 10;
	public static final int TWITTERFRAGMENT = 11;

	// -google button
	private GoogleApiClient mGoogleApiClient;
	// Profile pic image size in pixels
	private static final int PROFILE_PIC_SIZE = 400;

	private Typeface typeface;
	private String channelytid;

	private GoogleCloudMessaging gcm;
	private String regid;
	private String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Request code passed with the Play Services error dialog in checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	private RelativeLayout adslayout;
	private AdView adView;
	private TextView title;
	private Tracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		typeface = Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");
		mtoolbar = (Toolbar) findViewById(R.id.toolbar);
		if (mtoolbar != null) {
			setSupportActionBar(mtoolbar);

		}

		// Kept in a field so the channel loader can be started below; that start happens only when
		// a network connection exists, so offline launches never create loader 1.
		loadermanager = getSupportLoaderManager();

		// Create a customized ActionBar
		View customView = getLayoutInflater().inflate(R.layout.toolbar_view, null);
		drawericon = (ImageView) customView.findViewById(R.id.drawerimageview);
		title = (TextView) customView.findViewById(R.id.screentitle);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(customView);

		drawericon.setOnClickListener(this);
		mTfMedium = TypefaceUtils.getRobotoMedium(getApplicationContext());
		// Must run before the adapter is built and before index 2 is read below, since both read
		// mMenuItems.
		setupMenuItems();
		slidingPaneLayout = (SlidingPaneLayout) findViewById(R.id.studionslidingpane);
		hmtvmenu = (ListView) findViewById(R.id.hmtvmenu);
		adapter = new MenuAdapter(this);
		hmtvmenu.setAdapter(adapter);
		hmtvmenu.setOnItemClickListener(this);
		if (NetworkUtils.isConnected(this)) {
			loadermanager.initLoader(1, null, this);
		}
		// Index 2 is the News row, because the header and a space sit at 0 and 1. The screen
		// therefore opens on News with selectedindex 4 and that row checked.
		selectedindex = mMenuItems.get(2).getFragment();
		hmtvmenu.setItemChecked(2, true);
		loadFragment(mMenuItems.get(2).getFragment(), 2);

		adslayout = (RelativeLayout) findViewById(R.id.mainadsframe);
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.loadAd(new AdRequest.Builder().build());
		adslayout.addView(adView);

		// Starts a new analytics session under this screen name and turns on automatic activity
		// tracking.
		tracker = StudioNApplication.getTracker();
		tracker.setScreenName("NewsMainScreen");
		tracker.send(new HitBuilders.AppViewBuilder().setNewSession().build());
		tracker.enableAutoActivityTracking(true);

		// Registration runs only when Play Services are usable. An empty regid means nothing valid
		// is cached for this app version, which triggers a fresh registration against the push
		// URL.
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(this);
			regid = getRegistrationId(this);

			if (regid.isEmpty()) {
				registerInBackground("android", Constants.pushUrl);
			}
		}
		else {
			Log.i("GCM", "No valid Google Play Services APK found.");
		}
	}

	/**
	 * Resumes the banner, pairing with onPause, which pauses it while the activity is in the
	 * background.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
	}

	/**
	 * Clearing the menu each time it is prepared leaves the toolbar with no options items.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Only the drawer icon in the custom toolbar is wired here; it opens the pane when closed and
	 * closes it when open.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.drawerimageview:
			if (slidingPaneLayout != null) {
				if (slidingPaneLayout.isOpen()) {
					slidingPaneLayout.closePane();
				} else {
					slidingPaneLayout.openPane();
				}
			}
			break;
		}
	}

	/**
	 * Rebuilds the drawer rows in display order: 0 header, 1 space, 2 to 6 News, Notification Hub,
	 * Talk To Us, About StudioN and Logout, 7 section, 8 to 10 Facebook, Twitter and Google Plus,
	 * 11 space. The third argument is the fragment id that onItemClick passes to loadFragment, and
	 * onCreate relies on News staying at position 2.
	 */
	private void setupMenuItems() {
		mMenuItems.clear();

		mMenuItems.add(new DrawerMenuItem("HEADER", DrawerMenuItem.HEADER, HEADER));
		mMenuItems.add(new DrawerMenuItem("MENUSPACE", DrawerMenuItem.MENUSPACE, MENUSPACE));
		mMenuItems.add(new DrawerMenuItem("News", DrawerMenuItem.MENUITEM, NEWSFRAGMENT, R.drawable.ic_live_tv_black_24dp));

		mMenuItems.add(new DrawerMenuItem("Notification Hub", DrawerMenuItem.MENUITEM, NOTIFICATIONFRAGMENT,
				R.drawable.ic_notifications_none_black_24dp));

		mMenuItems.add(new DrawerMenuItem("Talk To Us", DrawerMenuItem.MENUITEM, TALKTOUSFRAGMENT,
				R.drawable.ic_chat_bubble_outline_black_24dp));
		mMenuItems.add(new DrawerMenuItem("About StudioN", DrawerMenuItem.MENUITEM, ABOUTSTUDIONFRAGMENT,
				R.drawable.ic_info_outline_black_24dp));

		mMenuItems.add(new DrawerMenuItem("Logout", DrawerMenuItem.MENUITEM, LOGOUTFRAGMENT,
				R.drawable.ic_exit_to_app_black_24dp));

		mMenuItems.add(new DrawerMenuItem("MENUSECTION", DrawerMenuItem.MENUSECTION, MENUSECTION));
		mMenuItems.add(new DrawerMenuItem("Facebook", DrawerMenuItem.MENUITEM, FACEBOOKFRAGMENT, R.drawable.fb));
		mMenuItems.add(new DrawerMenuItem("Twitter", DrawerMenuItem.MENUITEM, TWITTERFRAGMENT, R.drawable.twitter));
		mMenuItems.add(new DrawerMenuItem("Google Plus", DrawerMenuItem.MENUITEM, GOOGLEPLUSFRAGMENT, R.drawable.plus));
		mMenuItems.add(new DrawerMenuItem("MENUSPACE", DrawerMenuItem.MENUSPACE, MENUSPACE));
	}

	/**
	 * Drawer list adapter that reads straight from mMenuItems. getItem returns null and getItemId
	 * returns 0, so rows are reached only by position.
	 */
	public class MenuAdapter extends BaseAdapter {

		/**
		 * Sets the activity's shared inflater field, which getView uses for every row.
		 */
		public MenuAdapter(Context context) {
			inflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			return mMenuItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			// Four layouts, header, section, space and menu item, matching the values 0 to 3 from
			// getItemViewType.
			return 4;
		}

		@Override
		public int getItemViewType(int position) {
			// This maps the row types onto view types 0 to 3. Any unknown type falls back to 2, the
			// space layout.
			switch (mMenuItems.get(position).getType()) {
			case DrawerMenuItem.HEADER:
				return 0;
			case DrawerMenuItem.MENUSECTION:
				return 1;
			case DrawerMenuItem.MENUSPACE:
				return 2;
			case DrawerMenuItem.MENUITEM:
				return 3;
			}
			return 2;

		}

		@Override
		public boolean isEnabled(int position) {
			int rowtype = mMenuItems.get(position).getType();
			// Only menu item rows take clicks. The header, section and space rows are never passed
			// to onItemClick.
			return !(rowtype == DrawerMenuItem.HEADER || rowtype == DrawerMenuItem.MENUSECTION
					|| rowtype == DrawerMenuItem.MENUSPACE);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = null;
			if (mMenuItems.get(position).getType() == DrawerMenuItem.HEADER) {
				v = inflater.inflate(R.layout.menuheader_layout, parent, false);
				imgProfilePic = (ImageView) findViewById(R.id.imgProfilePic);
				txtName = (TextView) findViewById(R.id.txtName);

			} else if (mMenuItems.get(position).getType() == DrawerMenuItem.MENUSECTION) {
				v = inflater.inflate(R.layout.menusection_layout, parent, false);

			} else if (mMenuItems.get(position).getType() == DrawerMenuItem.MENUSPACE) {
				v = inflater.inflate(R.layout.menuspace_layout, parent, false);

			} else {
				v = inflater.inflate(R.layout.menuitem_layout, parent, false);
				if (mMenuItems.get(position).getFragment() == selectedindex) {
					int selectedcolor = Color.parseColor("#b71c1c");
					TextView title = (TextView) v.findViewById(R.id.menuitemtitle);
					title.setText(mMenuItems.get(position).getTitle());
					title.setTypeface(mTfMedium);
					title.setTextColor(selectedcolor);
					ImageView menuitemicon = (ImageView) v.findViewById(R.id.menuitemicon);
					menuitemicon.setImageResource(mMenuItems.get(position).getIcon());
					menuitemicon.setColorFilter(selectedcolor);
				} else {
					TextView title = (TextView) v.findViewById(R.id.menuitemtitle);
					title.setText(mMenuItems.get(position).getTitle());
					title.setTypeface(mTfMedium);
					title.setTextColor(Color.parseColor("#737373"));
					ImageView menuitemicon = (ImageView) v.findViewById(R.id.menuitemicon);
					menuitemicon.setImageResource(mMenuItems.get(position).getIcon());
					menuitemicon.setColorFilter(Color.parseColor("#737373"));
				}
			}
			return v;
		}

	}

	/**
	 * Shows the screen for a fragment id and uses position only to read the row title. If a
	 * fragment tagged "frag" plus the id already exists, only the toolbar title changes and no
	 * transaction runs. Otherwise the id picks a new fragment that replaces newscontent with a
	 * fade, and the title is restyled. For Logout (8) nothing is replaced: an exit dialog is shown
	 * and an empty transaction is committed. The pane is closed in every case.
	 */
	private void loadFragment(int fragment, final int position) {

		final Fragment frag = getSupportFragmentManager().findFragmentByTag("frag" + fragment);
		if (frag == null) {
			final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

			ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
			// -Change title TextView here:
			switch (fragment) {
			case NEWSFRAGMENT:
				title.setText(mMenuItems.get(position).getTitle());

				ft.replace(R.id.newscontent, YoutubePagerFragment.newInstance(), "frag" + fragment);
				title.setTypeface(typeface);
				title.setTextColor(Color.parseColor("#3f3f3f"));
				title.setTextSize(16);
				break;

			case NOTIFICATIONFRAGMENT:
				title.setText(mMenuItems.get(position).getTitle());
				ft.replace(R.id.newscontent, new NotificationFragment(this, getSupportLoaderManager()), "frag"
						+ fragment);
				title.setTypeface(typeface);
				title.setTextColor(Color.parseColor("#3f3f3f"));
				title.setTextSize(16);
				break;

			case TALKTOUSFRAGMENT:
				title.setText(mMenuItems.get(position).getTitle());
				ft.replace(R.id.newscontent, TalktousFragment.newInstance(), "frag" + fragment);
				title.setTypeface(typeface);
				title.setTextColor(Color.parseColor("#3f3f3f"));
				title.setTextSize(16);
				break;
			case ABOUTSTUDIONFRAGMENT:
				title.setText(mMenuItems.get(position).getTitle());
				ft.replace(R.id.newscontent, AboutStudioNFragment.newInstance(), "frag" + fragment);
				title.setTypeface(typeface);
				title.setTextColor(Color.parseColor("#3f3f3f"));
				title.setTextSize(16);
				break;

			case LOGOUTFRAGMENT:
				// Exit finishes the activity and ends the process; Cancel only dismisses the
				// dialog and leaves the current screen in place.
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
				alt_bld.setMessage("Sure? You can't access Favorites if you aren't logged in.");
				alt_bld.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Action for 'Exit' Button

						NavigationActivity.this.finish();
						System.exit(0);

					}
				});

				alt_bld.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

				alt_bld.show();

				break;


			// The three social rows all use SocialFragment and differ only in the page address
			// handed to it; their separate tags keep their instances apart.
			case FACEBOOKFRAGMENT:
				title.setText(mMenuItems.get(position).getTitle());
				ft.replace(R.id.newscontent, SocialFragment.newInstance(this, "https://www.facebook.com/examplepage"), "frag" + fragment);
				title.setTypeface(typeface);
				title.setTextColor(Color.parseColor("#3f3f3f"));
				title.setTextSize(16);
				break;

			case GOOGLEPLUSFRAGMENT:
				title.setText(mMenuItems.get(position).getTitle());
				ft.replace(R.id.newscontent,
						SocialFragment.newInstance(this, "https://plus.google.com/100000000000000000000/posts"), "frag" + fragment);
				title.setTypeface(typeface);
				title.setTextColor(Color.parseColor("#3f3f3f"));
				title.setTextSize(16);
				break;

			case TWITTERFRAGMENT:
				title.setText(mMenuItems.get(position).getTitle());
				ft.replace(R.id.newscontent, SocialFragment.newInstance(this, "https://twitter.com/examplepage"), "frag" + fragment);
				title.setTypeface(typeface);
				title.setTextColor(Color.parseColor("#3f3f3f"));
				title.setTextSize(16);
				break;

			}

			ft.commit();
		} else {
			title.setText(mMenuItems.get(position).getTitle());

		}

		if (slidingPaneLayout != null) {
			slidingPaneLayout.closePane();
		}

	}

	private void signOutFromGplus() {
		if (mGoogleApiClient.isConnected()) {
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			mGoogleApiClient.disconnect();
			mGoogleApiClient.connect();
			finish();
			System.exit(0);

		}
	}

	/**
	 * Drawer rows in list order. The list is created with the activity so that setupMenuItems can
	 * fill it in onCreate, and the adapter, the click handler and loadFragment all read it by
	 * position.
	 */
	private ArrayList<DrawerMenuItem> mMenuItems = new ArrayList<DrawerMenuItem>();

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectedindex = mMenuItems.get(position).getFragment();
		hmtvmenu.setItemChecked(position, true);

		loadFragment(mMenuItems.get(position).getFragment(), position);
	}

	@Override
	public void onConnected(Bundle arg0) {
		Toast.makeText(this, "User is connected!", Toast.LENGTH_LONG).show();

	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Asks the client to connect again after a suspension.
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Shows the Play Services error dialog only for failures that have no resolution;
		// resolvable failures get no action here.
		if (!result.hasResolution()) {
			GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0).show();
		}
	}

	@Override
	public Loader<FetchLoader.FetchResponse> onCreateLoader(int id, Bundle args) {
		// forceLoad starts the fetch of the channel command at once instead of waiting for the
		// loader to be started.
		FetchLoader loader = new FetchLoader(this, "http://api.example/studioN/api/?apiid=studioN&cmd=channel");
		loader.forceLoad();
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<FetchLoader.FetchResponse> loader, FetchLoader.FetchResponse data) {

	}

	@Override
	public void onLoaderReset(Loader<FetchLoader.FetchResponse> loader) {

	}


	/**
	 * Set on the first Back press and cleared by a Handler 2000 ms later; a second press inside
	 * that window goes straight to the default Back handling.
	 */
	boolean doubleBackToExitPressedOnce = false;

	@Override
	public void onBackPressed() {
		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
		} else {

			if (slidingPaneLayout.isOpen()) {
				StudioNApplication.trimCache(this);
				super.onBackPressed();
			} else {
				slidingPaneLayout.openPane();
			}
			this.doubleBackToExitPressedOnce = true;
			Toast.makeText(this, "Please click Back again to exit", Toast.LENGTH_SHORT).show();
			
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					NavigationActivity.this.doubleBackToExitPressedOnce = false;
				}
			}, 2000);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
	}


	/**
	 * Releases the banner. onConfigurationChanged may have replaced adView, and this destroys
	 * whichever banner is current.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
	}

	/**
	 * Returns true only when Play Services report SUCCESS. A user-recoverable error shows the
	 * fix-up dialog with request code 9000, and any other error logs and finishes the activity.
	 * Both failure paths return false, so onCreate skips push registration.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			else {
				Log.i("GCM Device Support", "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Returns the cached push id, or an empty string when none is stored or when it was saved
	 * under a different versionCode. A missing version reads as Integer.MIN_VALUE, which no real
	 * versionCode equals, so an id saved without a version is also discarded.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = Utils.getPreference(context);
		String registrationId = prefs.getString("registration_id", "");
		if (registrationId.isEmpty()) {
			Log.i("GCM Registration ID", "Registration not found.");
			return "";
		}


		int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i("App Version", "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * Reads this package's versionCode. The lookup is for the running app's own package, so a
	 * failure is rethrown as an unchecked exception rather than handled.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e) {

			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Saves the id together with the current versionCode, the pair that getRegistrationId checks
	 * on the next launch.
	 */
	private void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = Utils.getPreference(context);
		int appVersion = getAppVersion(context);
		Log.i("saving redId", "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("registration_id", regId);
		editor.putInt("appVersion", appVersion);
		editor.commit();
	}

	/**
	 * Registers with the messaging service on an AsyncTask thread, then posts a JSON body to url.
	 * The body holds the stored username, the device's Settings.Secure.ANDROID_ID and the new id.
	 * The id is cached only after the post returns. An IOException from registering or posting
	 * skips caching, so getRegistrationId keeps returning empty and the next launch tries again.
	 */
	private void registerInBackground(final String type, final String url) {
		new AsyncTask<Void, Void, String>() {


			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					// onCreate normally sets this field first, but the task builds the client
					// itself if it is still null.
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(NavigationActivity.this);
					}
					regid = gcm.register(SENDER_ID);
					msg = "Device registered, registration ID=" + regid;
					SharedPreferences pref = Utils.getPreference(NavigationActivity.this);

					String username = pref.getString("username", "");
					String deviceid = Settings.Secure
							.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
					Log.e("data GCM", username + " " + deviceid);

					SharedPreferences.Editor editor = pref.edit();

					Log.e("username", username);
					Log.e("deviceid", deviceid);

					json = new JSONObject();
					json.put("username", username);
					json.put(Constants.DEVICE_ID, deviceid);
					json.put(Constants.GCM_KEY, regid);


					HttpClient httpclient = StudioNApplication.getHttpClient();
					StringEntity se = new StringEntity(json.toString());
					se.setContentType(new BasicHeader("Content-Type", "application/json"));
					HttpPost post = new HttpPost(url);
					post.setEntity(se);
					HttpResponse response = httpclient.execute(post);

					if (response != null) {
						in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

						// Read Server Response
						StringBuffer sb = new StringBuffer("");
						String line = "";
						String NL = System.getProperty("line.separator");
						try {
							// The body is read fully, line by line. A read error is logged, and
							// the reader is closed and the status checked afterwards.
							while ((line = in.readLine()) != null) {
								sb.append(line + NL);
							}

						}
						catch (IOException e) {
							e.printStackTrace();
						}

						in.close();

						// Only status 200 stores SERVER_REGISTER as true, and any other code
						// stores false. In both cases the id is still cached below.
						int status = response.getStatusLine().getStatusCode();
						if (status == 200) {
							if (pref != null) {
								editor.putBoolean(Constants.SERVER_REGISTER, true).commit();
							}
						}
						else {
							if (pref != null) {
								editor.putBoolean(Constants.SERVER_REGISTER, false).commit();
							}
						}

					}

					storeRegistrationId(NavigationActivity.this, regid);

				}
				catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
					Log.e("Error", msg);
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
				return msg;
			}



			@Override
			protected void onPostExecute(String msg) {

			}
		}.execute(null, null, null);

	}

	/**
	 * When an orientation change arrives here instead of recreating the activity, the banner is
	 * removed, destroyed and rebuilt, because a SMART_BANNER sizes itself to the screen width when
	 * it loads. Both branches do the same work, and other configuration changes leave the banner
	 * alone.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			if (adView != null) {
				adslayout.removeView(adView);
				adView.destroy();
			}
			try {
				adView = new AdView(this);
				adView.setAdSize(AdSize.SMART_BANNER);
				adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
				AdRequest adrequest = new AdRequest.Builder().build();

				adslayout.addView(adView);
				adView.loadAd(adrequest);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (adView != null) {
				adslayout.removeView(adView);
				adView.destroy();
			}
			try {
				adView = new AdView(this);
				adView.setAdSize(AdSize.SMART_BANNER);
				adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
				AdRequest adrequest = new AdRequest.Builder().build();

				adslayout.addView(adView);
				adView.loadAd(adrequest);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
