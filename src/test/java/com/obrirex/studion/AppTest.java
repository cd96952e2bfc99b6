package com.obrirex.studion;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.obrirex.backend.Backend;
import com.obrirex.helpers.Constants;
import com.obrirex.helpers.Utils;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

/** The backend replacement around each test, and the few steps the tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected Backend backend;

	@Before
	public void startBackend() {
		// Each test gets a fresh backend with its own data.
		backend = new Backend();
		// The Constants are static and outlive a test, so they are reset to the app's defaults
		// before each one.
		Constants.CANPLAY_CUSTOMPLAYER = true;
		Constants.CANPLAY_YOUTUBEPLAYER = false;
		Constants.CANPLAY_BROWSER = false;
		Constants.CONFIG_SUCCESS = false;
	}

	@After
	public void stopBackend() {
		backend.close();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return Utils.getPreference(app());
	}

	static void offline() {
		// With no active network, Utils.isInternetOn returns false.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	static void addAccount(String name, String type) {
		shadowOf(AccountManager.get(app())).addAccount(new Account(name, type));
	}

	static void logIn(String username) {
		// commit rather than apply, so the values are written before an activity reads them.
		prefs().edit().putBoolean("isLoggedIn", true).putString("username", username).commit();
	}

	static NavigationActivity navigation() {
		// setup runs create, start and resume, so the activity's views exist on return.
		return Robolectric.buildActivity(NavigationActivity.class).setup().get();
	}

	/** Clicks a dialog's button; the dialog hands the click on through the main looper. */
	static void press(Dialog dialog, int which) {
		((AlertDialog) dialog).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Fails the test after Idle's default of 15 seconds.
		assertTrue("timed out", Idle.until(done));
	}

	/** Waits until the list shows at least count rows' worth of data and has laid out its rows. */
	static void waitForRows(ListView list, int count) throws InterruptedException {
		// Both checks are needed: the data count, and laid-out children, because tests read rows
		// through getChildAt.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= count
				&& list.getChildCount() > 0);
	}

	/** Scrolls to the last row, as a user does, so that the adapter draws it. */
	static void scrollToEnd(ListView list) throws InterruptedException {
		// The list must not be empty, or this is -1.
		int last = list.getAdapter().getCount() - 1;
		list.setSelection(last);
		waitFor(() -> list.getLastVisiblePosition() >= last);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The first child under root whose text is the given one. */
	static View withText(View root, String text) {
		// Searches depth-first in child order and returns null when nothing matches.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Touches a row's menu button and picks the item from the popup menu it shows. */
	static void pickFromRowMenu(View row, int itemId) {
		View dots = row.findViewById(R.id.dotsbutton);
		// The popup is opened with a down touch at (1,1), not a click.
		dots.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// The menu's listener is called directly rather than through the popup's item view.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
	}
}
