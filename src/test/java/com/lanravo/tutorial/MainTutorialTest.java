/*
 * Walks the main tutorial shown by TutorialOverlayFragment, the fragment tagged dialog on
 * HomeActivity. step() waits until the overlay's type argument, bubble visibility and gathered
 * text all match, then advances the main looper two seconds before the caller clicks. The first
 * test presses Next through ten steps in order and checks that PLAY alone hides Skip and labels
 * Next "Let's go!". The second test first declines, then accepts, the Skip confirmation, and
 * reopens the tutorial from the Help menu on a new home screen.
 */
package com.lanravo.tutorial;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravo.LanravoTestBase;
import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.fragment.TutorialOverlayFragment;
import com.lanravo.util.LanravoUserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main tutorial on the first home visit and from Help, walked with Next and Skip. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MainTutorialTest extends LanravoTestBase {

    private HomeActivity mHome;

    /**
     * Each call builds a new HomeActivity and replaces mHome, so overlay() always looks at the
     * latest one.
     */
    private HomeActivity openHome() {
        mHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return mHome;
    }

    private TutorialOverlayFragment overlay() {
        return (TutorialOverlayFragment) mHome.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    /** Waits until the overlay shows step aType with its bubble and aText, then lets it play. */
    private View step(String aType, String aText) {
        // All three checks are needed: the fragment can exist still holding an earlier step's
        // type, or before its bubble is visible.
        waitFor(() -> overlay() != null && aType.equals(overlay().getArguments().getString("type"))
                && overlay().getView().findViewById(R.id.tutorial_bubble).isShown()
                && text(overlay().getView()).contains(aText));
        // Two seconds of main-looper time let the step's delayed work and animations run before
        // the returned view is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return overlay().getView();
    }

    /**
     * Gathers the text of every TextView under aView depth first, each followed by a newline, so
     * contains() matches across child views. For example, a group holding TextViews Home and Next
     * yields "Home\nNext\n".
     */
    private static String text(View aView) {
        String result = aView instanceof TextView ? ((TextView) aView).getText() + "\n" : "";
        // The loop condition also guards the cast: a view that is not a ViewGroup runs no
        // iterations.
        for (int i = 0; aView instanceof ViewGroup && i < ((ViewGroup) aView).getChildCount(); i++) {
            result += text(((ViewGroup) aView).getChildAt(i));
        }
        return result;
    }

    @Test
    public void firstVisitWalksEveryStepWithNext() {
        loginNewUser("newbie", "secret1");
        openHome();
        String[][] steps = {{"INTRO", "Welcome!"}, {"HOME", "Home"}, {"GAMES", "Games"},
                {"RANKINGS", "Rankings"}, {"STORE", "Store"}, {"CURRENCY", "Cash is real money"},
                {"STORE_CASH", "Add cash"}, {"STORE_Z", "Get more Z"}, {"FRIENDS", "Friends"},
                {"PLAY", "Ready to play!"}};
        // Each step waits for its own type and text, so the steps have to appear in exactly this
        // order.
        for (String[] s : steps) {
            View shown = step(s[0], s[1]);
            // The last step has no Skip, and its Next reads "Let's go!".
            assertEquals(s[0].equals("PLAY"), shown.findViewById(R.id.skip).getVisibility() == View.GONE);
            assertEquals(s[0].equals("PLAY") ? "Let's go!" : "Next",
                    ((TextView) shown.findViewById(R.id.next)).getText().toString());
            shown.findViewById(R.id.next).performClick();
            // One second of looper time lets the step's exit run before the arrow's translation is
            // read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The alien slid in on entry, so sliding out brings it back where it started.
            View arrow = shown.findViewById(R.id.arrow);
            if (s[0].equals("GAMES") || s[0].equals("RANKINGS")) {
                // The translations are joined as float text, so a position of 0,0 reads "0.0 0.0".
                assertEquals("0.0 0.0", arrow.getTranslationX() + " " + arrow.getTranslationY());
            }
        }
        // It closes on the Play tab's tournaments.
        waitFor(() -> overlay() == null && text(mHome.getWindow().getDecorView()).contains("Practice Duel"));
        // Reaching the end with Next marks the tutorial as seen for the user.
        assertTrue(LanravoUserPreferences.instance(mHome).hasSeenMainTutorial());
    }

    @Test
    public void skipAsksThenClosesAndHelpShowsItAgain() {
        loginNewUser("skipper", "secret1");
        openHome();
        View intro = step("INTRO", "Welcome!");
        intro.findViewById(R.id.skip).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Skip the tutorial?", shadowOf(ask).getMessage().toString());
        // The negative button keeps the tutorial open, and the overlay is still on INTRO
        // afterwards.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("INTRO", overlay().getArguments().getString("type"));
        // The intro view is reused because the overlay never left INTRO; this time the positive
        // button closes the tutorial and marks it seen.
        intro.findViewById(R.id.skip).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> overlay() == null);
        assertTrue(LanravoUserPreferences.instance(mHome).hasSeenMainTutorial());

        openHome();
        // A new home screen after the tutorial is marked seen opens no overlay.
        assertNull(overlay());
        mHome.findViewById(R.id.menu).performClick();
        mHome.findViewById(R.id.menu_help).performClick();
        idle();
        // From Help, the tutorial starts again at INTRO even though it is marked seen.
        mHome.findViewById(R.id.help_tutorial).performClick();
        step("INTRO", "Welcome!");
    }
}
