/*
 * Follows a first run from WelcomeActivity: Next on the first screen, then Next on the pick avatar
 * fragment, which brings up TutorialReadyToPlay under the tag game_image_url. The test checks the
 * image URL argument and that the image is visible. It also checks that nothing was tracked
 * outside production, and that the ready button starts the game activity and finishes the welcome
 * screen.
 */
package com.lanravo.tutorial;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.lanravo.LanravoTestBase;
import com.lanravo.R;
import com.lanravo.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first game's ready-to-play screen, reached from the first run's avatar step. */
@RunWith(RobolectricTestRunner.class)
public class ReadyToPlayTest extends LanravoTestBase {

    @Test
    public void firstRunShowsTheTournamentTutorialAndItsButtonStartsTheGame() {
        FragmentActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The first screen's Next is looked up only after the wait finds it, as it may not exist
        // right after setup.
        waitFor(() -> welcome.findViewById(R.id.skz_ftue_next) != null);
        welcome.findViewById(R.id.skz_ftue_next).performClick();
        waitFor(() -> welcome.getSupportFragmentManager().findFragmentByTag("pick avatar") != null);
        welcome.getSupportFragmentManager().findFragmentByTag("pick avatar").getView()
                .findViewById(R.id.skz_btn_next).performClick();
        waitFor(() -> welcome.getSupportFragmentManager().findFragmentByTag("game_image_url") != null);

        TutorialReadyToPlay ready = (TutorialReadyToPlay) welcome.getSupportFragmentManager()
                .findFragmentByTag("game_image_url");
        // The expected image URL ties the tutorial picture to z-practice, the practice tournament
        // id used across these tests.
        assertEquals("http://localhost/v1/images/z-practice-tutorial.png",
                ready.getArguments().getString(TutorialReadyToPlay.IMAGE_GAME_TAG));
        assertTrue(ready.getView().findViewById(R.id.game_image).isShown());
        // Outside production the avatar step tracks nothing.
        assertTrue(ShadowLog.getLogsForTag("KochavaFeature").isEmpty());

        ready.getView().findViewById(R.id.button_ready_to_play).performClick();
        // The started intent is read from the welcome activity's shadow, so it is the one the
        // ready button's click produced.
        Intent game = shadowOf(welcome).getNextStartedActivity();
        assertEquals("standin.game.GameActivity", game.getComponent().getClassName());
        // Starting the game also finishes the welcome screen.
        assertTrue(welcome.isFinishing());
    }
}
