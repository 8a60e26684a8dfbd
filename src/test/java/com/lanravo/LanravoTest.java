package com.lanravo;

import android.app.AlertDialog;
import android.os.Bundle;

import com.lanravo.db.LanravoDBHelper;
import com.lanravo.model.Match;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import standin.game.GameActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch's error dialogs, and the environment and code version guards. */
@RunWith(RobolectricTestRunner.class)
public class LanravoTest extends EntryTestBase {

    @Test
    public void launchErrorsShowTheirDialogAndOkReturnsToTheGame() {
        ShadowBuild.setFingerprint("generic/sdk_phone_x86/generic_x86:7.0");
        launch();
        assertEquals(text(R.string.skz_error_generic_device), okExits());

        // A game whose manifest lacks its id and names an activity that does not exist.
        ShadowBuild.setFingerprint("lanravo/phone:7.0");
        Bundle meta = shadowOf(mContext.getPackageManager())
                .getInternalMutablePackageInfo(mContext.getPackageName()).applicationInfo.metaData;
        meta.remove("lanravo_game_id");
        meta.putString("lanravo_game_activity", "standin.game.Missing");
        launch();
        String message = okExits();
        assertTrue(message, message.startsWith(text(R.string.skz_integration_menu_failure_dialog)));
        assertTrue(message, message.contains(text(R.string.skz_integration_game_id)));
        assertTrue(message, message.contains(text(R.string.skz_integration_game_activity_not_found) + " com.lanravo.standin.game.Missing"));
    }

    /** Clicks OK on the launch's dialog: Lanravo leaves to the game's exit activity. */
    private String okExits() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(GameActivity.class.getName(), started(mWelcome));
        assertTrue(mWelcome.isFinishing());
        return message;
    }

    @Test
    public void aNewServerOrGameClearsPrefsAndDbAndANewCodeVersionTheDb() {
        LanravoPreferences prefs = LanravoPreferences.instance(mContext);
        LanravoUserPreferences user = LanravoUserPreferences.instance(mContext);
        login("alice");
        launch();
        // The same server in other case and the same game clear nothing.
        prefs.setServerUrl("HTTP://LOCALHOST");
        launch();
        assertNotNull(user.getGrant());
        assertEquals(1, matches());

        prefs.setGameId("other-game");
        launch();
        assertNull(user.getGrant());
        assertNull(user.getUser());
        assertEquals(0, matches());
        assertEquals("other-game", prefs.getGameId());

        login("bob");
        prefs.setServerUrl("http://localhost:80");
        launch();
        assertNull(user.getGrant());
        assertEquals(0, matches());
        assertEquals("http://localhost:80", prefs.getServerUrl());

        // A different code version clears only the DB.
        login("carol");
        prefs.setLastKnownCodeVersion("2.1.2.94");
        launch();
        assertEquals("carol", user.getUser().getUsername());
        assertEquals(0, matches());
    }

    /** A returning user (not the first launch, so no screen clears the DB) with a match stored. */
    private void login(String aName) {
        loginNewUser(aName, "secret1");
        LanravoUserPreferences.instance(mContext).setFirstLaunch(false);
        LanravoDBHelper.getInstance(mContext).bulkUpsert(new Object[]{Lanravo.GSON.fromJson("{id:'m1'}", Match.class)});
    }

    private int matches() {
        return LanravoDBHelper.getInstance(mContext).query(Match.class).list().size();
    }
}
