/*
 * Checks the rooted-device block. With test-keys among the build tags, launching from the game
 * activity starts RootedDeviceDetected. Its alert has a title, a message and no cancel button, and
 * its OK finishes the activity.
 */
package com.lanravo.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanravo.Lanravo;
import com.lanravo.LanravoTestBase;
import com.lanravo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import standin.game.GameActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rooted-device block: a launch on a rooted device shows its alert, and OK closes it. */
@RunWith(RobolectricTestRunner.class)
public class RootedDeviceDetectedTest extends LanravoTestBase {

    @Test
    public void aLaunchOnARootedDeviceShowsTheAlertAndOkCloses() {
        // Only the build tags are changed, so adding test-keys is what makes the launch treat this
        // device as rooted.
        ShadowBuild.setTags("release-keys,test-keys");
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        Lanravo.launch(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(RootedDeviceDetected.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started intent, so the blocking activity is built from it
        // by hand.
        RootedDeviceDetected activity = Robolectric.buildActivity(RootedDeviceDetected.class, intent).setup().get();
        idle();
        View alert = activity.getSupportFragmentManager().findFragmentByTag("alert").getView();
        assertEquals("Rooted device", ((TextView) alert.findViewById(R.id.alert_title)).getText().toString());
        assertEquals("Lanravo cannot run on a rooted device.",
                ((TextView) alert.findViewById(R.id.alert_message)).getText().toString());
        // With cancel hidden, OK is the only way out of the alert.
        assertEquals(View.GONE, alert.findViewById(R.id.alert_cancel).getVisibility());
        alert.findViewById(R.id.alert_ok).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
