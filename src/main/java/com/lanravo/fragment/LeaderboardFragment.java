/*
 * Shows the game's leaderboard in a plain list. It takes the list from a saved state when one is
 * given, and otherwise fetches it through LanravoApi.getLeaderboard. The fetched list is kept in
 * mPlayers and written to the saved state, so a tab recreated with newInstance(savedState) shows
 * it again without a request. Rows keep the order of the list as given; unlike the match
 * scoreboard, this list is not sorted.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.model.Player;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

import retrofit.LanravoError;

/**
 * The Rankings tab: the game's leaderboard, one row per player with place, name and score.
 */
public class LeaderboardFragment extends BaseHomeFragment {

    private static final String LEADERBOARD = ".leaderboard";

    private ArrayList<Player> mPlayers;
    private ListView mList;

    /**
     * @param aSavedState a saved state holding a leaderboard shown before, or null to fetch it
     */
    public static LeaderboardFragment newInstance(Bundle aSavedState) {
        LeaderboardFragment frag = new LeaderboardFragment();
        Bundle args = new Bundle();
        if (aSavedState != null && aSavedState.containsKey(LEADERBOARD)) {
            // Copies the saved list into the arguments, where onCreateView looks for it.
            args.putParcelableArrayList(LEADERBOARD, aSavedState.<Player>getParcelableArrayList(LEADERBOARD));
        }
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedState) {
        super.onCreateView(aInflater, aContainer, aSavedState);
        View view = aInflater.inflate(R.layout.fragment_leaderboard, aContainer, false);
        mList = byId(view, R.id.leaderboard_list);
        // mPlayers outlives a destroyed view on the same instance, so the arguments are read only
        // when it is still null.
        if (mPlayers == null) {
            mPlayers = getArguments().getParcelableArrayList(LEADERBOARD);
        }
        if (mPlayers != null) {
            showPlayers();
        } else {
            // On failure mPlayers stays null and the list stays empty, so the next onCreateView
            // fetches again.
            ApiClient.getInstance(getActivity()).api().getLeaderboard(new LanravoCallback<Player[]>(getActivity()) {
                @Override
                public void success(Player[] aPlayers) {
                    mPlayers = new ArrayList<>(Arrays.asList(aPlayers));
                    // The view may have been destroyed before the response. The list is still kept
                    // for the next view.
                    if (getView() != null) {
                        showPlayers();
                    }
                }

                @Override
                public void failure(LanravoError aError) {
                }
            });
        }
        return view;
    }

    private void showPlayers() {
        // Up to two decimals with trailing zeros dropped: 12.5 shows as "12.5", 3.456 as "3.46",
        // 7.0 as "7".
        DecimalFormat format = new DecimalFormat("#.##");
        ArrayList<String> rows = new ArrayList<>();
        for (Player player : mPlayers) {
            rows.add(getString(R.string.leaderboard_row, player.getPosition(), player.getName(),
                    format.format(player.getScore())));
        }
        mList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before a list is known, so a recreated tab fetches again.
        if (mPlayers != null) {
            outState.putParcelableArrayList(LEADERBOARD, mPlayers);
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.home_tab_rankings);
    }
}
