/*
 * A stream row for a finished match, wired to three listener interfaces. The constructor sets all
 * five button listeners once. Each listener reads mMatch when it is clicked, so it acts on
 * whatever match the base class's bind set last. bind also works out the user's result line from
 * the match's players and the stored user.
 */
package com.lanravo.stream;

import android.view.View;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.widget.AdapterItem;
import com.lanravo.widget.StreamAdapter;

import java.text.DecimalFormat;

/**
 * Row of a finished match: the user's place and score, and buttons to play again, watch the
 * replay, open the results with replays, see the leaderboard or delete the match.
 */
public abstract class CompleteViewHolder extends MatchStreamItemViewHolder {

    /**
     * Actions of the stream rows' buttons.
     */
    public interface StreamButtonsListener {
        /**
         * Implemented by the host screen; the pending rows use these actions as well.
         */
        void showReplays(Match match);

        void showTournamentsList(Match match);

        void deleteAndRefreshMatches(String matchId);
    }

    /**
     * Shows the result line; set to empty when the user is not among the players.
     */
    private final TextView mResult;

    public CompleteViewHolder(View aView, final StreamAdapter.MatchListener aMatchListener,
                              final StreamAdapter.ReplayListener aReplayListener,
                              final StreamButtonsListener aButtonsListener,
                              final YourTurnViewHolder.CustomLeaderboardListener aLeaderboardListener) {
        super(aView);
        mResult = (TextView) aView.findViewById(R.id.stream_match_result);
        // The listeners capture the holder rather than a match, so a recycled row acts on its
        // current match.
        aView.findViewById(R.id.stream_match_play_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aMatchListener.launchMatch(mMatch);
            }
        });
        aView.findViewById(R.id.stream_match_replay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aReplayListener.launchReplay(mMatch);
            }
        });
        aView.findViewById(R.id.stream_match_results).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aButtonsListener.showReplays(mMatch);
            }
        });
        aView.findViewById(R.id.stream_match_leaderboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aLeaderboardListener.showLeaderboards(mMatch);
            }
        });
        aView.findViewById(R.id.stream_match_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the match id is passed, so the listener has to find and delete the match
                // itself.
                aButtonsListener.deleteAndRefreshMatches(mMatch.getId());
            }
        });
    }

    @Override
    public void bind(AdapterItem aItem) {
        // The base bind must run first, because it sets mMatch, which the lines below read.
        super.bind(aItem);
        // A null player list skips the lookup entirely and leaves me null.
        Player me = mMatch.getPlayers() == null ? null
                : mMatch.getPlayerByUser(LanravoUserPreferences.instance(itemView.getContext()).getUser());
        if (me != null) {
            // The "#.##" pattern keeps at most two decimals and drops trailing zeros. For example,
            // position 2 of 5 players with score 1234.5 gives 2, 5 and "1234.5", and a score of
            // 12.0 gives "12".
            mResult.setText(itemView.getContext().getString(R.string.stream_match_result, me.getPosition(),
                    mMatch.getPlayers().size(), new DecimalFormat("#.##").format(me.getScore())));
        } else {
            // Clearing the text matters because a recycled row would otherwise keep the previous
            // match's result.
            mResult.setText("");
        }
    }
}
