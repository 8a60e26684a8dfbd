/*
 * Tests the match stream on the home screen: counts per group, the filtered list each group opens,
 * and each match item's buttons. Those buttons cover the leaderboard, results, replay, more games,
 * delete, play and play again. Three matches are set up before the home screen starts, one in each
 * of the completed, your turn and pending groups. The helpers idle the looper before each lookup,
 * so a newly opened list is read after its layout.
 */
package com.lanravo.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.lanravo.HomeTestBase;
import com.lanravo.R;
import com.lanravo.activity.EventScoreboardActivity;
import com.lanravo.activity.PLOWActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.ApiCommon;
import com.lanravo.context.LanravoContext;
import com.lanravo.model.Match;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The match stream's groups, their filtered lists and each item's buttons. */
@RunWith(RobolectricTestRunner.class)
public class MatchStreamFragmentTest extends HomeTestBase {

    /**
     * Idles first so pending layout and adapter updates run before the RecyclerView is read.
     */
    private RecyclerView list() {
        later(0);
        return view(R.id.match_stream);
    }

    /**
     * The filtered list's title and close button sit in the list's parent, not in its rows.
     */
    private View inList(int aId) {
        return ((View) list().getParent()).findViewById(aId);
    }

    /**
     * Waits for at least one row, then returns the view from the first row, so each list here is
     * read through its first match.
     */
    private View button(int aId) {
        waitFor(() -> list().getChildCount() > 0);
        return list().getChildAt(0).findViewById(aId);
    }

    @Test
    public void streamGroupsMatchesAndItemsOpenLeaderboardResultsReplayPlayAndDelete() {
        login("stream1");
        // Completed once the opponent finishes; the scoreless join lands in your turn, and the
        // second scored join, with no opponent yet, stays pending.
        Match done = join("z-practice", 40);
        mServer.finishOpponent(done.getId(), 25);
        join("z-pro", null);
        join("z-practice", 30);
        startAfterMatch();
        waitFor(() -> "Completed (1)".equals(text(view(R.id.stream_completed))));
        assertEquals("Your turn (1)", text(view(R.id.stream_your_turn)));
        assertEquals("Pending (1)", text(view(R.id.stream_pending)));

        click(view(R.id.stream_completed));
        assertEquals("Completed", text(inList(R.id.title)));
        assertEquals("Place 1 of 2, score 40", text(button(R.id.stream_match_result)));
        assertEquals(1, list().getAdapter().getItemCount());
        click(button(R.id.stream_match_leaderboard));
        Intent intent = shadowOf(mHome).getNextStartedActivity();
        // Robolectric does not start activities itself, so the scoreboard is built from the intent
        // the leaderboard button sent.
        EventScoreboardActivity board = Robolectric.buildActivity(EventScoreboardActivity.class, intent).setup().get();
        ListView players = (ListView) board.findViewById(R.id.scoreboard_list);
        waitFor(() -> players.getCount() == 2);
        assertEquals("1. stream1: 40", players.getItemAtPosition(0));
        assertEquals("2. rival: 25", players.getItemAtPosition(1));
        click(button(R.id.stream_match_results));
        // Results opens PLOWActivity in replay mode; the default of 0 makes a missing extra fail
        // the check.
        assertEquals(PLOWActivity.SHOW_REPLAY, shadowOf(mHome).getNextStartedActivity().getIntExtra("plow_type", 0));
        click(button(R.id.stream_match_replay));
        assertTrue(frag("item") instanceof WatchReplayFragment);
        mHome.onBackPressed();

        // Close or back closes a list; "more games" opens Play; delete takes the match off the list,
        // and later syncs leave it out.
        click(view(R.id.stream_pending));
        click(inList(R.id.close));
        assertFalse(showing(FilteredStreamFragment.class));
        click(view(R.id.stream_pending));
        click(button(R.id.stream_match_more_games));
        assertTrue(showing(TournamentListFragment.class));
        mHome.onBackPressed();
        click(view(R.id.stream_pending));
        // Delete empties the pending list; the full sync afterwards still counts zero, so the
        // server no longer returns the deleted match.
        click(button(R.id.stream_match_delete));
        waitFor(() -> list().getAdapter().getItemCount() == 0);
        mHome.onBackPressed();
        AtomicBoolean synced = new AtomicBoolean();
        ApiClient.getInstance(mContext).updateUserMatches(new ApiCommon.CompletionCallback() {
            public void complete() { synced.set(true); }
        });
        waitFor(synced::get);
        assertEquals("Pending (0)", text(view(R.id.stream_pending)));

        click(view(R.id.stream_your_turn));
        click(button(R.id.stream_match_play));
        // Play on the your-turn match opens the versus dialog.
        waitFor(() -> shown("vs"));
    }

    @Test
    public void playAgainRematchesUpToTheZLimit() {
        login("again1");
        Match done = join("z-practice", 40);
        mServer.finishOpponent(done.getId(), 25);
        startAfterMatch();
        waitFor(() -> "Completed (1)".equals(text(view(R.id.stream_completed))));
        click(view(R.id.stream_completed));
        String ready = mContext.getString(R.string.versus_ready);
        // data.json: vs.z_play_again.max is 3.
        for (int i = 0; i < 3; i++) {
            // Each round waits for the versus dialog to be ready, then Play starts the game
            // activity.
            click(button(R.id.stream_match_play_again));
            waitFor(() -> ready.equals(text(in("vs", R.id.versus_status))));
            click(in("vs", R.id.versus_play));
            assertEquals("standin.game.GameActivity", shadowOf(mHome).getNextStartedActivity().getComponent().getClassName());
        }
        Match rematch = LanravoContext.getCurrentMatch();
        // Play again joins a new match rather than reusing the finished one.
        assertNotEquals(done.getId(), rematch.getId());
        assertEquals(rematch.getId(), submit(rematch, 50).getId());

        // The fourth request exceeds the limit of three, so the versus dialog shows the join
        // failure and keeps Play disabled.
        click(button(R.id.stream_match_play_again));
        String refused = mContext.getString(R.string.skz_vs_fail_join_match);
        waitFor(() -> refused.equals(text(in("vs", R.id.versus_status))));
        assertFalse(in("vs", R.id.versus_play).isEnabled());
    }
}
