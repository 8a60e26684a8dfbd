/*
 * Checks the score screen that the game opens after a match. join builds a home activity, clears
 * the current match and starts a match of the cash-1 tournament. It waits until the shared match
 * context holds that match, then the server finishes the rival with 100. open starts the score
 * screen with a type, a score and that match, as the game would. The tests cover a failed score
 * submit and its retry, an aborted match, replay streaming and sharing, and replays of a bare
 * player list.
 */
package com.lanravo.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.lanravo.Lanravo;
import com.lanravo.LanravoTestBase;
import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.context.LanravoContext;
import com.lanravo.model.Match;
import com.lanravo.model.Tournament;
import com.lanravo.model.User;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.ReplayUtil;

import net.majorkernelpanic.streaming.rtsp.RtspClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The score the game reports, the result screen, and the replays. */
@RunWith(RobolectricTestRunner.class)
public class PLOWActivityTest extends LanravoTestBase {

    /**
     * Kept for useServer, which needs an activity to refresh the client, and for
     * Lanravo.startMatch in the replay test.
     */
    private HomeActivity mHome;

    /** Joins a match of the $1 tournament through the Vs screen; a rival then finishes with 100. */
    private Match join() {
        mHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Clearing the shared current match first keeps waitFor from being satisfied by a match
        // left over from an earlier join.
        LanravoContext.setCurrentMatch(null, null);
        mHome.startMatch(Lanravo.GSON.fromJson("{id: 'cash-1', name: 'Dollar Duel'}", Tournament.class), null);
        waitFor(() -> LanravoContext.getCurrentMatch() != null);
        Match match = LanravoContext.getCurrentMatch();
        mServer.finishOpponent(match.getId(), 100);
        return match;
    }

    /** Opens the score screen as the game does. */
    private ActivityController<PLOWActivity> open(int aType, String aScore, Match aMatch) {
        Intent intent = new Intent(mContext, PLOWActivity.class).putExtra(PLOWActivity.PLOW_TYPE, aType)
                .putExtra(PLOWActivity.SCORE, aScore).putExtra(PLOWActivity.PLOW_MATCH, aMatch);
        return Robolectric.buildActivity(PLOWActivity.class, intent).setup();
    }

    /**
     * Polls until the view exists, so a screen that is still loading fails after the 10 s limit
     * with a message rather than a null pointer.
     */
    private View shown(Activity aActivity, int aId) {
        waitFor(() -> aActivity.findViewById(aId) != null);
        return aActivity.findViewById(aId);
    }

    private String text(Activity aActivity, int aId) {
        return ((TextView) shown(aActivity, aId)).getText().toString();
    }

    /**
     * The API client comes from getInstance, so after the stored URL changes it is told to reread
     * it; otherwise later requests could still go to the old server.
     */
    private void useServer(String aUrl) {
        LanravoPreferences.instance(mContext).setServerUrl(aUrl);
        ApiClient.getInstance(mContext).refreshServerUrl(mHome);
    }

    @Test
    public void scoreIsSubmittedRetriedOrAborted() {
        loginNewUser("player", "secret1");
        mServer.setBalance("player", 5, 0, 500);
        Match match = join();

        // The submit fails (a wrong server path): the timeout dialog; OK submits again.
        useServer("http://localhost/gone");
        ActivityController<PLOWActivity> controller = open(PLOWActivity.SUBMIT_SCORE, "150", match);
        PLOWActivity plow = controller.get();
        waitFor(() -> plow.getSupportFragmentManager().findFragmentByTag("alert") != null);
        // Stopping and restarting the screen while the alert is up checks that the timeout dialog
        // can still be found by its tag afterwards.
        controller.pause().stop().restart().start().resume();
        // The server is restored before OK, so the repeated submit succeeds.
        useServer("http://localhost");
        View alert = plow.getSupportFragmentManager().findFragmentByTag("alert").getView();
        assertEquals(mContext.getString(R.string.skz_timeout_on_submit_score),
                ((TextView) alert.findViewById(R.id.alert_message)).getText().toString());
        alert.findViewById(R.id.alert_ok).performClick();
        // Our 150 beats the rival's 100, so the result is won and our row is first with the $1.80
        // prize.
        assertEquals(mContext.getString(R.string.plow_result_won), text(plow, R.id.plow_result));
        View first = ((ViewGroup) shown(plow, R.id.plow_players)).getChildAt(0);
        assertEquals("player", ((TextView) first.findViewById(R.id.plow_player_name)).getText().toString());
        assertEquals("150", ((TextView) first.findViewById(R.id.plow_player_score)).getText().toString());
        assertEquals("$1.80", ((TextView) first.findViewById(R.id.plow_player_prize)).getText().toString());

        // Cancelling a fresh match with a null score shows the lost result.
        PLOWActivity aborted = open(PLOWActivity.CANCEL_MATCH, null, join()).get();
        assertEquals(mContext.getString(R.string.plow_result_lost), text(aborted, R.id.plow_result));
    }

    @Test
    public void replaysAndRecording() throws Exception {
        User me = loginNewUser("player", "secret1");
        mServer.setBalance("player", 5, 0, 500);
        Match match = join();

        // The game starts its match: the $1 tournament records replays, streamed until the score screen opens.
        Lanravo.startMatch(mHome);
        // The replay client is a private static field, read through reflection: it streams while
        // the match runs and is null once the score screen has opened.
        Field client = ReplayUtil.class.getDeclaredField("mClient");
        client.setAccessible(true);
        assertTrue(((RtspClient) client.get(null)).isStreaming());
        PLOWActivity plow = open(PLOWActivity.SUBMIT_SCORE, "50", match).get();
        assertNull(client.get(null));

        shown(plow, R.id.plow_replays).performClick();
        assertEquals("player", text(plow, R.id.myNameTextView));
        assertEquals("rival", text(plow, R.id.opponentNameTextView));
        // With 50 against the rival's 100 the rival wins, so the $1.80 shown here is the winner's
        // prize, not ours.
        waitFor(() -> "$1.80".equals(text(plow, R.id.winnerGetValue)));
        String replayUrl = "rtsp://localhost:1935/replays/" + match.getPlayerByUser(me).getId();
        assertEquals(replayUrl, shadowOf((VideoView) shown(plow, R.id.myVideoView)).getVideoURIString());
        shown(plow, R.id.shareButton).performClick();
        // Sharing starts a chooser, whose wrapped intent carries the replay URL as its text.
        Intent share = shadowOf(plow).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(replayUrl, share.getStringExtra(Intent.EXTRA_TEXT));
        shown(plow, R.id.closeButton).performClick();
        assertEquals(mContext.getString(R.string.plow_result_lost), text(plow, R.id.plow_result));

        // A replay opened on its own: close leaves.
        PLOWActivity replay = open(PLOWActivity.SHOW_REPLAY, null, match).get();
        shown(replay, R.id.closeButton).performClick();
        assertTrue(replay.isFinishing());

        // A replay of a player list alone, also once the screen is rebuilt.
        Intent players = new Intent(mContext, PLOWActivity.class).putExtra(PLOWActivity.PLOW_TYPE, PLOWActivity.SHOW_CUSTOM_REPLAY)
                .putParcelableArrayListExtra(PLOWActivity.PLOW_PLAYERS, new ArrayList<>(match.getPlayers()));
        ActivityController<PLOWActivity> custom = Robolectric.buildActivity(PLOWActivity.class, players).setup();
        assertEquals("player", text(custom.get(), R.id.myNameTextView));
        assertEquals("player", text(custom.recreate().get(), R.id.myNameTextView));
    }
}
