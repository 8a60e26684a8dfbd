/*
 * Checks the entry screen for a returning user. returning logs a user in and clears the
 * first-launch flag. completedUnseen goes further and leaves a finished match that has not been
 * seen: it joins the z-practice tournament, lets the rival finish with 10, submits 50 and waits
 * until the server has credited the z balance. The tests cover the greeting and its sign-in link,
 * an expired grant while offline, and the welcome back summary reaching home or a welcome screen
 * that was stopped and restarted.
 */
package com.lanravo.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanravo.EntryTestBase;
import com.lanravo.Lanravo;
import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.MatchManager;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.WelcomeBackFragment;
import com.lanravo.fragment.WelcomeExistingFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialogType;
import com.lanravo.model.Match;
import com.lanravo.model.Tournament;
import com.lanravo.model.User;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicReference;

import retrofit.LanravoError;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The returning user's welcome, the stored grant that is not logged in, welcome back. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest extends EntryTestBase {

    /**
     * Set by returning; null in any test before that call.
     */
    private LanravoUserPreferences mPrefs;

    private User returning() {
        User user = loginNewUser("alice", "secret1");
        mPrefs = LanravoUserPreferences.instance(mContext);
        mPrefs.setFirstLaunch(false);
        return user;
    }

    @Test
    public void aReturningUserIsGreetedByNameAndContinuesHome() {
        returning();
        launch();
        assertTrue(frag(null) instanceof WelcomeExistingFragment);
        assertEquals("alice", ((TextView) view(null, R.id.username)).getText().toString());
        assertEquals("Not alice? Sign in", ((TextView) view(null, R.id.different_user_sign_in)).getText().toString());
        click(null, R.id.different_user_sign_in);
        assertTrue(shown(mWelcome, "sign in"));

        click(null, R.id.button);
        assertEquals(HomeActivity.class.getName(), started(mWelcome));
    }

    @Test
    public void aStoredGrantThatIsNotLoggedInShowsTheConnectionErrorAndOkRetries() {
        returning();
        // Expired on any clock, and the launch cannot refresh it: the server is out of reach.
        mPrefs.updateGrant(mPrefs.getGrant(), -mPrefs.getGrant().getExpiresIn() * 1000L);
        // An unreachable host makes the grant refresh fail, which is what raises the connection
        // error.
        LanravoPreferences.instance(mContext).setServerUrl("http://offline.localhost");
        launch();
        String error = text(GeneralAlertDialogType.HTTP_CONNECTION_ERROR.getErrorMessage());
        assertEquals(error, alert());
        // OK retries, and while the host stays unreachable the same error comes back.
        click("alert", R.id.alert_ok);
        assertEquals(error, alert());

        // The grant is made fresh while the server stays unreachable, so this retry passes only
        // because no refresh is needed, and the welcome screen follows.
        mPrefs.updateGrant(mPrefs.getGrant(), System.currentTimeMillis());
        click("alert", R.id.alert_ok);
        assertNull(alert());
        assertTrue(frag(null) instanceof WelcomeExistingFragment);
    }

    /** A returning user with a completed match not seen yet. */
    private User completedUnseen() {
        User user = returning();
        mPrefs.setSeenMainTutorial(true);
        AtomicReference<Match> joined = new AtomicReference<>();
        ApiClient.getInstance(mContext).user().joinMatch(user.getId(), "t1",
                new UserApi.JoinMatch(mContext, Lanravo.GSON.fromJson("{id:'z-practice'}", Tournament.class)),
                new LanravoCallback<Match>(null, null, false, false) {
                    public void success(Match aMatch) { joined.set(aMatch); }
                    public void failure(LanravoError aError) { }
                });
        waitFor(() -> joined.get() != null);
        mServer.finishOpponent(joined.get().getId(), 10);
        new MatchManager(mContext).submit(user, joined.get(), new BigDecimal(50));
        // Polls the server's user JSON until the z balance shows the submit was processed, so the
        // match counts as completed.
        waitFor(() -> mServer.user("alice").contains("\"zBalance\":508"));
        return user;
    }

    @Test
    public void completedUnseenMatchesShowInWelcomeBackOnArrivalAndOnce() {
        completedUnseen();
        // Continue opens home; the welcome screen stops after home resumed, before the summary arrives.
        launch();
        click(null, R.id.button);
        Intent intent = shadowOf(mWelcome).getNextStartedActivity();
        mWelcomeController.pause();
        HomeActivity home;
        // Holding the lock until the welcome screen has stopped makes the summary arrive after
        // that stop, so home must be the one to show it.
        synchronized (mServer) { // the server answers once the lock is let go
            home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
            mWelcomeController.stop();
        }
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.contents_container) instanceof WelcomeBackFragment);
        View back = home.getSupportFragmentManager().findFragmentById(R.id.contents_container).getView();
        // The summary reports z18, the same value as its match row, and hides the ticketz row.
        assertEquals("z18", ((TextView) back.findViewById(R.id.cash)).getText().toString());
        assertEquals(View.GONE, back.findViewById(R.id.welcome_back_ticketz_layout).getVisibility());
        View row = ((RecyclerView) back.findViewById(R.id.matches)).getChildAt(0);
        assertEquals("z18", ((TextView) row.findViewById(R.id.welcome_back_item_result)).getText().toString());
        // Showing the summary marks the completed matches as seen, so they are not offered again.
        assertTrue(new MatchManager(mContext).getNewMatches("COMPLETED").isEmpty());
    }

    @Test
    public void afterLeavingAndComingBackTheWelcomeScreenStillGetsTheSummary() {
        User user = completedUnseen();
        launch();
        // The lifecycle cycle checks that a welcome screen resumed after being stopped still takes
        // a summary fetched afterwards with its own fragment manager.
        mWelcomeController.pause().stop().restart().start().resume();
        new MatchManager(mContext).fetchSummary(user, mContext, mWelcome.getSupportFragmentManager());
        waitFor(() -> frag(null) instanceof WelcomeBackFragment);
    }
}
