/*
 * Exercises NavigationActivity: the News screen it opens on, the slide-out menu and the screens
 * each menu row loads into the content frame. It also covers the back and logout behaviour, the ad
 * banner across a rotation, and push registration with the backend. openFromMenu is the shared
 * route into a screen: it opens the pane if needed, finds the row by its text, scrolls it into
 * view and clicks it. The title is read from the screentitle view, and the pane counts as open
 * when the menu list is shown.
 */
package com.obrirex.studion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.obrirex.fragments.YoutubePagerFragment;

import java.security.Permission;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The navigation screen, its menu and what the menu opens. */
public class NavigationActivityTest extends AppTest {

	private static String title(NavigationActivity nav) {
		// The title view is looked up from the decor view, so it is found even when it sits in the
		// action bar rather than in the content layout.
		return text(nav.getWindow().getDecorView(), R.id.screentitle);
	}

	private static boolean paneOpen(NavigationActivity nav) {
		// The pane counts as open when the menu list is visible through all its ancestors.
		return nav.findViewById(R.id.hmtvmenu).isShown();
	}

	/** The view of the screen shown in the content frame. */
	static View content(NavigationActivity nav) {
		// The content frame holds one wrapper whose first child is the screen's own view, such as
		// a WebView or a ListView; the casts assume that two-level nesting.
		return ((ViewGroup) ((ViewGroup) nav.findViewById(R.id.newscontent)).getChildAt(0)).getChildAt(0);
	}

	/** Opens the pane with the drawer icon when it is closed, then taps the row with that title. */
	static void openFromMenu(NavigationActivity nav, String item) throws Exception {
		// Clicking the drawer icon toggles the pane, so it is only clicked when the pane is
		// closed; otherwise it would close again.
		if (!paneOpen(nav)) {
			nav.getWindow().getDecorView().findViewById(R.id.drawerimageview).performClick();
		}
		ListView menu = (ListView) nav.findViewById(R.id.hmtvmenu);
		int position = 0;
		// Rows are built straight from the adapter, so positions that are off screen are searched
		// too; the loop has no upper bound, so the item must be in the menu.
		while (withText(menu.getAdapter().getView(position, null, menu), item) == null) {
			position++;
		}
		int wanted = position;
		// getChildAt only covers rows that are on screen, so the row is scrolled into view and its
		// child index is found by subtracting the first visible position.
		menu.setSelection(wanted);
		waitFor(() -> menu.getFirstVisiblePosition() <= wanted && menu.getLastVisiblePosition() >= wanted);
		View row = menu.getChildAt(wanted - menu.getFirstVisiblePosition());
		// The click goes through the ListView with the real row view, position and id, as a user
		// tap would.
		menu.performItemClick(row, wanted, menu.getItemIdAtPosition(wanted));
		waitFor(() -> true);
	}

	@Test
	public void opensOnNewsWithItsThreeTabsAndTheMenuRows() throws Exception {
		NavigationActivity nav = navigation();
		// The News fragment is added under the tag "frag4" after setup returns, so the test waits
		// for it before checking anything.
		waitFor(() -> nav.getSupportFragmentManager().findFragmentByTag("frag4") != null);

		assertTrue(nav.getSupportFragmentManager().findFragmentByTag("frag4") instanceof YoutubePagerFragment);
		assertEquals("News", title(nav));
		ListView menu = (ListView) nav.findViewById(R.id.hmtvmenu);
		// Position 2 is the News row: 0 is the header and 1 is a spacer, as the view types below
		// show.
		assertEquals(2, menu.getCheckedItemPosition());
		assertFalse(paneOpen(nav));
		ViewPager pager = (ViewPager) nav.findViewById(R.id.newspager);
		String[] tabs = new String[pager.getAdapter().getCount()];
		for (int i = 0; i < tabs.length; i++) {
			// Tab titles are trimmed, so leading or trailing spaces in the page titles are
			// ignored.
			tabs[i] = pager.getAdapter().getPageTitle(i).toString().trim();
		}
		assertEquals("[Latest News, Top News, Favourites]", java.util.Arrays.toString(tabs));

		int[] viewTypes = new int[menu.getAdapter().getCount()];
		StringBuilder items = new StringBuilder();
		for (int i = 0; i < viewTypes.length; i++) {
			viewTypes[i] = menu.getAdapter().getItemViewType(i);
			View row = menu.getAdapter().getView(i, null, menu);
			// View type 3 marks a clickable item row; only those rows carry a menuitemtitle.
			if (viewTypes[i] == 3) {
				items.append(text(row, R.id.menuitemtitle)).append(';');
			}
		}
		// header, space, the items with a section before the social pages, space
		assertEquals("[0, 2, 3, 3, 3, 3, 3, 1, 3, 3, 3, 2]", java.util.Arrays.toString(viewTypes));
		// There are eight items: five app screens, then the three social pages that follow the
		// type 1 section row.
		assertEquals("News;Notification Hub;Talk To Us;About StudioN;Logout;Facebook;Twitter;Google Plus;",
				items.toString());
	}

	@Test
	public void drawerIconOpensAndClosesThePane() {
		NavigationActivity nav = navigation();
		View drawer = nav.getWindow().getDecorView().findViewById(R.id.drawerimageview);
		drawer.performClick();
		assertTrue(paneOpen(nav));
		drawer.performClick();
		assertFalse(paneOpen(nav));
	}

