/*
 * Robolectric tests of the Play tab's tournament list, run with a 2000dp screen height qualifier.
 * Views are found by walking the shown view tree: row() picks a direct child of a RecyclerView
 * whose subtree holds an exact text, then the wanted id inside that row. The test keeps the
 * activity controller in mController so it can recreate the activity. view() and text() wait for a
 * tagged fragment's view in a given fragment manager. The tests cover category expansion, match
 * codes, the age, email and funds checks before cash play, and live-event subscription, purchase
 * and rules.
 */
package com.lanravo.fragment;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.lanravo.LanravoTestBase;
import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.util.LanravoUserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Play tab's tournament list, match codes, gated launches and live events. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TournamentListFragmentTest extends LanravoTestBase {

    /**
     * Set by openPlay, and read by home() and tabs(), so openPlay must run first. After
     * recreate(), get() returns the rebuilt activity.
     */
    private ActivityController<HomeActivity> mController;

    /** Logs in, opens home and taps the Play tab. */
    private void openPlay() {
        loginNewUser("player", "secret1");
        mController = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        home().findViewById(R.id.play).performClick();
        // The Practice Duel row appearing marks the list as loaded.
        waitFor(() -> row("Practice Duel", R.id.tournament_play) != null);
    }

    private HomeActivity home() {
        return mController.get();
    }

    private FragmentManager tabs() {
        // Tab screens and their dialogs such as "funds", "alert" and "purchaseEntries" live in the
        // child fragment manager of the fragment tagged HOME, not in the activity's own manager.
        return home().getSupportFragmentManager().findFragmentByTag(HomeActivity.HOME).getChildFragmentManager();
    }

    /** The view aId of the shown list row that shows aText, or the shown view aId when aText is null. */
    private View row(String aText, int aId) {
        return row(home().getWindow().getDecorView(), aText, aId);
    }

    /**
     * Depth-first and first match wins. A view that is not shown returns null, so nothing beneath
     * it is searched. With a null aText it matches on aView's own id. Otherwise it matches a
     * RecyclerView's direct child that contains aText. A matched row without aId yields null at
     * once instead of searching further.
     */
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

    /**
     * Matches the whole text exactly, not a substring, and ignores visibility.
     */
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
        // row is called again after the wait because the lambda cannot hand back the view it
        // found.
        waitFor(() -> row(aRow, aId) != null);
        row(aRow, aId).performClick();
        idle();
    }

    /** The view aId of the fragment aTag, once it is shown. */
    private View view(FragmentManager aFm, String aTag, int aId) {
        // Both the fragment and its view must exist, since a fragment can be added before its view
        // is created.
        waitFor(() -> aFm.findFragmentByTag(aTag) != null && aFm.findFragmentByTag(aTag).getView() != null);
        return aFm.findFragmentByTag(aTag).getView().findViewById(aId);
    }

    private String text(FragmentManager aFm, String aTag, int aId) {
        return ((TextView) view(aFm, aTag, aId)).getText().toString();
    }

    private void enterCode(String aCode) {
        // The match-code button sits in the row titled by the tournament_match_code string. The
        // input field is then found by id anywhere on screen.
        click(mContext.getString(R.string.tournament_match_code), R.id.tournament_match_code_button);
        EditText input = (EditText) row(null, R.id.tournament_code_input_field);
        input.setText(aCode);
        // The code is submitted through the keyboard's done action, not through a button.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void categoriesMoreAndClose() {
        mServer.addCategory("LIVE", "Club Nights");
        openPlay();
        assertNotNull(row("Club Nights", R.id.tournament_header_title));
        // The prize text reads "18 Z".
        assertEquals("18 Z", ((TextView) row("Practice Duel", R.id.tournament_prize)).getText().toString());
        assertNotNull(row("Cash Tournaments", R.id.tournament_header_more));
        assertNotNull(row("Dollar Duel", R.id.tournament_play));
        // Pro Duel is hidden while the categories are collapsed, and the Live Events header has no
        // "more" button.
        assertNull(row("Pro Duel", R.id.tournament_play));
        assertEquals(View.GONE, row("Live Events", R.id.tournament_header_more).getVisibility());

        click("Z Tournaments", R.id.tournament_header_more);
        // Expanding one category shows its hidden rows and hides the other categories' rows. Close
        // brings the collapsed list back.
        waitFor(() -> row("Pro Duel", R.id.tournament_play) != null);
        assertNull(row("Dollar Duel", R.id.tournament_play));
        row(null, R.id.btn_expanded_close).performClick();
        waitFor(() -> row("Dollar Duel", R.id.tournament_play) != null);

        // After the activity is recreated, "more" still opens the category.
        mController.recreate();
        idle();
        click("Cash Tournaments", R.id.tournament_header_more);
        waitFor(() -> row("Five Dollar Duel", R.id.tournament_play) != null);
        // Left with the back key, "more" works again.
        home().onBackPressed();
        click("Z Tournaments", R.id.tournament_header_more);
        waitFor(() -> row("Pro Duel", R.id.tournament_play) != null);
    }

    @Test
    public void matchCodeFindsItsTournaments() throws Exception {
        openPlay();
        // An answer that arrives after the screen is rebuilt is dropped.
        synchronized (mServer) { // the server answers once the lock is let go
            enterCode("duel");
            // Recreating inside the lock makes the answer to the first code reach the rebuilt
            // screen.
            mController.recreate();
        }
        // Lets the held answer arrive and be dropped before the code is entered again.
        settle();
        enterCode("duel");
        // Dollar Duel is on the category list too: wait for that list to be replaced.
        waitFor(() -> row("Cash Tournaments", R.id.tournament_header_title) == null
                && row("Dollar Duel", R.id.tournament_play) != null);
        // The code's results include tournaments from more than one category.
        assertNotNull(row("Practice Duel", R.id.tournament_play));
        row(null, R.id.btn_expanded_close).performClick();

        enterCode("NOPE");
        // An unknown code shows the stream error alert in the tab's manager, removes the input
        // group and leaves the category list in place.
        assertEquals(mContext.getString(R.string.skz_match_stream_error), text(tabs(), "alert", R.id.alert_message));
        assertNull(row(null, R.id.tournament_input_grp));
        assertNotNull(row("Dollar Duel", R.id.tournament_play));
    }

    @Test
    public void cashAsksAgeThenEmailThenFunds() {
        openPlay();
        FragmentManager fm = home().getSupportFragmentManager();
        click("Dollar Duel", R.id.tournament_play);
        ((DatePicker) view(fm, "dialog", R.id.capture_age_date)).updateDate(2015, Calendar.JANUARY, 1);
        view(fm, "dialog", R.id.capture_age_confirm).performClick();
        assertEquals(mContext.getString(R.string.capture_age_under_18), text(fm, "alert", R.id.alert_message));
        assertFalse(LanravoUserPreferences.instance(mContext).hasSetBirthDate());

        click("Dollar Duel", R.id.tournament_play);
        ((DatePicker) view(fm, "dialog", R.id.capture_age_date)).updateDate(1990, Calendar.MAY, 6);
        view(fm, "dialog", R.id.capture_age_confirm).performClick();
        // An adult date replaces the age dialog with the email dialog under the same "dialog" tag.
        waitFor(() -> fm.findFragmentByTag("dialog") instanceof CaptureEmailFragment);
        ((EditText) view(fm, "dialog", R.id.capture_email_input)).setText("player@example.com");
        view(fm, "dialog", R.id.capture_email_save).performClick();
        // No cash for the $1 entry: the funds dialog leads to the store.
        view(tabs(), "funds", R.id.skz_funds_add).performClick();
        waitFor(() -> tabs().findFragmentById(R.id.inner_fragment_content) instanceof StoreFragment);
        assertTrue(mServer.user("player").contains("player@example.com"));
        // The funds check stops the launch, so no versus screen opens.
        assertNull(fm.findFragmentByTag("vs"));

        // The date reached the server: a home visit on a phone without it reads it back.
        LanravoUserPreferences.instance(mContext).setBirthDate(null);
        // This second activity is not stored in mController; it only triggers the birth-date read
        // back.
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> "1990-05-06".equals(LanravoUserPreferences.instance(mContext).getBirthDate()));
    }

    @Test
    public void cashWithBirthDateAsksEmailThenStarts() {
        openPlay();
        // With a stored birth date the age step is skipped, and the balance of 5 covers the $1
        // entry, so the email step leads straight to the versus screen.
        LanravoUserPreferences.instance(mContext).setBirthDate("1990-05-06");
        mServer.setBalance("player", 5, 0, 500);
        FragmentManager fm = home().getSupportFragmentManager();
        click("Dollar Duel", R.id.tournament_play);
        ((EditText) view(fm, "dialog", R.id.capture_email_input)).setText("p@example.com");
        view(fm, "dialog", R.id.capture_email_save).performClick();
        assertEquals("Dollar Duel", text(fm, "vs", R.id.versus_tournament));
    }

    @Test
    public void liveEventSubscribeBuyEntriesAndRules() {
        openPlay();
        FragmentManager fm = home().getSupportFragmentManager();
        enterCode("CUP2026");
        click("Weekend Cup", R.id.tournament_subscribe);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> mServer.subscriptions("player").contains("live-weekend"));
        click("Weekend Cup", R.id.tournament_subscribe);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> mServer.subscriptions("player").isEmpty());

        // No entries yet: the valid offers are offered, and the chosen one is bought.
        click("Weekend Cup", R.id.tournament_play);
        waitFor(() -> tabs().findFragmentByTag("purchaseEntries") != null);
        AlertDialog offers = (AlertDialog) ((DialogFragment) tabs().findFragmentByTag("purchaseEntries")).getDialog();
        assertEquals(2, offers.getListView().getCount());
        // Position 1 picks the second offer, "Five entries".
        offers.getListView().performItemClick(null, 1, 1);
        assertEquals("Five entries: 5 entries for $4.00", text(fm, "purchase", R.id.purchase_offer));
        // Billing answers unpaid: the server's refusal is shown, and nothing is granted.
        view(fm, "purchase", R.id.purchase_buy).performClick();
        assertEquals("The payment was not completed.", text(fm, "alert", R.id.alert_message));
        view(fm, "alert", R.id.alert_ok).performClick();
        // Setting sPaid before the second buy lets the same purchase go through.
        StandInServer.sPaid = true;
        view(fm, "purchase", R.id.purchase_buy).performClick();
        String ready = mContext.getString(R.string.versus_ready);
        waitFor(() -> ready.equals(text(fm, "vs", R.id.versus_status)));

        // With entries left, the next launch from the Live Events list (no code) shows the rules first.
        view(fm, "vs", R.id.versus_cancel).performClick();
        row(null, R.id.btn_expanded_close).performClick();
        click("Weekend Cup", R.id.tournament_play);
        // A launch from the list, not from a code, shows the rules before the versus screen.
        // Accepting them records the event as seen.
        assertTrue(text(fm, "dialog", R.id.live_event_rules_text).contains("Top score wins the pot."));
        view(fm, "dialog", R.id.live_event_rules_accept).performClick();
        waitFor(() -> ready.equals(text(fm, "vs", R.id.versus_status)));
        assertTrue(LanravoUserPreferences.instance(mContext).hasSeenLiveEvent("live-weekend"));
    }
}
