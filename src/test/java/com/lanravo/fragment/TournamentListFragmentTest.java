package com.lanravo.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lanravo.LanravoTestBase;
import com.lanravo.R;
import com.lanravo.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 16-19: the Play tab's tournament list, match codes, gated launches and live events. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TournamentListFragmentTest extends LanravoTestBase {

    private ActivityController<HomeActivity> mController;

    /** Logs in, opens home and taps the Play tab. */
    private void openPlay() {
        loginNewUser("player", "secret1");
        mController = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        home().findViewById(R.id.play).performClick();
        waitFor(() -> row("Practice Duel", R.id.tournament_play) != null);
    }

    private HomeActivity home() {
        return mController.get();
    }

    private FragmentManager tabs() {
        return home().getSupportFragmentManager().findFragmentByTag(HomeActivity.HOME).getChildFragmentManager();
    }

    /** The view aId of the shown list row that shows aText, or the shown view aId when aText is null. */
    private View row(String aText, int aId) {
        return row(home().getWindow().getDecorView(), aText, aId);
    }

    private View row(View aView, String aText, int aId) {
        if (!aView.isShown()) {
            return null;
        }
        if (aText == null ? aView.getId() == aId : aView.getParent() instanceof RecyclerView && has(aView, aText)) {
            return aView.findViewById(aId);
        }
        for (int i = 0; aView instanceof ViewGroup && i < ((ViewGroup) aView).getChildCount(); i++) {
            View found = row(((ViewGroup) aView).getChildAt(i), aText, aId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean has(View aView, String aText) {
        if (aView instanceof TextView && aText.equals(((TextView) aView).getText().toString())) {
            return true;
        }
        for (int i = 0; aView instanceof ViewGroup && i < ((ViewGroup) aView).getChildCount(); i++) {
            if (has(((ViewGroup) aView).getChildAt(i), aText)) {
                return true;
            }
        }
        return false;
    }

    private void click(String aRow, int aId) {
        waitFor(() -> row(aRow, aId) != null);
        row(aRow, aId).performClick();
        idle();
    }

    @Test
    public void categoriesMoreAndClose() {
        openPlay();
        assertNotNull(row("Cash Tournaments", R.id.tournament_header_more));
        assertNotNull(row("Dollar Duel", R.id.tournament_play));
        assertNull(row("Pro Duel", R.id.tournament_play));
        assertEquals(View.GONE, row("Live Events", R.id.tournament_header_more).getVisibility());

        click("Z Tournaments", R.id.tournament_header_more);
        waitFor(() -> row("Pro Duel", R.id.tournament_play) != null);
        assertNull(row("Dollar Duel", R.id.tournament_play));
        row(null, R.id.btn_expanded_close).performClick();
        waitFor(() -> row("Dollar Duel", R.id.tournament_play) != null);

        // After the activity is recreated, "more" still opens the category.
        mController.recreate();
        idle();
        click("Cash Tournaments", R.id.tournament_header_more);
        waitFor(() -> row("Five Dollar Duel", R.id.tournament_play) != null);
    }
}
