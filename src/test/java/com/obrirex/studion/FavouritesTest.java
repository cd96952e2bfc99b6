/*
 * Tests the Favourites tab against the backend replacement. Each test sets up login state in the
 * preferences and favourite ids in the backend, opens NavigationActivity on pager page 2, and
 * waits for the list. It then checks rows, toasts, started intents or the ids the backend keeps.
 * favouritesOf gives a fresh user part or all of the seeded user's ids, which lets a test choose
 * the number of pages, and writes to the backend's maps are made under the backend's lock.
 */
package com.obrirex.studion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.obrirex.helpers.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The Favourites tab and its rows, with the batching of the favourite ids. */
public class FavouritesTest extends AppTest {

	private static final String SEEDED = "seeded.user@gmail.com";

	/** Opens News on the Favourites tab. */
	private static NavigationActivity favouritesTab() throws Exception {
		NavigationActivity nav = navigation();
		((ViewPager) nav.findViewById(R.id.newspager)).setCurrentItem(2);
		waitFor(() -> nav.findViewById(R.id.featuredvideoslist) != null);
		return nav;
	}

	private static ListView list(NavigationActivity nav) {
		return (ListView) nav.findViewById(R.id.featuredvideoslist);
	}

	/** Gives a new user the first count of the seeded user's favourites, logs in and opens the tab. */
	private ListView favouritesOf(int count) throws Exception {
		// subList is a view of the seeded list, so the other overload copies it into a new
		// ArrayList before storing it.
		return favouritesOf(backend.favourites.get(SEEDED).subList(0, count));
	}

	/** Gives a new user these favourite ids, logs in and opens the tab. */
	private ListView favouritesOf(List<String> ids) throws Exception {
		synchronized (backend) {
			backend.favourites.put("reader@gmail.com", new ArrayList<String>(ids));
		}
		logIn("reader@gmail.com");
		ListView list = list(favouritesTab());
		// The first batch shows at most 20 rows. Waiting for more than min(size, 20), for example
		// 21 of 21, would time out.
		waitForRows(list, Math.min(ids.size(), 20));
		return list;
	}

	@Test
	public void notLoggedInShowsWhyAndTheAccountButtonWhoseDialogLogsInAndLoadsInTwoSteps() throws Exception {
		// The positive button below logs in with this account, as the username assertion shows.
		addAccount(SEEDED, "com.google");
		// the account chosen last time has been removed from the device since
		prefs().edit().putInt("accountcheck", 1).commit();
		NavigationActivity nav = favouritesTab();
		// While logged out, the blurred backdrop, the reason text, the warning and the account
		// button must all be visible.
		for (int id : new int[] { R.id.videoblur, R.id.reasondisplay, R.id.waringdisplay, R.id.addaccount }) {
			assertTrue(nav.findViewById(id).isShown());
		}

		nav.findViewById(R.id.addaccount).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(prefs().getBoolean("isLoggedIn", false));
		assertEquals(SEEDED, prefs().getString("username", ""));

		ListView list = list(nav);
		// The seeded user has 25 favourites. The first batch brings 20, and reaching the last row
		// brings the other 5.
		waitForRows(list, 20);
		assertFalse(nav.findViewById(R.id.addaccount).isShown());
		assertEquals(20, list.getAdapter().getCount());
		assertEquals("Budget session opens in Hyderabad", text(list.getChildAt(0), R.id.videoTitleId));
		scrollToEnd(list);
		waitFor(() -> list.getAdapter().getCount() == 25);
	}

