/*
 * Stand-in for appcompat-v7's ActionBarActivity, which is not on Maven Central: a
 * FragmentActivity whose support action bar is the framework's own.
 */
package android.support.v7.app;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class ActionBarActivity extends FragmentActivity {

	public void setSupportActionBar(Toolbar toolbar) {
		setActionBar(toolbar);
	}

	/**
	 * Framework ActionBar here, not the appcompat type.
	 */
	public ActionBar getSupportActionBar() {
		return getActionBar();
	}
}
