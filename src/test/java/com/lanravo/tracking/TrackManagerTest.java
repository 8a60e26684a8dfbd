/*
 * Checks the tracking calls made when the first-run avatar step finishes with the production
 * server URL, and by a later deposit. The test resets TrackManager's static kTracker by reflection
 * and walks WelcomeActivity to the pick avatar fragment. It then stores the production URL,
 * presses Next and sends a 25.00 deposit. The Feature stub logs every call under KochavaFeature,
 * so the test expects exactly three lines: init with the partner data, linkIdentity with the
 * stored user's id, and the deposit event.
 */
package com.lanravo.tracking;

import android.support.v4.app.FragmentActivity;

import com.lanravo.LanravoTestBase;
import com.lanravo.R;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Tracking starts from the first run's avatar step in production: init, identity, deposit. */
@RunWith(RobolectricTestRunner.class)
public class TrackManagerTest extends LanravoTestBase {

    @Test
    public void avatarNextInProductionLinksTheUserAndDepositsAreSent() throws Exception {
        // The tracker is made once per process; start this test without one.
        Field tracker = TrackManager.class.getDeclaredField("kTracker");
        tracker.setAccessible(true);
        tracker.set(null, null);
        FragmentActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> welcome.findViewById(R.id.skz_ftue_next) != null);
        welcome.findViewById(R.id.skz_ftue_next).performClick();
        waitFor(() -> welcome.getSupportFragmentManager().findFragmentByTag("pick avatar") != null);
        // The environment is production when the server URL is the production one.
        LanravoPreferences.instance(mContext).setServerUrl(LanravoPreferences.LANRAVO_PRODUCTION_URL);
        // Next is pressed only after the production URL is stored, so the avatar step sees
        // production at the moment of the press.
        welcome.getSupportFragmentManager().findFragmentByTag("pick avatar").getView()
                .findViewById(R.id.skz_btn_next).performClick();
        TrackManager.sendDepositAmountEvent("25.00");

        String userId = LanravoUserPreferences.instance(mContext).getUser().getId();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("KochavaFeature");
        // Exactly one init, one linkIdentity and one event; any further tracking call in this flow
        // changes the count.
        assertEquals(3, logs.size());
        // The init line prints the partner data map's toString, so partnerId and partner_name are
        // matched inside its braces.
        assertTrue(logs.get(0).msg, logs.get(0).msg.matches("init \\{.*partnerId=standin-game.*\\}")
                && logs.get(0).msg.contains("partner_name=lanravo"));
        // The identity map holds lanravo_userId set to the id that LanravoUserPreferences stores
        // for the new user.
        assertTrue(logs.get(1).msg, logs.get(1).msg.startsWith("linkIdentity {lanravo_userId=" + userId + "}"));
        assertTrue(logs.get(2).msg, logs.get(2).msg.startsWith("event deposit = 25.00"));
    }
}
