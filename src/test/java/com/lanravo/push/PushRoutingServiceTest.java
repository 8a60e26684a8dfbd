/*
 * Exercises push handling in the hub in two ways. One is a RECEIVE broadcast that receive() sends
 * to the app's own package with title, message, navigation and icon extras. The other is a
 * PushMessage in the pushMessage extra of a launch or new intent. Each navigation value is checked
 * against where it leads. trophies opens TrophyHomeFragment as the item fragment, leaderboard
 * selects RANKINGS and tournament selects PLAY. tournamentResults and rematchChallenge select
 * HOME, and a null value leaves the tab as it was.
 */
package com.lanravo.push;

import android.content.Intent;
import android.view.View;

import com.lanravo.HomeTestBase;
import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.fragment.TrophyHomeFragment;
import com.lanravo.util.LanravoPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.lanravo.fragment.HomeFragment.Tab.*;
import static org.junit.Assert.*;

/** Push registration, incoming and stored pushes shown in-app, and where a push leads. */
@RunWith(RobolectricTestRunner.class)
public class PushRoutingServiceTest extends HomeTestBase {

    /**
     * The message is the title plus "!", so a push titled Stored is expected to show Stored!.
     */
    private static PushMessage push(String aTitle, String aNavigation) {
        PushMessage push = new PushMessage();
        push.title = aTitle;
        push.message = aTitle + "!";
        push.navigation = aNavigation;
        return push;
    }

    /** The push service's broadcast of a message to the app; its data are strings. */
    private void receive(String aTitle, String aNavigation, String aIcon) {
        // A null aIcon leads to a hidden icon in the banner, while a drawable id passed as text
        // makes it visible.
        mContext.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(mContext.getPackageName())
                .putExtra("title", aTitle).putExtra("message", aTitle + "!").putExtra("navigation", aNavigation)
                .putExtra("icon", aIcon));
        later(0);
    }

    private void tap(String aTitle) {
        assertEquals(aTitle, text(view(R.id.skz_notification_title)));
        click(view(R.id.skz_notification_root));
        // After the tap the banner's root is gone, so each push is shown once.
        assertNull(view(R.id.skz_notification_root));
    }

    @Test
    public void registersTokenAndShowsStoredAndIncomingPushesThatRouteOnTap() {
        login("push1");
        // This push arrives before the hub starts, so it is held and shown only once
        // startAfterMatch brings the home screen up.
        receive("Stored", "trophies", null);
        startAfterMatch();
        LanravoPreferences prefs = LanravoPreferences.instance(mContext);
        waitFor(() -> prefs.getPushToken() != null);
        // The InstanceID stub builds tokens that begin with push-, and the token's id must be in
        // the registered set.
        assertTrue(prefs.getPushToken().token.startsWith("push-"));
        assertTrue(prefs.getRegisteredPushIDS().contains(prefs.getPushToken().id));

        assertEquals("Stored!", text(view(R.id.skz_notification_message)));
        assertEquals(View.GONE, view(R.id.skz_notification_icon).getVisibility());
        // Once the stored push has been shown, the stored list is empty again.
        assertEquals(0, prefs.getPushMessages().length);
        tap("Stored");
        assertTrue(frag("item") instanceof TrophyHomeFragment);

        // While the hub is in front a push shows at once; one without a target only goes away.
        receive("Live", "leaderboard", String.valueOf(R.drawable.bg_app));
        assertEquals(View.VISIBLE, view(R.id.skz_notification_icon).getVisibility());
        tap("Live");
        // Routing to leaderboard closes the trophy item fragment opened earlier and selects
        // RANKINGS.
        assertNull(frag("item"));
        assertEquals(RANKINGS, home().mCurrentTab);
        receive("Note", null, null);
        tap("Note");
        // A push with no navigation only closes the banner, so the tab stays RANKINGS.
        assertEquals(RANKINGS, home().mCurrentTab);
    }

    /**
     * Hands the running activity a new intent carrying a PushMessage titled P with the given
     * navigation.
     */
    private void newIntent(ActivityController<HomeActivity> aHome, String aNavigation) {
        aHome.newIntent(new Intent().putExtra("pushMessage", push("P", aNavigation)));
        later(0);
    }

    @Test
    public void pushMessageExtraRoutesAtLaunchAtOnceOrOnResume() {
        login("push2");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent()
                .putExtra(HomeActivity.HIDE_WELCOME_SCREEN, true).putExtra("pushMessage", push("P", "tournament")));
        mHome = home.setup().get();
        later(0);
        // The tournament push in the launch intent selects PLAY without any tap.
        assertEquals(PLAY, home().mCurrentTab);
        newIntent(home, "trophies");
        assertTrue(frag("item") instanceof TrophyHomeFragment);
        newIntent(home, "tournamentResults");
        assertNull(frag("item"));
        assertEquals(HOME, home().mCurrentTab);
        newIntent(home, "leaderboard");
        assertEquals(RANKINGS, home().mCurrentTab);
        newIntent(home, "rematchChallenge");
        assertEquals(HOME, home().mCurrentTab);

        // A push arriving while stopped waits for the next resume.
        home.pause().stop();
        newIntent(home, "tournament");
        // While the activity is stopped the tournament push does not change the tab; PLAY is
        // selected only after start and resume.
        assertEquals(HOME, home().mCurrentTab);
        home.start().resume();
        later(0);
        assertEquals(PLAY, home().mCurrentTab);
    }
}
