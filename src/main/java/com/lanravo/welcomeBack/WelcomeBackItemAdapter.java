/*
 * Binds one row per match, showing the match name and a prize label for the stored user's player
 * in that match. The list is held by reference, not copied, and a null list gives zero rows.
 */
package com.lanravo.welcomeBack;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.util.LanravoUserPreferences;

import java.util.List;

/**
 * Rows of the welcome-back summary: each finished match with what the user won in it.
 */
public class WelcomeBackItemAdapter extends RecyclerView.Adapter<WelcomeBackItemAdapter.ViewHolder> {

    private final List<Match> mMatches;

    public WelcomeBackItemAdapter(List<Match> aMatches) {
        mMatches = aMatches;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup aParent, int aViewType) {
        View view = LayoutInflater.from(aParent.getContext()).inflate(R.layout.welcome_back_item, aParent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder aHolder, int aPosition) {
        Match match = mMatches.get(aPosition);
        aHolder.mName.setText(match.getName());

        // Parcelled matches carry no players; their row shows only the name.
        Player player = match.getPlayers() == null ? null
                : match.getPlayerByUser(LanravoUserPreferences.instance(aHolder.itemView.getContext()).getUser());
        // When the user has no player, the text is set to empty, which also clears a recycled
        // holder showing an earlier row's prize.
        aHolder.mResult.setText(player == null ? "" : prize(player));
    }

    /**
     * The prize in the order the summary totals use: cash, then Z, then Ticketz.
     */
    private static String prize(Player aPlayer) {
        // Only the first positive prize is shown. For example, cash 2.5 with Z 10 gives "$2.50"
        // with two decimals, and Z 10 with no cash gives "z10". With no positive prize the label
        // falls back to the position, so position 3 gives "#3".
        if (aPlayer.getCashPrize() > 0) {
            return String.format("$%.2f", aPlayer.getCashPrize());
        } else if (aPlayer.getZPrize() > 0) {
            return "z" + aPlayer.getZPrize();
        } else if (aPlayer.getTicketzPrize() > 0) {
            return String.format("%d Ticketz", aPlayer.getTicketzPrize());
        }
        return "#" + aPlayer.getPosition();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never called with it.
        return mMatches == null ? 0 : mMatches.size();
    }

    /**
     * Looks up both text views once per inflated row, so binding does not search the view tree.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mName;
        final TextView mResult;

        ViewHolder(View aView) {
            super(aView);
            mName = (TextView) aView.findViewById(R.id.welcome_back_item_name);
            mResult = (TextView) aView.findViewById(R.id.welcome_back_item_result);
        }
    }
}