	@Test
	public void talkToUsAndAboutShowTheirTextSetTheTitleAndCloseThePane() throws Exception {
		NavigationActivity nav = navigation();
		openFromMenu(nav, "Talk To Us");
		assertEquals("Talk To Us", title(nav));
		assertFalse(paneOpen(nav));
		// The text is found by its string resource inside the content frame, so the check holds
		// whatever view displays it.
		assertTrue(withText(nav.findViewById(R.id.newscontent), nav.getString(R.string.talk_to_us)).isShown());

		openFromMenu(nav, "About StudioN");
		assertEquals("About StudioN", title(nav));
		assertTrue(withText(nav.findViewById(R.id.newscontent), nav.getString(R.string.about_studion)).isShown());
	}

	@Test
	public void socialPagesLoadTheirPageInTheWebView() throws Exception {
		NavigationActivity nav = navigation();
		String[][] pages = { { "Facebook", "https://www.facebook.com/examplepage" },
				{ "Twitter", "https://twitter.com/examplepage" },
				{ "Google Plus", "https://plus.google.com/100000000000000000000/posts" } };
		// Each page is opened from the screen left by the previous one, so switching between web
		// pages is covered as well.
		for (String[] page : pages) {
			openFromMenu(nav, page[0]);
			assertEquals(page[0], title(nav));
			WebView web = (WebView) content(nav);
			// The shadow records the URL passed to loadUrl; no network fetch is made.
			assertEquals(page[1], shadowOf(web).getLastLoadedUrl());
		}
	}

	@Test
	public void backOpensThePaneFirstWithItsToast() {
		NavigationActivity nav = navigation();
		// The first back press opens the pane and warns instead of leaving the app.
		nav.onBackPressed();

		assertTrue(paneOpen(nav));
		assertFalse(nav.isFinishing());
		assertEquals("Please click Back again to exit", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutAsksFirstAndCancelKeepsTheApp() throws Exception {
		NavigationActivity nav = navigation();
		openFromMenu(nav, "Logout");
		android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sure? You can't access Favorites if you aren't logged in.",
				shadowOf(dialog).getMessage().toString());
		// Cancelling only dismisses the dialog; the activity keeps running.
		press(dialog, DialogInterface.BUTTON_NEGATIVE);

		assertFalse(dialog.isShowing());
		assertFalse(nav.isFinishing());
	}

	@Test
	@SuppressWarnings("removal")
	public void logoutExitFinishesTheApp() throws Exception {
		NavigationActivity nav = navigation();
		openFromMenu(nav, "Logout");
		SecurityManager none = System.getSecurityManager();
		// The Exit button ends the process; here that exit is stopped and its status kept.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
			// Reached only if pressing Exit never called System.exit.
			fail("the app did not exit");
		} catch (SecurityException exit) {
			// Status 0 is the normal exit code that the Exit button must pass.
			assertEquals("exit 0", exit.getMessage());
		} finally {
			// The earlier manager, normally null, is restored even when the assertions fail, so
			// later tests can exit normally.
			System.setSecurityManager(none);
		}
		assertTrue(nav.isFinishing());
	}

	@Test
	public void notificationHubListsVideoAndMessageNotifications() throws Exception {
		NavigationActivity nav = navigation();
		openFromMenu(nav, "Notification Hub");
		assertEquals("Notification Hub", title(nav));
		ListView list = (ListView) content(nav);
		// The list fills from a request, so the test waits until four rows are drawn; rows 0 and 1
		// are a video and a message notification with different layouts.
		waitForRows(list, 4);

		assertEquals("StudioN News", text(list.getChildAt(0), R.id.videotitle));
		// The date is shown as "Month dd, yyyy", the format tested directly in RulesTest.
		assertEquals("June 01, 2015", text(list.getChildAt(0), R.id.videotime));
		assertEquals("Programme alert", text(list.getChildAt(1), R.id.messagetitle));
		assertEquals("June 01, 2015", text(list.getChildAt(1), R.id.messagedate));
		assertEquals("Schedule update", text(list.getChildAt(3), R.id.messagetitle));
	}

	@Test
	public void adBannerSitsUnderTheContentAndIsRebuiltOnRotation() {
		ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class)
				.setup();
		// The frame is taken before the rotation and checked again after it, so the test expects
		// that same frame to get a fresh AdView rather than a recreated activity.
		ViewGroup ads = (ViewGroup) controller.get().findViewById(R.id.mainadsframe);
		assertEquals(1, ads.getChildCount());
		View banner = ads.getChildAt(0);
		assertTrue(banner instanceof AdView);

		// Setting "+land" switches the resource qualifiers, so landscape resources are used for
		// the new configuration.
		RuntimeEnvironment.setQualifiers("+land");
		Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);

		assertEquals(1, ads.getChildCount());
		assertTrue(ads.getChildAt(0) instanceof AdView);
		// A different instance proves the banner was rebuilt, not just kept through the change.
		assertNotSame(banner, ads.getChildAt(0));
	}

	@Test
	public void firstStartRegistersForPushAndASecondStartDoesNotAgain() throws Exception {
		// The device id is fixed so the posted registration can be checked against it.
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		logIn("reader@gmail.com");
		navigation();
		// Registration runs in the background and ends by saving registration_id, so a non-empty
		// value marks that it has finished.
		waitFor(() -> !prefs().getString("registration_id", "").isEmpty());

		JSONObject device = backend.devices.get(0);
		assertEquals(prefs().getString("registration_id", ""), device.getString("registration_id"));
		assertEquals("9774d56d682e549c", device.getString("device_id"));
		assertEquals("reader@gmail.com", device.getString("username"));
		// The stored appVersion is what decides a re-registration later; here it is 1.
		assertEquals(1, prefs().getInt("appVersion", 0));

		navigation();
		// The condition never holds, so this waits the full limit, giving a second registration
		// time to appear if one were sent.
		Idle.until(() -> false, 1000);
		assertEquals(1, backend.devices.size());
	}
}
