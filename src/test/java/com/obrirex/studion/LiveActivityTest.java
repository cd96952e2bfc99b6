/*
 * Tests the Live TV icon against the player flags the backend's configs answer carries. openLiveTv
 * reaches LiveActivity the way a user does and waits until CONFIG_SUCCESS is set and no loaders
 * are running. Each test then taps the icon and checks the started intent, the Constants flags or
 * the toast. configs rewrites the three flags under the backend's lock before the activity is
 * opened.
 */
package com.obrirex.studion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.obrirex.helpers.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Live TV, and the player that the configs choose. */
public class LiveActivityTest extends AppTest {

	/** Opens Live TV from the Latest News header, as a user does, and waits for its data. */
	private LiveActivity openLiveTv() throws Exception {
		NavigationActivity nav = navigation();
		ListView latest = NewsTest.latest(nav);
		waitForRows(latest, 1);
		// The Latest News header's imagelayout must start LiveActivity. That recorded intent is
		// then used to build the activity, because Robolectric only records started activities and
		// does not create them.
		nav.findViewById(R.id.imagelayout).performClick();
		Intent intent = shadowOf(nav).getNextStartedActivity();
		assertEquals(LiveActivity.class.getName(), intent.getComponent().getClassName());
		LiveActivity live = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
		// The test waits for both conditions: the config flag shows that the player choice has
		// arrived, and no running loaders shows that the activity's other loads have finished.
		waitFor(() -> Constants.CONFIG_SUCCESS && !live.getSupportLoaderManager().hasRunningLoaders());
		return live;
	}

	private void configs(String customPlayer, String youtubePlayer, String browser) throws Exception {
		synchronized (backend) {
			// The flags are the strings yes or no.
			backend.configs.put("CustomePlayer", customPlayer).put("YoutubePlayer", youtubePlayer)
					.put("Browser", browser);
		}
	}

	private static Intent tapLiveIcon(LiveActivity live) {
		live.findViewById(R.id.icon).performClick();
		return shadowOf(live).getNextStartedActivity();
	}

	@Test
	public void liveTvPlaysTheLiveLinkInTheAppsPlayer() throws Exception {
		configs("yes", "no", "no");
		Intent play = tapLiveIcon(openLiveTv());

		assertEquals(LiveStreammingActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("LIVEID12345", play.getStringExtra("videoid"));
		assertTrue(Constants.CANPLAY_CUSTOMPLAYER);
	}

	@Test
	public void theLiveLinkNeedsOnlyTheFirstCategory() throws Exception {
		synchronized (backend) {
			// Removing the second category shows that the live id comes from the first category
			// alone.
			backend.channels.getJSONArray("Allchannels").remove(1);
		}
		configs("yes", "no", "no");
		assertEquals("LIVEID12345", tapLiveIcon(openLiveTv()).getStringExtra("videoid"));
	}

	@Test
	public void youtubePlayerFlagOpensTheYoutubeApp() throws Exception {
		PackageInfo youtube = new PackageInfo();
		youtube.packageName = "com.google.android.youtube";
		shadowOf(app().getPackageManager()).installPackage(youtube);
		configs("no", "yes", "no");
		Intent play = tapLiveIcon(openLiveTv());

		assertEquals("com.google.android.youtube", play.getPackage());
		assertEquals("vnd.youtube://LIVEID12345", play.getDataString());
		// This equality requires FLAG_ACTIVITY_NO_HISTORY and no other flag.
		assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, play.getFlags());
		assertFalse(Constants.CANPLAY_CUSTOMPLAYER);
		assertTrue(Constants.CANPLAY_YOUTUBEPLAYER);
	}

	@Test
	public void browserFlagOpensTheWatchPage() throws Exception {
		configs("no", "no", "yes");
		Intent play = tapLiveIcon(openLiveTv());

		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("https://www.youtube.com/watch?v=LIVEID12345", play.getDataString());
	}

	@Test
	public void noFlagSaysThereAreTechnicalDifficulties() throws Exception {
		configs("no", "no", "no");
		// With no flag set, no activity starts, so the next started intent is null, and a toast
		// appears instead.
		assertNull(tapLiveIcon(openLiveTv()));
		assertEquals("Please StandBy we are Having some technical Difficulties", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void beforeTheLiveLinkArrivesTheIconAsksToCheckTheConnection() {
		// Offline, and built without the Live TV header's intent, the activity has no live link to
		// play, so the icon only shows the connection toast.
		offline();
		LiveActivity live = Robolectric.buildActivity(LiveActivity.class).setup().get();
		assertNull(tapLiveIcon(live));
		assertEquals("Please Check Internet Connection and Try Again...", ShadowToast.getTextOfLatestToast());
	}
}
