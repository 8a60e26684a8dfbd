/*
 * Checks the hidden debug menu. press sends each key code to the home activity as a down and up
 * pair, idles the main looper and reports whether the contents container now holds the debug menu.
 * The test checks that only the full eight-key sequence opens it, that the menu lists environment,
 * user and push state, and that its register button stores a push token.
 */
package com.lanravo.activity;

import android.view.KeyEvent;
import android.widget.TextView;

import com.lanravo.LanravoTestBase;
import com.lanravo.R;
import com.lanravo.fragment.DebugMenuFragment;
import com.lanravo.push.PushToken;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.view.KeyEvent.KEYCODE_VOLUME_DOWN;
import static android.view.KeyEvent.KEYCODE_VOLUME_UP;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The debug menu behind the volume-key sequence. */
@RunWith(RobolectricTestRunner.class)
public class LanravoActivityTest extends LanravoTestBase {

    private static final int U = KEYCODE_VOLUME_UP, D = KEYCODE_VOLUME_DOWN;

    private boolean press(HomeActivity aHome, int... aKeys) {
        for (int key : aKeys) {
            aHome.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            aHome.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        idle();
        return aHome.getSupportFragmentManager().findFragmentById(R.id.contents_container) instanceof DebugMenuFragment;
    }

    @Test
    public void volumeSequenceOpensDebugMenuWhichRegistersPush() {
        loginNewUser("ann", "pw1");
        LanravoUserPreferences.instance(mContext).setSeenMainTutorial(true);
        LanravoPreferences prefs = LanravoPreferences.instance(mContext);
        // Starts with push registration marked off, so the menu shows no token and the later
        // change of state is visible.
        prefs.savePushTokenState(false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // A seven-key prefix and a sequence ending in the wrong eighth key must not open the menu;
        // ending with volume down does.
        assertFalse(press(home, U, U, D, D, U, D, U));
        assertFalse(press(home, U, U, D, D, U, D, U, U));
        assertTrue(press(home, U, U, D, D, U, D, U, D));

        TextView text = (TextView) home.findViewById(R.id.debug_menu_text);
        String shown = text.getText().toString();
        assertTrue(shown, shown.contains("Environment: Custom") && shown.contains("Game id: standin-game")
                && shown.contains("Username: ann") && shown.contains("Push token: (NONE)")
                && shown.contains("App version: 2.1.2.95"));
        home.findViewById(R.id.debug_menu_register).performClick();
        // Registration completes asynchronously, so the stored token is polled for before its
        // fields are read.
        waitFor(() -> prefs.getPushToken() != null);
        PushToken token = prefs.getPushToken();
        assertTrue(token.id != null && token.token.startsWith("push-") && prefs.getPushTokenState());
    }
}
