package com.lanravo.stream;

import android.view.View;

import com.lanravo.R;
import com.lanravo.model.Match;
import com.lanravo.widget.StreamAdapter;

/**
 * Row of a match the user still has to play: play it, or see its leaderboard.
 */
public abstract class YourTurnViewHolder extends MatchStreamItemViewHolder {

    /**
     * Opens the leaderboard of a match.
     */
    public interface CustomLeaderboardListener {
        void showLeaderboards(Match match);
    }

    public YourTurnViewHolder(View aView, final StreamAdapter.MatchListener aMatchListener,
                              final CustomLeaderboardListener aLeaderboardListener) {
        super(aView);
        aView.findViewById(R.id.stream_match_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aMatchListener.launchMatch(mMatch);
            }
        });
        aView.findViewById(R.id.stream_match_leaderboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aLeaderboardListener.showLeaderboards(mMatch);
            }
        });
    }
}
