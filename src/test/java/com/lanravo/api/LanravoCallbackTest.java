/*
 * Tests for the behaviour every API call shares: token refresh and retry, a missing grant, a
 * disabled account, delivery after the screen has stopped, and the retry interceptor giving up.
 * Each test logs a user in, changes the server's state through mServer, then makes or triggers a
 * call. The test then blocks in waitFor until a callback result or a fragment appears. Results
 * cross from the callback to the test thread through an AtomicReference.
 */
package com.lanravo.api;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.lanravo.LanravoTestBase;
import com.lanravo.activity.HomeActivity;
import com.lanravo.fragment.AppDisabledFragment;
import com.lanravo.fragment.dialog.SwitchAccounts;
import com.lanravo.model.User;
import com.lanravo.util.LanravoUserPreferences;
import com.squareup.okhttp.Connection;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import retrofit.LanravoError;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The paths every call shares: token refresh and retry, no grant, a disabled app, a failure while in the
 * background or on every attempt.
 */
@RunWith(RobolectricTestRunner.class)
public class LanravoCallbackTest extends LanravoTestBase {

    /**
     * Stores the main tutorial as seen before the activity is built, so the start-up already finds
     * the flag. setup() takes HomeActivity through create, start and resume, and the returned
     * fragment manager lets tests look up dialogs by tag.
     */
    private FragmentManager home() {
        LanravoUserPreferences.instance(mContext).setSeenMainTutorial(true);
        return Robolectric.buildActivity(HomeActivity.class).setup().get().getSupportFragmentManager();
    }

    @Test
    public void expiredTokenIsRefreshedAndTheCallRetried() {
        loginNewUser("ann", "pw1");
        LanravoUserPreferences prefs = LanravoUserPreferences.instance(mContext);
        String old = prefs.getGrant().accessToken;
        // The server stops accepting the token, and the stored grant is back-dated by two hours
        // (7,200,000 ms), so neither side still treats it as fresh.
        mServer.expireAccessToken("ann");
        prefs.updateGrant(prefs.getGrant(), System.currentTimeMillis() - 7200000);
        // Holds either a User or a LanravoError, so the cast at the end fails with
        // ClassCastException if the refresh path delivered an error instead.
        AtomicReference<Object> r = new AtomicReference<>();
        ApiClient.getInstance(mContext).user().getUser(new LanravoCallback<User>(null, null, false, true) {
            public void success(User aUser) { r.set(aUser); }
            public void failure(LanravoError aError) { r.set(aError); }
        });
        waitFor(() -> r.get() != null);
        assertEquals("ann", ((User) r.get()).getUsername());
        // A changed token shows the call went through a refresh rather than reusing the old grant.
        assertNotEquals(old, prefs.getGrant().accessToken);
        assertTrue(prefs.isLoggedIn());
    }

    @Test
    public void checkInWithoutGrantOpensSwitchAccounts() {
        loginNewUser("ann", "pw1");
        mServer.expireAccessToken("ann");
        // Expiring the token on the server and then dropping the local grant leaves the session
        // with nothing to refresh from.
        LanravoUserPreferences.instance(mContext).clearGrant();
        FragmentManager fm = home();
        waitFor(() -> fm.findFragmentByTag("dialog") instanceof SwitchAccounts);
    }

    @Test
    public void disabledUserSeesAppDisabled() {
        loginNewUser("ann", "pw1");
        mServer.disableUser("ann");
        FragmentManager fm = home();
        waitFor(() -> fm.findFragmentByTag("appDisabledFragment") instanceof AppDisabledFragment);
    }

    @Test
    public void aFailureAfterTheScreenWentToTheBackgroundIsStillDelivered() {
        loginNewUser("ann", "pw1");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Lets start-up work finish before the screen goes to the background, so only the later
        // call is in flight.
        idle();
        // Pause, save state, then stop, in the order Android uses when an activity leaves the
        // foreground; the callback is created only after the host has stopped.
        home.pause().saveInstanceState(new Bundle()).stop();
        mServer.disableUser("ann");
        AtomicReference<LanravoError> r = new AtomicReference<>();
        ApiClient.getInstance(mContext).user().getUser(new LanravoCallback<User>(home.get()) {
            public void success(User aUser) { }
            public void failure(LanravoError aError) { r.set(aError); }
        });
        waitFor(() -> r.get() != null);
    }

    @Test
    public void whenEveryAttemptThrowsTheLastFailureIsThrown() {
        IOException down = new IOException("network unreachable");
        // Every proceed throws the same instance, so each retry fails the same way and the
        // interceptor can only surface that exception.
        Interceptor.Chain chain = new Interceptor.Chain() {
            public Request request() { return new Request.Builder().url("http://localhost/v1/user").build(); }
            public Response proceed(Request aRequest) throws IOException { throw down; }
            public Connection connection() { return null; }
        };
        // Interrupted, the interceptor waits for no next attempt.
        Thread.currentThread().interrupt();
        try {
            new LanravoRetryInterceptor(ApiClient.getInstance(mContext)).intercept(chain);
            fail("No failure thrown");
        } catch (IOException e) {
            // IOException keeps Object's equals, so this checks that the very instance from
            // proceed is rethrown, not a wrapper.
            assertEquals(down, e);
        } finally {
            // Clears the interrupt flag so the runner thread is not left interrupted for the tests
            // that follow.
            Thread.interrupted();
        }
    }
}
