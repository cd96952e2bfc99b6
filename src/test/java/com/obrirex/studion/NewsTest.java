/*
 * Checks the two news tabs, Latest News and Top News, against the backend's video data: what order
 * rows arrive in, paging as the last row is drawn, behaviour offline and across recreation,
 * playing a video and each row's pop-up menu. latest() and top() find each tab's list in the view
 * tree, and most tests wait for 20 rows before acting. The favourite and share tests click items
 * of a row's menu and then check the backend's stored favourites, the saved login or the intent
 * that was started.
 */
package com.obrirex.studion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.obrirex.model.VideosModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Latest News, Top News, playing a video and a row's menu. */
public class NewsTest extends AppTest {

	/**
	 * The newest video by date, expected first in Latest News and used for the title and
	 * description extras of the player intent.
	 */
	private static final String NEWEST = "Budget session opens in Hyderabad";
	/**
	 * The best-rated video, expected first in Top News.
	 */
	private static final String BEST_RATED = "Cotton prices fall in local markets";

	/** The list of the Latest News tab: the one under the Live TV header. */
	static ListView latest(NavigationActivity nav) {
		// Both tabs use the videosgrid id, so the Latest News list is found as the one sharing a
		// parent with the Live TV header.
		return (ListView) ((View) nav.findViewById(R.id.imagelayout).getParent()).findViewById(R.id.videosgrid);
	}

