/*
 * Shows the result of a match for the signed-in user, along with each player's score and prize.
 * The match arrives as a parcelable argument, is read in onCreate, and is used by onCreateView to
 * pick the result text, list the players in sorted order, and wire two buttons. Replays goes to
 * the host activity through onChangeFragmentsListener, if the activity implements it. Continue
 * starts HomeActivity and finishes the current activity.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.fragment.base.BaseLanravoFragment;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.User;
import com.lanravo.util.LanravoUserPreferences;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The post-match screen: the outcome for the user, each player's score and prize, and the way to
 * the replays or back to Lanravo's home.
 */
public class PLOWFragment extends BaseLanravoFragment {

    private static final String ARG_MATCH = "match";

    /**
     * Implemented by the host to switch between this screen and the replays.
     */
    public interface onChangeFragmentsListener {
        void showReplays();
    }

    private Match mMatch;
    private onChangeFragmentsListener mChangeFragmentsListener;

    /**
     * The match travels in the arguments bundle, so Android can hand it back when it recreates the
     * fragment.
     */
    public static PLOWFragment newInstance(Match aMatch) {
        PLOWFragment frag = new PLOWFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_MATCH, aMatch);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity aActivity) {
        super.onAttach(aActivity);
        // A host that does not implement the interface leaves the listener null, and the replays
        // button then does nothing.
        if (aActivity instanceof onChangeFragmentsListener) {
            mChangeFragmentsListener = (onChangeFragmentsListener) aActivity;
        }
    }

    @Override
    public void onCreate(Bundle aState) {
        super.onCreate(aState);
        mMatch = getArguments().getParcelable(ARG_MATCH);
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aState) {
        View view = aInflater.inflate(R.layout.fragment_plow, aContainer, false);
        User user = LanravoUserPreferences.instance(getActivity()).getUser();
        // me is null when the user is not among the match's players. Then only the match's
        // completed state decides between the lost and waiting texts.
        Player me = mMatch.getPlayerByUser(user);

        TextView result = byId(view, R.id.plow_result);
        // A win is checked before a tie. Any player in neither state gets lost on a completed
        // match, or waiting otherwise.
        if (me != null && me.isWinner()) {
            result.setText(R.string.plow_result_won);
        } else if (me != null && me.isTie()) {
            result.setText(R.string.plow_result_tie);
        } else if (mMatch.isCompleted()) {
            result.setText(R.string.plow_result_lost);
        } else {
            result.setText(R.string.plow_result_waiting);
        }

        ViewGroup players = byId(view, R.id.plow_players);
        // A null player list becomes an empty one, so no rows are added. Sorting a copy leaves the
        // match's own list in its order.
        List<Player> sorted = new ArrayList<>(mMatch.getPlayers() == null ? new ArrayList<Player>() : mMatch.getPlayers());
        // Rows follow Player's natural ordering.
        Collections.sort(sorted);
        for (Player player : sorted) {
            // Each score is shown without trailing zeros and without exponent notation: a score of
            // 1500.0 shows as "1500", and 12.50 shows as "12.5".
            View row = aInflater.inflate(R.layout.item_plow_player, players, false);
            ((TextView) byId(row, R.id.plow_player_name)).setText(player.getName());
            ((TextView) byId(row, R.id.plow_player_score)).setText(
                    BigDecimal.valueOf(player.getScore()).stripTrailingZeros().toPlainString());
            ((TextView) byId(row, R.id.plow_player_prize)).setText(prize(player));
            players.addView(row);
        }

        byIdWithClick(view, R.id.plow_replays, new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                if (mChangeFragmentsListener != null) {
                    mChangeFragmentsListener.showReplays();
                }
            }
        });
        byIdWithClick(view, R.id.plow_continue, new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                // Back to the hub; the result was just shown, so no welcome back summary.
                Intent home = new Intent(getActivity(), HomeActivity.class);
                home.putExtra(HomeActivity.HIDE_WELCOME_SCREEN, true);
                startActivity(home);
                // Finishing removes this activity, so back from home does not return to the
                // result.
                getActivity().finish();
            }
        });
        return view;
    }

    /**
     * Only the first positive prize is shown, checked in the order cash, Z, then ticketz. For
     * example, a cash prize of 0 and a Z prize of 50 shows the Z text. A player with no prize gets
     * an empty string.
     */
    private String prize(Player aPlayer) {
        if (aPlayer.getCashPrize() > 0) {
            return getString(R.string.tournament_prize, aPlayer.getCashPrize());
        } else if (aPlayer.getZPrize() > 0) {
            return getString(R.string.plow_prize_z, aPlayer.getZPrize());
        } else if (aPlayer.getTicketzPrize() > 0) {
            return getString(R.string.plow_prize_ticketz, aPlayer.getTicketzPrize());
        }
        return "";
    }
}
