package com.lanravo;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.lanravo.activity.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.MatchManager;
import com.lanravo.api.SingletonBus;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.AccountTestBase;
import com.lanravo.fragment.HomeFragment;
import com.lanravo.model.Match;
import com.lanravo.model.Tournament;
import com.lanravo.model.User;
import com.lanravo.model.events.MatchEvent;
import com.lanravo.util.LanravoUserPreferences;
import com.squareup.otto.Subscribe;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import retrofit.LanravoError;

/** The home tests: matches made on the server for the logged-in user, then HomeActivity. */
public abstract class HomeTestBase extends AccountTestBase {

    private MatchEvent mScored;

    private final Object mListener = new Object() {
        @Subscribe
        public void on(MatchEvent aEvent) {
            mScored = aEvent;
        }
    };

    /** Joins the tournament as the app does; with a score, plays it too. */
    protected Match join(String aTournament, Integer aScore) {
        User user = LanravoUserPreferences.instance(mContext).getUser();
        AtomicReference<Match> r = new AtomicReference<>();
        ApiClient.getInstance(mContext).user().joinMatch(user.getId(), null, new UserApi.JoinMatch(mContext,
                Lanravo.GSON.fromJson("{id:'" + aTournament + "'}", Tournament.class)),
                new LanravoCallback<Match>(null, null, false, false) {
                    public void success(Match aMatch) { r.set(aMatch); }
                    public void failure(LanravoError aError) { }
                });
        waitFor(() -> r.get() != null);
        if (aScore != null) {
            submit(r.get(), aScore);
        }
        return r.get();
    }

    /** Submits the score as the score screen does; the match the server answers, or null when refused. */
    protected Match submit(Match aMatch, int aScore) {
        SingletonBus.INSTANCE.setPaused(false);
        SingletonBus.INSTANCE.register(mListener);
        mScored = null;
        new MatchManager(mContext).submit(LanravoUserPreferences.instance(mContext).getUser(), aMatch, new BigDecimal(aScore));
        waitFor(() -> mScored != null);
        SingletonBus.INSTANCE.unregister(mListener);
        return mScored.match;
    }

    protected ActivityController<HomeActivity> mController;

    protected void start(Intent aIntent) {
        mController = Robolectric.buildActivity(HomeActivity.class, aIntent).setup();
        mHome = mController.get();
        idle();
    }

    /** Starts the hub as it is opened after a match: no welcome back. */
    protected void startAfterMatch() {
        start(new Intent().putExtra(HomeActivity.HIDE_WELCOME_SCREEN, true));
    }

    protected HomeFragment home() {
        return (HomeFragment) frag(HomeActivity.HOME);
    }

    /** Whether a fragment of the type is on screen, in the activity or a fragment within. */
    protected boolean showing(Class<?> aType) {
        return showing(mHome.getSupportFragmentManager(), aType);
    }

    private static boolean showing(FragmentManager aManager, Class<?> aType) {
        List<Fragment> fragments = aManager.getFragments();
        for (Fragment f : fragments == null ? new ArrayList<Fragment>() : fragments) {
            if (f != null && (aType.isInstance(f) && f.isVisible()
                    || f.isAdded() && showing(f.getChildFragmentManager(), aType))) {
                return true;
            }
        }
        return false;
    }
}
