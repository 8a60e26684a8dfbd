package com.lanravo.api;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.lanravo.LanravoTestBase;
import com.lanravo.activity.HomeActivity;
import com.lanravo.fragment.AppDisabledFragment;
import com.lanravo.fragment.dialog.SwitchAccounts;
import com.lanravo.model.User;
import com.lanravo.util.LanravoUserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import retrofit.LanravoError;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The server-side paths every call shares: token refresh and retry, no grant, a disabled app. */
@RunWith(RobolectricTestRunner.class)
public class LanravoCallbackTest extends LanravoTestBase {

    private FragmentManager home() {
        LanravoUserPreferences.instance(mContext).setSeenMainTutorial(true);
        return Robolectric.buildActivity(HomeActivity.class).setup().get().getSupportFragmentManager();
    }

    @Test
    public void expiredTokenIsRefreshedAndTheCallRetried() {
        loginNewUser("ann", "pw1");
        LanravoUserPreferences prefs = LanravoUserPreferences.instance(mContext);
        String old = prefs.getGrant().accessToken;
        mServer.expireAccessToken("ann");
        prefs.updateGrant(prefs.getGrant(), System.currentTimeMillis() - 7200000);
        AtomicReference<Object> r = new AtomicReference<>();
        ApiClient.getInstance(mContext).user().getUser(new LanravoCallback<User>((Context) null, null, false, true) {
            public void success(User aUser) { r.set(aUser); }
            public void failure(LanravoError aError) { r.set(aError); }
        });
        waitFor(() -> r.get() != null);
        assertEquals("ann", ((User) r.get()).getUsername());
        assertNotEquals(old, prefs.getGrant().accessToken);
        assertTrue(prefs.isLoggedIn());
    }

    @Test
    public void checkInWithoutGrantOpensSwitchAccounts() {
        loginNewUser("ann", "pw1");
        mServer.expireAccessToken("ann");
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
}
