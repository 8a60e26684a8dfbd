package com.lanravo.stream;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.model.Match;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.widget.AdapterItem;
import com.lanravo.widget.StreamAdapter;

import retrofit.LanravoError;
import retrofit.client.Response;

/**
 * Base row of the match stream: shows the match name and keeps the bound match for the buttons.
 */
public abstract class MatchStreamItemViewHolder extends StreamAdapter.ViewHolder {

    protected Match mMatch;
    private final TextView mName;

    public MatchStreamItemViewHolder(View aView) {
        super(aView);
        mName = (TextView) aView.findViewById(R.id.stream_match_name);
    }

    @Override
    public void bind(AdapterItem aItem) {
        MatchStreamItem item = (MatchStreamItem) aItem;
        mMatch = item.getMatch();
        mName.setText(mMatch.getName());
        setBackground(item.isLast());
    }

    /**
     * Lets a row look different when it is the last of its group.
     */
    public abstract void setBackground(boolean last);

    /**
     * Removes the bound match from the user's matches on the server, then lets the listener drop
     * it locally and refresh.
     */
    protected void deleteMatch(final CompleteViewHolder.StreamButtonsListener aListener) {
        Context context = itemView.getContext();
        final String matchId = mMatch.getId();
        ApiClient.getInstance(context).user().declineMatch(
                LanravoUserPreferences.instance(context).getUser().getId(), matchId,
                new LanravoCallback<Response>(context instanceof FragmentActivity ? (FragmentActivity) context : null) {
                    @Override
                    public void success(Response aResponse) {
                        aListener.deleteAndRefreshMatches(matchId);
                    }

                    @Override
                    public void failure(LanravoError aError) {
                    }
                });
    }
}
