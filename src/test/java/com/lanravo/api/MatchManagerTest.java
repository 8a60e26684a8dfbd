/*
 * Tests MatchManager against the server and the local database: submitting a score, building the
 * summary of completed unseen matches, and re-syncing without duplicating rows. The test class
 * registers itself on the shared event bus, and its two handlers store the latest summary and
 * scored-match events in fields. The helpers wait on those fields, so the test must register
 * before submitting or fetching. It must also unregister after each test.
 */
package com.lanravo.api;

import android.support.v4.app.FragmentActivity;

import com.lanravo.Lanravo;
import com.lanravo.LanravoTestBase;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.Tournament;
import com.lanravo.model.User;
import com.lanravo.model.events.MatchEvent;
import com.lanravo.model.events.MatchSummaryEvent;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicReference;

import retrofit.LanravoError;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** MatchManager's summary, seen marking and results over the local DB, and re-sync upserts. */
@RunWith(RobolectricTestRunner.class)
public class MatchManagerTest extends LanravoTestBase {

    /**
     * Written by the bus handler and polled by summary(); reset to null before each fetch.
     */
    private MatchSummaryEvent mSummary;
    private MatchEvent mScored;

    @Subscribe
    public void on(MatchSummaryEvent aEvent) {
        mSummary = aEvent;
    }

    @Subscribe
    public void on(MatchEvent aEvent) {
        mScored = aEvent;
    }

    @After
    public void unregister() {
        // The bus is a single shared instance, so without this a finished test object would keep
        // receiving events from later tests.
        SingletonBus.INSTANCE.unregister(this);
    }

    private Match join(User aUser, String aTournament) {
        AtomicReference<Object> r = new AtomicReference<>();
        // Builds a Tournament that carries only its id, using Gson's lenient parsing of
        // single-quoted JSON.
        Tournament t = Lanravo.GSON.fromJson("{id:'" + aTournament + "'}", Tournament.class);
        ApiClient.getInstance(mContext).user().joinMatch(aUser.getId(), aTournament,
                new UserApi.JoinMatch(mContext, t), new LanravoCallback<Match>(null, null, false, false) {
                    public void success(Match aMatch) { r.set(aMatch); }
                    public void failure(LanravoError aError) { r.set(aError); }
                });
        waitFor(() -> r.get() != null);
        return (Match) r.get();
    }

    private MatchSummaryEvent summary(MatchManager aManager, User aUser, FragmentActivity aHost) {
        // Cleared first so waitFor waits for this fetch's event instead of returning the previous
        // one.
        mSummary = null;
        aManager.fetchSummary(aUser, mContext, aHost.getSupportFragmentManager());
        waitFor(() -> mSummary != null);
        return mSummary;
    }

    @Test
    public void summaryTotalsCompletedUnseenMatchesOnceAndResyncKeepsRows() {
        User user = loginNewUser("ann", "pw1");
        // Unpauses the shared bus before registering, so the handlers above receive events.
        SingletonBus.INSTANCE.setPaused(false);
        SingletonBus.INSTANCE.register(this);
        Match won = join(user, "z-practice");
        Match open = join(user, "z-pro");
        MatchManager manager = new MatchManager(mContext);
        // The opponent finishes first, so submitting ann's score makes the match COMPLETED.
        mServer.finishOpponent(won.getId(), 10);
        manager.submit(user, won, new BigDecimal(50));
        waitFor(() -> mScored != null);
        assertEquals("COMPLETED", mScored.match.getCategory());

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MatchSummaryEvent first = summary(manager, user, host);
        assertEquals(1, first.matches.size());
        assertEquals(won.getId(), first.matches.get(0).getId());
        // The caller's Match object stays unseen while the summary's copy is marked seen, so the
        // marking applies to the stored match, not to objects already handed out.
        assertFalse(won.hasBeenSeen());
        assertTrue(first.matches.get(0).hasBeenSeen());
        assertEquals(2, first.matches.get(0).getPlayers().size());
        assertEquals(18, first.totalZ);
        // The match with no submitted score is the one waiting on the player's turn.
        assertEquals(open.getId(), manager.getNewMatches("YOUR_TURN").keySet().iterator().next());
        // The comma-joined ids cover both matches; three results line up with the three player
        // rows checked at the end, two of them in the won match.
        assertEquals(3, manager.getMyResults(won.getId() + "," + open.getId()).size());

        // A re-sync neither duplicates rows nor forgets seen: the won match is not offered again.
        MatchSummaryEvent second = summary(manager, user, host);
        // The second summary finds no completed unseen match, so its Z total drops to 0.
        assertEquals(0, second.matches.size());
        assertEquals(0, second.totalZ);
        LanravoDBHelper db = LanravoDBHelper.getInstance(mContext);
        assertEquals(2, db.query(Match.class).list().size());
        assertEquals(3, db.query(Player.class).list().size());
    }
}
