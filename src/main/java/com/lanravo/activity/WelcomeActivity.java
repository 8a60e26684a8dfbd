package com.lanravo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.lanravo.R;
import com.lanravo.api.MatchManager;
import com.lanravo.api.SingletonBus;
import com.lanravo.fragment.WelcomeBackFragment;
import com.lanravo.fragment.WelcomeExistingFragment;
import com.lanravo.fragment.WelcomeFragment;
import com.lanravo.fragment.dialog.ForgotLoginDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialogType;
import com.lanravo.model.User;
import com.lanravo.model.events.MatchSummaryEvent;
import com.lanravo.util.GameUtils;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * Entry screen. Emulator and startup errors take priority over the normal welcome flow.
 */
public class WelcomeActivity extends PassthroughActivity implements ForgotLoginDialog.ResetPasswordListener {

	private LanravoUserPreferences mPref;
	public FragmentManager mFragMan;
	public User mUser;
	public MatchManager mManager;
	public static String STARTUP_ERRORS = "lanravo_startup_errors";
	public static String EMULATOR_ERROR = "lanravo_emulator_error";

	@Override
	public void onCreate(Bundle aState) {
		super.onCreate(aState);
		
		// The emulator error is checked first; the startup error list is shown only without it.
		// Either dialog exits Lanravo on OK and skips the manager and bus setup, so mPref, mFragMan
		// and mManager stay null.
		ArrayList<String> errors = getIntent().getStringArrayListExtra(STARTUP_ERRORS);
		final String emulator = getIntent().getStringExtra(EMULATOR_ERROR);

		if (emulator != null) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.skz_integration_menu_alert)
					.setMessage(getString(R.string.skz_error_generic_device))
					.setPositiveButton(R.string.skz_debug_menu_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							GameUtils.exitLanravo(WelcomeActivity.this);

						}
					}).show();
		} else if (errors != null && errors.size() > 0) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.skz_integration_menu_alert)
					.setMessage(getString(R.string.skz_integration_menu_failure_dialog) + "\n" + errors.toString().replace("[", "").replace("]", "").replace(",", "\n"))
					.setPositiveButton(R.string.skz_debug_menu_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							GameUtils.exitLanravo(WelcomeActivity.this);
						}
					}).show();
		} else {

			mManager = new MatchManager(this);
			SingletonBus.INSTANCE.register(this);
			SingletonBus.INSTANCE.setPaused(false);

			mPref = LanravoUserPreferences.instance(this);


			mUser = mPref.getUser();
			mFragMan = getSupportFragmentManager();
			// Only on a fresh start; on recreation the fragment manager restores the current
			// screen.
			if (aState == null) {
				checkUserState();
			}
		}
	}

	public void checkUserState(){

		// Logged out but holding a stored grant: OK reruns this check, so the error dialog returns
		// until the login state or grant changes. A returning user past the first launch is
		// welcomed by name; otherwise the welcome screen is shown.
		if (!mPref.isLoggedIn() && mPref.getGrant() != null) {
			// Not logged in despite a stored grant: show a connection error and retry on OK.
			GeneralAlertDialog.NoticeDialogListener listener = new GeneralAlertDialog.NoticeDialogListener() {
				@Override
				public void onDialogPositiveClick(DialogFragment dialog) {
					checkUserState();
				}

				@Override
				public void onDialogNegativeClick(DialogFragment dialog) {
				}
			};

			GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(null, GeneralAlertDialogType.HTTP_CONNECTION_ERROR);
			// The listener and button options are set through static setters after newInstance.
			GeneralAlertDialog.setListener(listener);
			GeneralAlertDialog.setShowCancelButton(false);
			GeneralAlertDialog.setShowOkButton(true);

			dialog.show(getSupportFragmentManager());
		}
		else if (mUser != null && mPref.getGrant() != null && !mPref.isFirstLaunch()) {
			setFragment(WelcomeExistingFragment.newInstance(mUser));
		}
		else {
			setFragment(new WelcomeFragment());
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// onStop unregistered; only the normal onCreate path (which set mManager) registers again.
		if (mManager != null) {
			SingletonBus.INSTANCE.register(this);
			SingletonBus.INSTANCE.setPaused(false);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Registration happens only in the normal onCreate path and on restart, so unregistering
		// can fail after an error dialog. The exception is printed and ignored.
		try {
			SingletonBus.INSTANCE.unregister(this);
			SingletonBus.INSTANCE.setPaused(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mManager = null;
	}

	public MatchManager getManager() {
		return mManager;
	}

	@Subscribe
	public void launchWelcomeBack(MatchSummaryEvent event) {
		Timber.d("EVENT = " + event.matches);
		mUser = LanravoUserPreferences.instance(this).getUser();
		// A null or empty match list leaves the current screen as is and only logs.
		if(event.matches == null || event.matches.size() == 0) {
			Timber.d("EVENT LAUNCH FIRST!");
		}else {
			setFragment(WelcomeBackFragment.newInstance(event));
			// once welcome back screen has been seen, mark all the matches as seen
			mManager.markAsSeen(event.matches);
			Timber.d("EVENT LAUNCH SECOND!");
		}
	}

	private void setFragment(Fragment aFragment) {
		mFragMan.beginTransaction().replace(R.id.contents_container, aFragment).addToBackStack("welcome").commit();
	}

	@Override
	public void onBackPressed() {
		// Back always exits Lanravo, whatever is on the back stack.
		GameUtils.exitLanravo(this);
	}

	@Override
	public void resetPasswordRequestSent() {
		GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_password_reset_sent,
				false, true, false);
		dialog.show(getSupportFragmentManager());

	}
}
