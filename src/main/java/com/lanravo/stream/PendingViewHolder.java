package com.lanravo.stream;

import android.view.View;

import com.lanravo.R;

/**
 * Row of a match waiting for other players: the user may play other games meanwhile or delete it.
 */
public abstract class PendingViewHolder extends MatchStreamItemViewHolder {

    public PendingViewHolder(View aView, final CompleteViewHolder.StreamButtonsListener aListener) {
        super(aView);
        aView.findViewById(R.id.stream_match_more_games).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aListener.showTournamentsList(mMatch);
            }
        });
        aView.findViewById(R.id.stream_match_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aListener.deleteAndRefreshMatches(mMatch.getId());
            }
        });
    }
}
