/*
 * Leads into NavigationActivity by Facebook login, by choosing a gmail.com Google account on the
 * device, or by skipping. The Facebook path opens a read session for email and, once open, fetches
 * the user and forwards the email; the Google path shows the matching accounts in a single-choice
 * dialog. Facebook outcomes and a confirmed Google choice end in openNavigation, which passes the
 * account in the "result" extra, empty with RESULT_CANCELED on failure. onActivityResult must hand
 * results to the active Facebook session for its callback to fire.
 */
package com.obrirex.studion;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obrirex.helpers.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener,
		DialogInterface.OnClickListener {

	// GPlus Parameters
	private static final int RC_SIGN_IN = 0;

	private static final String PERMISSION = "publish_actions, email";

	private final static int PROFILE_PIC_SIZE = 400;

	private GoogleApiClient mGoogleApiClient;

	private boolean mIntentInProgress;

	private boolean mSignInClicked;

	private ConnectionResult mConnectionResult;

	// facebook
	private ImageButton loginBtn;

	private TextView username;

	private static final String TAG = "LoginActivity";

	private Session session;

	private TextView skip;

	/**
	 * Filled by showUseCredentialsDialog before the dialog is shown; the YES handler indexes it by
	 * the list's checked position.
	 */
	private CharSequence[] items = null;

	private CharSequence checkedItem;

	private ImageButton btnSignIn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		skip = (TextView) findViewById(R.id.skip);
		btnSignIn = (ImageButton) findViewById(R.id.signin);
		loginBtn = (ImageButton) findViewById(R.id.fb_login_button);

		skip.setOnClickListener(this);
		btnSignIn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {

		/* Facebook Button Configuration */

		if (view.getId() == R.id.fb_login_button) {
			if (Utils.isInternetOn(LoginActivity.this)) {

				openSessionForRead();
			} else {
				Toast.makeText(LoginActivity.this,
						"Internet required for Facebook Login",
						Toast.LENGTH_SHORT).show();
			}
		}

		/* Google plus Button Configuration */

		if (view.getId() == R.id.signin) {

			showUseCredentialsDialog();
		}

		// Skipping opens navigation without a result extra and leaves this activity running
		// beneath it.
		if (view.getId() == R.id.skip) {

			Intent intent = new Intent(LoginActivity.this,
					NavigationActivity.class);

			startActivity(intent);

		}

	}

	/**
	 * Requests only the email permission; the status callback drives everything after that, so
	 * nothing is returned here.
	 */
	public void openSessionForRead() {
		try {

			Session.OpenRequest openobj = new Session.OpenRequest(
					LoginActivity.this);

			openobj.setPermissions(Arrays.asList("email"));
			// Runs on each session state change: an open session fetches the user, a closed one
			// from a failed or cancelled login navigates with an empty result, and other states
			// are ignored.
			openobj.setCallback(new Session.StatusCallback() {

				@Override
				public void call(Session session, SessionState state,
						Exception exception) {

					if (session.isOpened()) {
						Request request = Request.newMeRequest(session,
								new Request.GraphUserCallback() {

									@Override
									public void onCompleted(GraphUser user,
											Response response) {

										// A null user or response opens navigation with an empty
										// result.
										if (user != null
												&& response != null) {
											try {
												GraphObject go = response
														.getGraphObject();
												// The email is read from the raw JSON; getString
												// throws JSONException when the field is absent,
												// which leads to the cancelled path.
												JSONObject jso = go
														.getInnerJSONObject();

												String emailid = jso
														.getString("email");

												if (emailid != null
														&& emailid.length() > 0) {
													openNavigation(emailid, RESULT_OK);
												} else {
													openNavigation("", RESULT_CANCELED);
												}

											} catch (JSONException e) {
												openNavigation("", RESULT_CANCELED);
											}
										} else {
											openNavigation("", RESULT_CANCELED);
										}
									}
								});

						// executeAsync returns at once, and onCompleted above receives the user
						// later.
						request.executeAsync();
					} else if (session.isClosed()) {
						openNavigation("", RESULT_CANCELED);
					}
				}
			});

			// Making the new session active before openForRead lets onActivityResult find it
			// through getActiveSession when the login screen returns.
			Session session = new Session(LoginActivity.this);
			Session.setActiveSession(session);
			session.openForRead(openobj);
		} catch (Exception e) {
			openNavigation("", RESULT_CANCELED);
		}
	}

	/**
	 * Opens NavigationActivity with the account as "result". setResult only matters if a caller
	 * started this activity for a result; navigation happens anyway.
	 */
	private void openNavigation(String result, int resultCode) {
		Intent returnIntent = new Intent(LoginActivity.this, NavigationActivity.class);
		returnIntent.putExtra("result", result);
		setResult(resultCode, returnIntent);
		startActivity(returnIntent);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestcode, int resultcode, Intent data) {
		super.onActivityResult(requestcode, resultcode, data);
		// Hands each activity result to the active Facebook session, which completes the login and
		// fires the status callback; openSessionForRead must have set that session first.
		Session.getActiveSession().onActivityResult(LoginActivity.this,
				requestcode, resultcode, data);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Lists accounts of type com.google whose name ends in gmail.com; a com.google account at any
	 * other domain, or an account of another type, is left out.
	 */
	public void showUseCredentialsDialog() {

		List<String> googleAccounts = new ArrayList<String>();

		AccountManager accountManager = AccountManager
				.get(LoginActivity.this);

		Account[] accounts = accountManager.getAccounts();

		for (Account account : accounts) {
			if (account.type.equals("com.google")) {
				if (account.name.endsWith("gmail.com")) {
					googleAccounts.add(account.name);
				}

			}
		}

		if (googleAccounts != null && googleAccounts.size() > 0) {

			items = googleAccounts.toArray(new CharSequence[googleAccounts
					.size()]);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("StudioN App Wants to use below Account Details");

			// Row 0 starts checked, and passing this also routes row taps to
			// onClick(DialogInterface, int) with which set to the row position, which the switch
			// ignores because the button constants are negative.
			builder.setSingleChoiceItems(items, 0, this);
			checkedItem = items[0];

			builder.setPositiveButton("YES", this);
			builder.setNegativeButton("NO", this);
			// Not cancelable, so the dialog closes only through YES or NO.
			builder.setCancelable(false);
			builder.create().show();

		} else {
			Toast.makeText(LoginActivity.this,
					"No Google account associated with this device",
					Toast.LENGTH_LONG).show();

			// With no matching account the activity closes without navigating.
			finish();
		}

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:

			ListView lw = ((AlertDialog) dialog).getListView();

			// Stays 0, the preselected row, unless the user taps another.
			int checkedposition = lw.getCheckedItemPosition();

			openNavigation(items[checkedposition].toString(), RESULT_OK);

			break;

		case DialogInterface.BUTTON_NEGATIVE:

			// NO returns an empty result and closes the activity without opening navigation.
			Intent intent = new Intent();
			intent.putExtra("result", "");
			setResult(RESULT_CANCELED, intent);
			finish();

			break;

		}

	}

}