	/** The list of the Top News tab: the page with a video list and no header. */
	static ListView top(NavigationActivity nav) {
		ViewPager pager = (ViewPager) nav.findViewById(R.id.newspager);
		// Pages that have not been created yet are missing from the pager's children, so this
		// returns null until Top News exists; callers wait for it.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.findViewById(R.id.videosgrid) != null && page.findViewById(R.id.imagelayout) == null) {
				return (ListView) page.findViewById(R.id.videosgrid);
			}
		}
		return null;
	}

	@Test
	public void latestNewsListsTheNewestVideosFirstAndLoadsTheNextPageAtTheLastRow() throws Exception {
		NavigationActivity nav = navigation();
		ListView list = latest(nav);
		// Rows are drawn only after the first page of results has arrived, so waiting for 20 rows
		// also waits for that request.
		waitForRows(list, 20);

		assertEquals("Watch the latest news on StudioN", text(nav.findViewById(R.id.imagelayout), R.id.textView));
		assertTrue(nav.findViewById(R.id.liveimage).isShown());
		assertEquals(20, list.getAdapter().getCount());
		View first = list.getChildAt(0);
		assertEquals(NEWEST, text(first, R.id.videotitle));
		assertEquals("2015-06-01T10:00:00.000Z", text(first, R.id.videodate));
		// The second title mixes Telugu and Latin script, so this checks that UTF-8 text survives
		// the request and parsing.
		assertEquals("మెట్రో రైలు: trial run on new corridor", text(list.getChildAt(1), R.id.videotitle));
		ImageView thumbnail = (ImageView) first.findViewById(R.id.videoimage);
		// the placeholder is square, the thumbnail 4:3
		waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() * 3
						== ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getHeight() * 4);

		scrollToEnd(list);
		// Each time the last row is drawn, the next page is requested: the counts of 20, 40 and 45
		// expect two full pages of 20 and then a last page of 5, after which there is no next
		// page.
		waitFor(() -> list.getAdapter().getCount() == 40);
		scrollToEnd(list);
		waitFor(() -> list.getAdapter().getCount() == 45);
	}

	@Test
	public void latestNewsOfflineShowsTheWarning() {
		offline();
		NavigationActivity nav = navigation();

		ListView list = latest(nav);
		// Offline, no adapter is ever set, so the list stays empty and only the warning shows.
		assertNull(list.getAdapter());
		assertTrue(((View) list.getParent()).findViewById(R.id.videowarningtext).isShown());
	}

	@Test
	public void theLastRowDrawnOfflineLoadsTheNextPageWhenDrawnAgainOnline() throws Exception {
		NavigationActivity nav = navigation();
		ListView list = latest(nav);
		waitForRows(list, 20);
		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so that it can be restored after going offline.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		offline();
		scrollToEnd(list);
		// The condition never holds, so this waits the full 500 to show that no page is loaded
		// while offline.
		Idle.until(() -> false, 500);
		assertEquals(20, list.getAdapter().getCount());

		// Restoring the saved network info brings the app back online.
		shadowOf(connectivity).setActiveNetworkInfo(online);
		// Scrolling back to the top first means the last row is drawn again at the end, which
		// triggers the load that failed offline.
		list.setSelection(0);
		waitFor(() -> list.getFirstVisiblePosition() == 0);
		scrollToEnd(list);
		waitFor(() -> list.getAdapter().getCount() == 40);
	}

	@Test
	public void recreatedTabsLoadAgainAndTheHeaderStillOpensLiveTv() throws Exception {
		ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class).setup();
		waitForRows(latest(controller.get()), 20);
		// recreate() destroys the activity and builds a new one, so both tabs must fetch their
		// lists again from scratch.
		NavigationActivity nav = controller.recreate().get();

		waitForRows(latest(nav), 20);
		waitFor(() -> top(nav) != null && top(nav).getAdapter() != null);
		// Top News is checked through its adapter item, since its rows may not be drawn yet.
		assertEquals(BEST_RATED, ((VideosModel) top(nav).getAdapter().getItem(0)).getTitle());
		nav.findViewById(R.id.imagelayout).performClick();
		assertEquals(LiveActivity.class.getName(), shadowOf(nav).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void topNewsListsTheBestRatedVideosFirst() throws Exception {
		NavigationActivity nav = navigation();
		waitFor(() -> top(nav) != null);
		ListView list = top(nav);
		waitForRows(list, 20);

		assertEquals(BEST_RATED, text(list.getChildAt(0), R.id.videotitle));
		assertEquals("Municipal elections schedule announced", text(list.getChildAt(1), R.id.videotitle));
	}

	@Test
	public void tappingARowPlaysThatVideoInTheAppsPlayer() throws Exception {
		NavigationActivity nav = navigation();
		ListView list = latest(nav);
		waitForRows(list, 20);
		// The click target is the row's featuredchildlayout, not the row itself.
		list.getChildAt(0).findViewById(R.id.featuredchildlayout).performClick();

		Intent play = shadowOf(nav).getNextStartedActivity();
		assertEquals(LiveStreammingActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("QrOe2RWxgJS", play.getStringExtra("videoid"));
		assertEquals(NEWEST, play.getStringExtra("title"));
		assertEquals("2015-06-01T10:00:00.000Z", play.getStringExtra("publish"));
		// The description starts with the title, so a prefix check is enough here.
		assertTrue(play.getStringExtra("description").startsWith(NEWEST));

		LiveStreammingActivity player = Robolectric.buildActivity(LiveStreammingActivity.class, play).setup().get();
		// The player loads the YouTube embed page for the id from the intent, with autoplay=1.
		assertEquals("https://www.youtube.com/embed/QrOe2RWxgJS?autoplay=1",
				shadowOf((WebView) player.findViewById(R.id.streamplayer)).getLastLoadedUrl());
		assertEquals(NEWEST, text(player.getWindow().getDecorView(), R.id.streamtitle));
	}

	@Test
	public void addToFavouritesWhenLoggedInSavesItOnTheBackend() throws Exception {
		logIn("reader@gmail.com");
		NavigationActivity nav = navigation();
		ListView list = latest(nav);
		waitForRows(list, 20);
		// Saving the favourite is sent for the logged-in username, so the backend keeps it under
		// that name.
		pickFromRowMenu(list.getChildAt(0), R.id.favourities);

		waitFor(() -> backend.favourites.containsKey("reader@gmail.com"));
		assertEquals("[QrOe2RWxgJS]", backend.favourites.get("reader@gmail.com").toString());
		// The toast arrives only after the backend answers, so it is waited for rather than read
		// at once.
		waitFor(() -> "Video Added/Deleted ".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void addToFavouritesWhenNotLoggedInAsksForAnAccountAndKeepsTheLogin() throws Exception {
		addAccount("reader@gmail.com", "com.google");
		addAccount("fan@mail.example", "com.facebook.auth.login");
		NavigationActivity nav = navigation();
		ListView list = latest(nav);
		waitForRows(list, 20);
		pickFromRowMenu(list.getChildAt(0), R.id.favourities);

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The dialog offers both the Google and the Facebook account; position 1 is the Facebook
		// one.
		assertEquals(2, dialog.getListView().getAdapter().getCount());
		dialog.getListView().performItemClick(null, 1, 1);
		press(dialog, DialogInterface.BUTTON_POSITIVE);

		// Choosing an account logs in and saves the username in preferences.
		assertTrue(prefs().getBoolean("isLoggedIn", false));
		assertEquals("fan@mail.example", prefs().getString("username", ""));
		// Logging in from this dialog does not save the favourite that was asked for.
		assertNull(backend.favourites.get("fan@mail.example"));
	}

	@Test
	public void shareItemsStartTheirIntents() throws Exception {
		NavigationActivity nav = navigation();
		ListView list = latest(nav);
		waitForRows(list, 20);
		View row = list.getChildAt(0);

		pickFromRowMenu(row, R.id.facebook);
		// The Facebook share link carries the watch URL without encoding it.
		assertEquals("https://www.facebook.com/sharer/sharer.php?u=http://www.youtube.com/watch?v=QrOe2RWxgJS",
				shadowOf(nav).getNextStartedActivity().getDataString());

		pickFromRowMenu(row, R.id.twitter);
		// Twitter gets the title and the watch URL form-encoded: spaces become "+", and ":" "/"
		// "?" "=" become %3A %2F %3F %3D.
		assertEquals("https://twitter.com/intent/tweet?text=Budget+session+opens+in+Hyderabad"
				+ "&url=http%3A%2F%2Fwww.youtube.com%2Fwatch%3Fv%3DQrOe2RWxgJS",
				shadowOf(nav).getNextStartedActivity().getDataString());

		pickFromRowMenu(row, R.id.plus);
		// Without the Google+ app, no intent is started and the toast tells the user to install
		// it.
		assertNull(shadowOf(nav).getNextStartedActivity());
		assertEquals("Please Install Google plus app to Share Content", ShadowToast.getTextOfLatestToast());
	}
}
