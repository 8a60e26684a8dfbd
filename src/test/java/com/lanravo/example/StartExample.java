/*
 * Starts the local server and plays the game's side of the start-up, launching from a GameActivity
 * and printing the first screen it reaches. Robolectric does not follow startActivity, so the test
 * picks up the launched intent and builds WelcomeActivity from it by hand. It then fails if a
 * start-up alert is showing or the first fragment is not the intro.
 */
package com.lanravo.example;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravo.Lanravo;
import com.lanravo.R;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.fragment.FTUEFragment;
import com.lanravo.util.LanravoPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.game.GameActivity;
import standin.server.StandInServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the game's part: starts the stand-in server, launches Lanravo and prints its first screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StartExample {

    @Test
    public void start() throws Exception {
        StandInServer.start();

        // The game's own screen, which opens Lanravo.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The server URL must be stored before launch, which reads it during its start-up checks.
        LanravoPreferences.instance(game).setServerUrl("http://localhost");
        Lanravo.launch(game);

        // Returns the intent the launch passed to startActivity, or null if none was started.
        Intent launched = shadowOf(game).getNextStartedActivity();
        assertNotNull("Lanravo started no activity", launched);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launched).setup().get();
        // Runs the work WelcomeActivity posted to the main looper, such as the start-up checks and
        // fragment transactions.
        shadowOf(Looper.getMainLooper()).idle();

        // The most recent AlertDialog, or null if none was ever created; its message is printed
        // first so a failing run still shows why.
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        if (error != null && error.isShowing()) {
            System.out.println("Startup dialog: " + shadowOf(error).getMessage());
        }
        assertNull("the launch checks failed", error);

        Fragment screen = welcome.getSupportFragmentManager().findFragmentById(R.id.contents_container);
        System.out.println("First screen: " + (screen == null ? "none" : screen.getClass().getSimpleName()));
        if (screen != null && screen.getView() != null) {
            printTexts(screen.getView());
        }
        assertTrue("the first screen is not the intro", screen instanceof FTUEFragment);
    }

    /**
     * Walks the view tree depth first and prints each visible TextView, including subclasses such
     * as Button. Only each view's own visibility is checked, so text inside a hidden parent is
     * still printed.
     */
    private static void printTexts(View aView) {
        if (aView instanceof TextView && aView.getVisibility() == View.VISIBLE) {
            System.out.println("  " + aView.getClass().getSimpleName() + ": " + ((TextView) aView).getText());
        }
        if (aView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) aView;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
