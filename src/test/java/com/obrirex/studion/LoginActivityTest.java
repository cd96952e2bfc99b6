/*
 * Drives LoginActivity under Robolectric through its three ways out: skip, Google account sign-in
 * and Facebook sign-in. Each test sets up accounts or connectivity first, builds a fresh activity,
 * clicks one button, and then either checks that the next started activity is NavigationActivity
 * with the expected "result" extra, or checks the toast and whether the screen is finishing when
 * nothing is started.
 */
package com.obrirex.studion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.obrirex.helpers.ImageCacheManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The start, skip, and the Google and Facebook sign-in. */
public class LoginActivityTest extends AppTest {

	private LoginActivity login() {
		// setup() takes the activity through create, start and resume, so its views are laid out
		// and clickable when this returns.
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private static void assertOpensNavigationWith(LoginActivity login, String result) {
		// getNextStartedActivity takes the intent off the shadow's queue, so a second call in the
		// same test sees the following start or null.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
		// The skip path starts navigation with no "result" extra at all, which reads as null here;
		// the Facebook failure path passes an empty string instead.
		assertEquals(result, next.getStringExtra("result"));
	}

	@Test
	public void startCreatesTheApplicationAndShowsTheLauncherWithItsButtons() {
		// Resolving a MAIN/LAUNCHER intent limited to the app's package shows that LoginActivity
		// is the activity the package manager picks as the launcher entry.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app().getPackageName());
		assertEquals(LoginActivity.class.getName(),
				app().getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
		assertSame(app(), StudioNApplication.getInstance());
		assertNotNull(ImageCacheManager.getInstance().getImageLoader());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
		// isShown is true only when the view and every ancestor are visible, so a hidden container
		// fails this check as well.
		for (int id : new int[] { R.id.skip, R.id.signin, R.id.fb_login_button }) {
			assertTrue(login.findViewById(id).isShown());
		}
	}

	@Test
	public void skipOpensNavigation() {
		LoginActivity login = login();
		login.findViewById(R.id.skip).performClick();
		assertOpensNavigationWith(login, null);
	}

	@Test
	public void googleSignInOffersTheGmailAccountsAndOpensNavigationWithTheChosenOne() {
		// Only two of these four accounts should be offered: the com.other account and the
		// com.google account outside gmail.com are both left out, as the count of 2 below asserts.
		addAccount("first.reader@gmail.com", "com.google");
		addAccount("work@company.example", "com.google");
		addAccount("second.reader@gmail.com", "com.google");
		addAccount("someone@gmail.com", "com.other");
		LoginActivity login = login();

		login.findViewById(R.id.signin).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListView accounts = dialog.getListView();
		assertEquals(2, accounts.getAdapter().getCount());
		// Position 1 holds the third account added, so the offered rows keep the order in which
		// the accounts were added.
		assertEquals("second.reader@gmail.com", accounts.getAdapter().getItem(1).toString());
		// Checking a row does not sign in by itself; the positive button confirms the checked
		// choice.
		accounts.performItemClick(null, 1, 1);
		press(dialog, DialogInterface.BUTTON_POSITIVE);

		assertOpensNavigationWith(login, "second.reader@gmail.com");
	}

	@Test
	public void googleSignInNoClosesTheScreen() {
		addAccount("first.reader@gmail.com", "com.google");
		LoginActivity login = login();
		login.findViewById(R.id.signin).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);

		assertTrue(login.isFinishing());
		// Declining finishes the login screen without opening navigation.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void googleSignInWithoutAnAccountSaysSoAndCloses() {
		LoginActivity login = login();
		login.findViewById(R.id.signin).performClick();

		// With no Google account on the device, the activity shows this toast and finishes instead
		// of showing a dialog.
		assertEquals("No Google account associated with this device", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
	}

	@Test
	public void facebookSignInOpensNavigationWithTheAccountsEmail() throws Exception {
		addAccount("fan@mail.example", "com.facebook.auth.login");
		LoginActivity login = login();
		login.findViewById(R.id.fb_login_button).performClick();

		// The Facebook result arrives later than the click; peekNextStartedActivity leaves the
		// intent queued so that assertOpensNavigationWith can still take it.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertOpensNavigationWith(login, "fan@mail.example");
	}

	@Test
	public void facebookSignInThatFailsOpensNavigationWithAnEmptyResult() throws Exception {
		LoginActivity login = login();
		login.findViewById(R.id.fb_login_button).performClick();

		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		// With no Facebook account, navigation still opens, but with an empty "result".
		assertOpensNavigationWith(login, "");
	}

	@Test
	public void facebookSignInOfflineSaysInternetIsRequired() {
		addAccount("fan@mail.example", "com.facebook.auth.login");
		offline();
		LoginActivity login = login();
		View facebook = login.findViewById(R.id.fb_login_button);
		facebook.performClick();

		assertEquals("Internet required for Facebook Login", ShadowToast.getTextOfLatestToast());
		// Offline, the click only shows the toast: the screen is not finished and no activity is
		// started.
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
