/*
 * Shows the post-match screen. On a fresh launch it reads a request type, score, match and player
 * list from the launching intent, then aborts or submits the match through a MatchManager, or
 * shows a replay fragment right away. A submission's outcome arrives as a MatchEvent on the shared
 * bus and is handled by matchSubmitted, which either offers a retry dialog or swaps in the PLOW
 * fragment. Bus registration is tied to onCreate, onStart and onStop through one static flag, and
 * the last event is kept across state restores so fragments can be rebuilt from its match.
 */
package com.lanravo.activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;

import com.lanravo.R;
import com.lanravo.api.MatchManager;
import com.lanravo.api.SingletonBus;
import com.lanravo.fragment.PLOWFragment;
import com.lanravo.fragment.WatchReplayFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialogType;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.User;
import com.lanravo.model.events.MatchEvent;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.ReplayUtil;
import com.lanravo.util.Timber;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PLOWActivity extends PassthroughActivity implements PLOWFragment.onChangeFragmentsListener , WatchReplayFragment.onChangeFragmentsListener {

	public static final String TAG = PLOWActivity.class.getSimpleName();

	public static final String SCORE = "score";
	public static final String PLOW_TYPE = "plow_type";
	public static final String PLOW_MATCH = "plow_match";
	public static final String PLOW_PLAYERS = "plow_players";

	public static final int CANCEL_MATCH = 321;
	public static final int CANCEL_TURN = 111;


	public static final int SUBMIT_SCORE = 123;
	public static final int REPORT_TURN = 333;
	public static final int SHOW_CUSTOM_REPLAY = 322;
	public static final int SHOW_REPLAY = 323;

	/**
	 * Static, so every instance shares it; onStart and onStop test it so register and unregister
	 * calls stay paired.
	 */
	private static boolean isRegistered;
	public FragmentManager mFragMan;
	public MatchManager mManager;
	public User mUser;
	public MatchEvent event;

	/**
	 * Both fragment callbacks read the match of the last MatchEvent, so they need event set by
	 * matchSubmitted or by restored state.
	 */
	@Override
	public void showReplays() {
		setFragment(WatchReplayFragment.newInstance(this.event.match));
	}

	@Override
	public void showPLOW() {
		setFragment(PLOWFragment.newInstance(this.event.match));
	}

	public PLOWActivity getSelf() { return this; }


	@Override
	public void onCreate(Bundle aState) {
		super.onCreate(aState);

		setContentView(R.layout.activity_plow);
		ImageView bg = byId(R.id.skz_plow_bg); // Our favorite background image
		Picasso.with(this).load(R.drawable.bg_app).fit().into(bg);

		mManager = new MatchManager(this);
		mUser = LanravoUserPreferences.instance(this).getUser();

		mFragMan = getSupportFragmentManager();

		SingletonBus.INSTANCE.register(this);
		SingletonBus.INSTANCE.setPaused(false);
		isRegistered = true;

		// Only a fresh launch acts on the intent; after recreation the fragment manager restores
		// the fragments already shown.
		if (aState == null) {
			// The game is over once it opens this screen, so its replay recording ends.
			ReplayUtil.stopReplay();

			if (mUser == null) {
				finish();
				return;
			}

			// With no type extra the request falls back to CANCEL_MATCH, and with no score extra
			// the score becomes -1, so a bare intent aborts the match.
			int type = getIntent().getIntExtra(PLOW_TYPE, CANCEL_MATCH);
			String stringScore = getIntent().getStringExtra(SCORE);
			if(stringScore == null)
				stringScore = "-1";
			BigDecimal score = new BigDecimal(stringScore);
			Match match = getIntent().getParcelableExtra(PLOW_MATCH);
			ArrayList<Player> playerList = getIntent().getParcelableArrayListExtra(PLOW_PLAYERS);

			// Types with no case here, such as CANCEL_TURN or REPORT_TURN, do nothing.
			switch (type) {
				case CANCEL_MATCH:
					// Aborting a match implies instantly going home, so no fancy PLOW fragment here.
					mManager.abort(mUser, match);
					break;
				case SUBMIT_SCORE:
					// The PLOW fragment is shown once the submit result arrives.
					mManager.submit(mUser, match, score);
					break;
				case SHOW_CUSTOM_REPLAY:
					setFragment(WatchReplayFragment.newInstance(playerList, match));
					break;
				case SHOW_REPLAY:
					setFragment(WatchReplayFragment.newInstance(match));
					break;
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Skips the first onStart, since onCreate already registered; after an onStop it registers
		// again and unpauses the bus.
		if(!isRegistered) {
			SingletonBus.INSTANCE.register(this);
			SingletonBus.INSTANCE.setPaused(false);
			isRegistered = true;
		}
	}


	@Override
	protected void onStop() {
		super.onStop();
		if(isRegistered) {
			SingletonBus.INSTANCE.unregister(this);
			SingletonBus.INSTANCE.setPaused(true);
			isRegistered = false;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the last MatchEvent under the key match, read back in onRestoreInstanceState.
		outState.putParcelable("match", event);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		event = savedInstanceState.getParcelable("match");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mManager = null;
	}

	@Subscribe
	public void matchSubmitted(MatchEvent event) {

		this.event = event;
		// A null match in the event counts as a failed submission.
		if(event.match == null) {
			// No match came back: offer to retry the submission.
			GeneralAlertDialog.NoticeDialogListener listener = new GeneralAlertDialog.NoticeDialogListener() {
				@Override
				public void onDialogPositiveClick(DialogFragment dialog) {
					// Score and match are read again from the intent, with the same -1 score
					// default as onCreate.
					String stringScore = getIntent().getStringExtra(SCORE);
					if(stringScore == null)
						stringScore = "-1";

					BigDecimal score = new BigDecimal(stringScore);
					Match match = getIntent().getParcelableExtra(PLOW_MATCH);

					// Recreates the manager if onDestroy cleared it and registers again in case
					// onStop unregistered while the dialog was up; any exception here is logged
					// and the submit still goes ahead.
					try {
						if (mManager == null) {
							mManager = new MatchManager(getSelf());
						}
						SingletonBus.INSTANCE.register(getSelf());
						SingletonBus.INSTANCE.setPaused(false);
						isRegistered = true;
					}catch(Exception e){
						Timber.d("match manager already registered the PLOWActivity");
					}

					// The retried result comes back through matchSubmitted, so another failure
					// shows this dialog again.
					if(!isFinishing()) {

						mManager.submit(mUser, match, score);
					}else{
						Timber.d("Can't submit match score!!!");
					}
				}

				@Override
				public void onDialogNegativeClick(DialogFragment dialog) {}
			};

			GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(null, GeneralAlertDialogType.TIMEOUT_ON_SUBMIT_SCORE, listener);
			dialog.show(getSupportFragmentManager());
		}else {

			// Hide the spinning progress wheel, because we got our result.
			findViewById(R.id.progress_group).setVisibility(View.GONE);

			// And now show our fancy PLOW. Set it here.
			setFragment(PLOWFragment.newInstance(event.match));
		}
	}

	/**
	 * Each fragment replaces the container content and is pushed on the back stack under the name
	 * plow.
	 */
	private void setFragment(Fragment aFragment) {
		mFragMan.beginTransaction().replace(R.id.contents_container, aFragment).addToBackStack("plow").commit();
	}

	@Override
	public void onBackPressed() {
		// With more than one fragment, back uses the normal handling; with exactly one, it closes
		// the screen only when that fragment is a WatchReplayFragment and otherwise does nothing.
		if (mFragMan.getFragments().size() > 1) {
			super.onBackPressed();
		}else if(mFragMan.getFragments().size() > 0){
			//check if the last fragment is a WatchReplayFragment
			Fragment lastFrag = mFragMan.getFragments().get(mFragMan.getFragments().size()-1);
			if(lastFrag instanceof WatchReplayFragment){
				finish();
			}
		}
	}
}