	@Test
	public void aUserWithoutFavouritesIsToldSo() throws Exception {
		logIn("new.user@gmail.com");
		NavigationActivity nav = favouritesTab();
		waitFor(() -> "No Favourite videos are added.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(nav.findViewById(R.id.addaccount).isShown());
	}

	@Test
	public void aFailedFavouritesRequestSaysSo() throws Exception {
		logIn(SEEDED);
		// Closing the backend before opening the tab makes the favourites request fail. The test
		// expects the error toast and a hidden progress spinner.
		backend.close();
		NavigationActivity nav = favouritesTab();
		waitFor(() -> "Unable to load the videos.Please try again after sometime.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, nav.findViewById(R.id.featuredprogress).getVisibility());
	}

	@Test
	public void aReloadWhoseVideoLookupFailsEmptiesTheShownList() throws Exception {
		logIn(SEEDED);
		ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class).setup();
		((ViewPager) controller.get().findViewById(R.id.newspager)).setCurrentItem(2);
		waitFor(() -> list(controller.get()) != null);
		ListView list = list(controller.get());
		waitForRows(list, 20);
		synchronized (backend) {
			// an id that the videos lookup refuses
			backend.favourites.put(SEEDED, new ArrayList<String>(Arrays.asList("%20")));
		}
		// Pausing and resuming reloads the favourites. With only a refused id left, the list must
		// end up empty instead of keeping the 20 old rows.
		controller.pause().resume();
		waitFor(() -> list.getCount() == 0);
	}

	@Test
	public void removeTakesTheRowAwayAndTheBackendForgetsIt() throws Exception {
		logIn(SEEDED);
		ListView list = list(favouritesTab());
		waitForRows(list, 20);
		// The first row is QrOe2RWxgJS. Removing it must drop the adapter from 20 to 19 rows and
		// the backend's list from 25 to 24 ids.
		pickFromRowMenu(list.getChildAt(0), R.id.unfavourities);

		waitFor(() -> list.getAdapter().getCount() == 19);
		assertFalse(backend.favourites.get(SEEDED).contains("QrOe2RWxgJS"));
		assertEquals(24, backend.favourites.get(SEEDED).size());
		assertEquals("Video Added/Deleted ", ShadowToast.getTextOfLatestToast());
	}

	/** Logs the seeded user in, opens the tab and taps the first favourite. */
	private static NavigationActivity tapFirstFavourite() throws Exception {
		logIn(SEEDED);
		NavigationActivity nav = favouritesTab();
		waitForRows(list(nav), 20);
		// favchildlayout is the row's tap target. The activity it starts depends on the Constants
		// player flags.
		list(nav).getChildAt(0).findViewById(R.id.favchildlayout).performClick();
		return nav;
	}

	@Test
	public void tappingAFavouritePlaysItInTheAppsPlayerAndItsMenuShares() throws Exception {
		NavigationActivity nav = tapFirstFavourite();

		// With AppTest's defaults, where only the custom player is allowed, the tap opens
		// LiveStreammingActivity with the id as the videoid extra.
		Intent play = shadowOf(nav).getNextStartedActivity();
		assertEquals(LiveStreammingActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("QrOe2RWxgJS", play.getStringExtra("videoid"));

		pickFromRowMenu(list(nav).getChildAt(0), R.id.facebook);
		// The share item opens Facebook's sharer with the watch URL appended unencoded.
		assertEquals("https://www.facebook.com/sharer/sharer.php?u=http://www.youtube.com/watch?v=QrOe2RWxgJS",
				shadowOf(nav).getNextStartedActivity().getDataString());
	}

	@Test
	public void tappingAFavouriteUsesThePlayerThatTheConfigsChose() throws Exception {
		// The custom player is off and the browser is on. The YouTube app is installed too, yet
		// the expected intent is a plain ACTION_VIEW of the watch page.
		Constants.CANPLAY_CUSTOMPLAYER = false;
		Constants.CANPLAY_BROWSER = true;
		PackageInfo youtube = new PackageInfo();
		youtube.packageName = "com.google.android.youtube";
		shadowOf(app().getPackageManager()).installPackage(youtube);
		NavigationActivity nav = tapFirstFavourite();

		Intent play = shadowOf(nav).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("https://www.youtube.com/watch?v=QrOe2RWxgJS", play.getDataString());
	}

	@Test
	public void moreThanTwentyIdsLoadTwentyThenTheRestAtTheLastRow() throws Exception {
		// With 21 ids the first page stops at 20, and scrolling to the end fetches the one id
		// left.
		ListView list = favouritesOf(21);
		assertEquals(20, list.getAdapter().getCount());

		scrollToEnd(list);
		waitFor(() -> list.getAdapter().getCount() == 21);
	}

	@Test
	public void theLastRowDrawnAgainWhileAPageLoadsLosesNoFavourite() throws Exception {
		// The 25 seeded ids twice over make 50, which load as pages of 20, 20 and 10.
		List<String> twice = new ArrayList<String>(backend.favourites.get(SEEDED));
		twice.addAll(backend.favourites.get(SEEDED));
		ListView list = favouritesOf(twice);
		// While the test holds the backend's lock, scrolling to the end and then redrawing row 19
		// fire the end-of-list load twice for one page. The counts must still reach 40 and then
		// 50, so no favourite is lost.
		synchronized (backend) {
			scrollToEnd(list);
			list.getAdapter().getView(19, null, list);
		}
		waitFor(() -> list.getAdapter().getCount() == 40);
		scrollToEnd(list);
		waitFor(() -> list.getAdapter().getCount() == 50);
	}

	@Test
	public void twoToTwentyIdsLoadAtOnce() throws Exception {
		ListView list = favouritesOf(5);
		scrollToEnd(list);
		// Idle.until with a condition that is never true just runs the looper for 500 ms. That
		// gives any wrong extra page time to appear before the count is checked.
		Idle.until(() -> false, 500);
		assertEquals(5, list.getAdapter().getCount());
	}

	@Test
	public void oneIdLoadsAlone() throws Exception {
		// A single id is fetched on its own, and its one row must show the seeded first video's
		// title.
		ListView list = favouritesOf(1);
		assertEquals("Budget session opens in Hyderabad", text(list.getChildAt(0), R.id.videoTitleId));
		assertEquals(1, list.getAdapter().getCount());
	}
}
