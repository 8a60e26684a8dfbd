/*
 * Drives HomeActivity.startMatch through the fragment tagged "vs". The play helper builds a new
 * home activity, starts a match, waits for the ready status, checks the tournament and opponent
 * labels, presses Play and returns the next started activity. The test runs it three ways. The
 * first passes a tournament and no match. The second passes a match and no tournament, after the
 * package metadata flag lanravo_is_unity is set to "true". The third passes a match whose
 * tournamentId mServer does not know, which ends in the "alert" fragment's friendly error text.
 */
package com.lanravo.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.lanravo.Lanravo;
import com.lanravo.LanravoTestBase;
import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.context.LanravoContext;
import com.lanravo.model.Match;
import com.lanravo.model.Tournament;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HomeActivity.startMatch, the Vs screen's join, and the game's start (plain and Unity). */
@RunWith(RobolectricTestRunner.class)
public class VersusFragmentTest extends LanravoTestBase {

    private HomeActivity mHome;

    /**
     * Both checks in the wait are needed, since findFragmentByTag and getView can each be null
     * before the fragment is in place. The view aId is then read as a TextView and its text
     * returned as a plain string.
     */
    private String text(String aTag, int aId) {
        FragmentManager fm = mHome.getSupportFragmentManager();
        waitFor(() -> fm.findFragmentByTag(aTag) != null && fm.findFragmentByTag(aTag).getView() != null);
        return ((TextView) fm.findFragmentByTag(aTag).getView().findViewById(aId)).getText().toString();
    }

    /** Shows the Vs screen from a new home screen, waits for the match and presses Play. */
    private Intent play(Tournament aTournament, Match aMatch) {
        mHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
        mHome.startMatch(aTournament, aMatch);
        String ready = mContext.getString(R.string.versus_ready);
        // The labels and the Play button are checked only once the status text equals
        // versus_ready.
        waitFor(() -> ready.equals(text("vs", R.id.versus_status)));
        // Both paths expect Practice Duel. The first passes it in the tournament; the second has
        // only the match, so the name comes from the tournament looked up for it.
        assertEquals("Practice Duel", text("vs", R.id.versus_tournament));
        // No opponent is matched yet, so the opponent label shows the waiting string instead of a
        // name.
        assertEquals(mContext.getString(R.string.versus_waiting_opponent), text("vs", R.id.versus_opponent_name));
        mHome.getSupportFragmentManager().findFragmentByTag("vs").getView().findViewById(R.id.versus_play).performClick();
        // Play finishes the home activity, which is why every call to play builds a fresh
        // HomeActivity.
        assertTrue(mHome.isFinishing());
        return shadowOf(mHome).getNextStartedActivity();
    }

    @Test
    public void startMatchJoinsAndStartsTheGame() throws Exception {
        loginNewUser("player", "secret1");
        Tournament practice = Lanravo.GSON.fromJson("{id: 'z-practice', name: 'Practice Duel'}", Tournament.class);
        Intent game = play(practice, null);
        assertEquals("standin.game.GameActivity", game.getComponent().getClassName());
        Match match = LanravoContext.getCurrentMatch();
        // The match joined by the first play is read back from LanravoContext and must be the only
        // match mServer holds for player.
        assertEquals(mServer.matchIds("player"), java.util.Collections.singletonList(match.getId()));

        // A match without its tournament: the tournament is fetched; the Unity game is told of the start.
        shadowOf(mContext.getPackageManager()).getInternalMutablePackageInfo(mContext.getPackageName())
                .applicationInfo.metaData.putString("lanravo_is_unity", "true");
        game = play(null, match);
        assertEquals("standin.game.GameActivity", game.getComponent().getClassName());
        // Starting with the existing match leaves player's match count at one, so this path adds
        // no match on the server.
        assertEquals(1, mServer.matchIds("player").size());
        // With the flag set, the start goes through UnityPlayer.UnitySendMessage, which logs under
        // the UnityPlayer tag; its first entry must name LanravoMatchStarted.
        assertTrue(ShadowLog.getLogsForTag("UnityPlayer").get(0).msg.contains("LanravoMatchStarted"));

        // A tournament the server does not know: the error is shown.
        mHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The tournamentId 'nope' is unknown to the server, so the tournament lookup fails and the
        // alert's message is the friendly error string.
        mHome.startMatch(null, Lanravo.GSON.fromJson("{id: 'm9', tournamentId: 'nope'}", Match.class));
        assertEquals(mContext.getString(R.string.skz_friendly_error_msg), text("alert", R.id.alert_message));
    }
}
