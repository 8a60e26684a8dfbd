/*
 * Works with match data stored by ApiCommon.updateUserMatches. It reads matches of a category that
 * have not been marked seen, loads their player rows, and builds a MatchSummaryEvent. The event
 * totals the current user's cash, Z and Ticketz prizes and attaches players to their matches. The
 * matches are then marked seen, so later summaries leave them out. It also sends a finished score
 * or an abort for the user's player in a match and posts a MatchEvent for every outcome.
 */
package com.lanravo.api;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.ArrayMap;

import com.lanravo.db.LanravoDBHelper;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.User;
import com.lanravo.model.events.MatchEvent;
import com.lanravo.model.events.MatchSummaryEvent;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.Timber;
import com.squareup.otto.Bus;

import io.vokal.soong.CursorObjectIterator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * High level manager to process match events
 *
 */
public class MatchManager {

    public final static Bus EVENTS = new Bus();
    private ApiClient mClient;
    private LanravoDBHelper mDb;
    private LanravoPreferences mPrefs;

    public MatchManager(Context aContext) {
        mClient = ApiClient.getInstance(aContext);
        mDb = LanravoDBHelper.getInstance(aContext);
        mPrefs = LanravoPreferences.instance(aContext);
    }

    public Map<String, Match> getNewMatches(String category) {
        // In SQL, seen <> 'true' is not true when seen is NULL, so the OR clause is what keeps
        // rows that were never marked. Results are keyed by match id, so duplicate ids collapse to
        // the last row read.
        CursorObjectIterator<Match> cursor = mDb.query(Match.class)
                .where("category = ?", category) // retrieve all matches of the given category
                .and("seen <> 'true' OR seen is NULL") // and are not explicitly set to seen (old records),
                .iterable(); // would use a where seen NOT 'true', but that excluds null values
        Map<String, Match> matches = new ArrayMap<>();
        while (cursor.hasNext()) {
            Match match = cursor.next();
            matches.put(match.getId(), match);
        }

        try {
            cursor.close();
        } catch (Exception e) {
            Timber.e("Error closing cursors");
        }

        return matches;
    }

    public List<Player> getMyResults(String matches) {
        // Expects comma-separated match ids. For example, "a,b" gives two ids, the placeholders
        // "?,?" and the clause "matchRemoteId IN (?,?)". An empty string gives no ids and "IN ()"
        // with nothing bound. The -1 limit keeps trailing empty pieces, so "a," would bind "a" and
        // "".
        String[] ids = matches.isEmpty() ? new String[0] : matches.split(",", -1);
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
        }
        return mDb.query(Player.class)
                .where("matchRemoteId IN (" + placeholders + ")", ids)
                .list();
    }

    public void markAsSeen(List<Match> matches) {
        for (Match m : matches) {
            m.setSeen();
        }

        // Writes the seen flag back in one bulk upsert.
        mDb.bulkUpsert(matches.toArray(new Match[0]));
    }

    public void fetchSummary(final User aUser, Context context, final FragmentManager fragmentManager) {
        ProgressModalDialog.show(fragmentManager);
        // The summary is built only after the server's matches have been written to the local
        // database, because the callback's complete() runs after that write.
        mClient.updateUserMatches(context, fragmentManager, new ApiCommon.CompletionCallback() {
            @Override
            public void complete() {
                ProgressModalDialog.dismiss(fragmentManager);
                Map<String, Match> matches = getNewMatches("COMPLETED");Timber.d("Matches = " + matches);
                StringBuilder matchIds = new StringBuilder();
                for (Match m : matches.values()) {
                    matchIds.append(m.getId()).append(",");
                }

                // must remove the last , otherwise the query is invalid
                if (matchIds.length() > 0) {
                    // Removes the trailing comma, so "m1,m2," becomes "m1,m2". Otherwise
                    // getMyResults would bind an extra empty id.
                    matchIds.deleteCharAt(matchIds.length() - 1);
                }

                List<Player> players = getMyResults(matchIds.toString());
                final MatchSummaryEvent event = new MatchSummaryEvent();

                for (Player p : players) {
                    // if this is the current user, update their totals
                    if (p.getUserId().equals(aUser.getId())) {
                        // Sums only the current user's rows. For example, cash prizes of 5 and 3
                        // in two new matches give totalCash 8.
                        event.totalCash += p.getCashPrize();
                        event.totalZ += p.getZPrize();
                        event.totalTicketz += p.getTicketzPrize();
                    }

                    // add this player to their respective match
                    Match m = matches.get(p.getMatchId());
                    m.addPlayer(p);
                }

                event.matches = new ArrayList<>(matches.values());

                // mark them as processed
                markAsSeen(event.matches);

                SingletonBus.INSTANCE.post(event);
            }

            @Override
            public void error(Exception e) {
                ProgressModalDialog.dismiss(fragmentManager);
                // post an empty summary so listeners still get an event
                SingletonBus.INSTANCE.post(new MatchSummaryEvent());
            }
        });
    }

    public void abort(User user, Match match) {
        UserApi.MatchPatch patch = new UserApi.MatchPatch();
        patch.state = "ABORTED";

        submit(user, match, patch);
    }

    public void submit(User user, Match match, BigDecimal score) {
        UserApi.MatchPatch patch = new UserApi.MatchPatch();
        patch.state = "FINISHED";
        patch.score = score;

        submit(user, match, patch);
    }

    private void submit(User user, Match match, UserApi.MatchPatch patch) {
        Player p = match.getPlayerByUser(user);

        if (p != null) {
            // The id is built from the match, player, score and state. An abort has no score,
            // giving "SUBMIT-<match>-<player>-ABORT-ABORTED", and a score of 120 gives
            // "SUBMIT-<match>-<player>-120-FINISHED". Repeating an identical submission produces
            // the same id.
            String transactionId = "SUBMIT-" + match.getId() + "-" + p.getId() + "-" + (patch.score == null ? "ABORT" : patch.score) + "-" + patch.state;

            mClient.user().updateScore(user.getId(), match.getId(), p.getId(), transactionId, patch, new Callback<Match>() {
                @Override
                public void success(Match match, Response response) {
                    SingletonBus.INSTANCE.post(new MatchEvent(match));
                }

                @Override
                public void failure(RetrofitError error) {
                    // A MatchEvent with no match signals failure, the same event sent when the
                    // user has no player in the match.
                    SingletonBus.INSTANCE.post(new MatchEvent());
                }
            });
        } else {
            // the user is not a player in this match
            SingletonBus.INSTANCE.post(new MatchEvent());
        }
    }
}
