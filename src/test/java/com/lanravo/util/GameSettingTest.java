/*
 * Checks LanravoPreferences' game settings before and after a home screen loads. Before any login,
 * CASH_ENABLED reads "false" and the play-again maximums are 0 for true and 1000000 for false.
 * After a new user logs in and HomeActivity is set up, the server's values replace these defaults
 * and both play-again counters return to 0.
 */
package com.lanravo.util;

import com.lanravo.LanravoTestBase;
import com.lanravo.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Game settings: defaults until the home screen stores the server's; the play-again counters. */
@RunWith(RobolectricTestRunner.class)
public class GameSettingTest extends LanravoTestBase {

    @Test
    public void homeStoresServerSettingsOverDefaultsAndResetsPlayAgain() {
        LanravoPreferences prefs = LanravoPreferences.instance(mContext);
        assertEquals("false", prefs.getSetting(GameSetting.CASH_ENABLED));
        assertEquals(0, prefs.getMaxPlayAgainNumber(true));
        assertEquals(1000000, prefs.getMaxPlayAgainNumber(false));
        // Two adds for true and one for false show the counters are kept apart, reading 2 and 1.
        prefs.addPlayAgain(true);
        prefs.addPlayAgain(true);
        prefs.addPlayAgain(false);
        assertEquals(2, prefs.getPlayAgainNumber(true));
        assertEquals(1, prefs.getPlayAgainNumber(false));

        loginNewUser("ann", "pw1");
        // As MainTutorialTest shows, a new user's first home visit opens the tutorial; marking it
        // seen keeps that out of this test.
        LanravoUserPreferences.instance(mContext).setSeenMainTutorial(true);
        Robolectric.buildActivity(HomeActivity.class).setup();
        // CASH_ENABLED turning "true" shows the server settings are stored, so the later asserts
        // read the server's values: a maximum of 3 and a ticker of "30".
        waitFor(() -> "true".equals(prefs.getSetting(GameSetting.CASH_ENABLED)));
        assertEquals(3, prefs.getMaxPlayAgainNumber(true));
        assertEquals("30", prefs.getSetting(GameSetting.VERSUS_TICKER_TIME));
        assertEquals(0, prefs.getPlayAgainNumber(true));
        assertEquals(0, prefs.getPlayAgainNumber(false));
    }
}
