/*
 * Pre-match overlay that gets a match ready and starts the game. onCreate reads the tournament and
 * match, restoring the match and transaction id from saved state when present. onCreateView then
 * shows a failure, uses a match the user is already in, or calls join, which joins, rematches or
 * accepts according to the match's state. matchReady stores the match, sets it as the current
 * match in LanravoContext, names the opponent and enables Play. play either requests screen
 * capture and continues in onActivityResult, or calls startGame directly, which closes the overlay
 * and launches the game.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.context.LanravoContext;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.Tournament;
import com.lanravo.model.User;
import com.lanravo.util.GameUtils;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;

import java.util.UUID;

import retrofit.LanravoError;

/**
 * The "Vs" screen before a match: it joins the tournament's match (or takes the given one, or
 * makes a rematch of a completed one), shows the players, and Play starts the game.
 */
public class VersusFragment extends OverlayDialogFragment {

    private static final String ARG_TOURNAMENT = "tournament";
    private static final String ARG_MATCH = "match";
    private static final String STATE_TRANSACTION = "transactionId";
    /**
     * The request code only has to match the check in onActivityResult.
     */
    private static final int REQUEST_SCREEN_CAPTURE = 4711;

    private Tournament mTournament;
    private Match mMatch;
    private User mUser;
    /** One id per Vs screen, so a repeated join request does not join twice. */
    private String mTransactionId;
    private View mRootView;

    public static VersusFragment newInstance(Tournament aTournament, Match aMatch) {
        VersusFragment frag = new VersusFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_TOURNAMENT, aTournament);
        args.putParcelable(ARG_MATCH, aMatch);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle aState) {
        super.onCreate(aState);
        setFullscreen(true);
        mTournament = getArguments().getParcelable(ARG_TOURNAMENT);
        // A saved match takes precedence over the argument, so a match obtained by join survives
        // recreation instead of being joined again.
        mMatch = aState != null && aState.getParcelable(ARG_MATCH) != null
                ? (Match) aState.getParcelable(ARG_MATCH) : (Match) getArguments().getParcelable(ARG_MATCH);
        // After recreation the saved id is reused, so a repeated join carries the same id. Only a
        // first creation makes a new one.
        mTransactionId = aState != null ? aState.getString(STATE_TRANSACTION) : UUID.randomUUID().toString();
        mUser = LanravoUserPreferences.instance(getActivity()).getUser();
    }

    @Override
    public void onSaveInstanceState(Bundle aState) {
        super.onSaveInstanceState(aState);
        // The saved match is null while no match is ready yet. onCreate then falls back to the
        // argument.
        aState.putParcelable(ARG_MATCH, mMatch);
        aState.putString(STATE_TRANSACTION, mTransactionId);
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aState) {
        super.onCreateView(aInflater, aContainer, aState);
        mRootView = aInflater.inflate(R.layout.fragment_versus, aContainer, false);
        ((TextView) byId(mRootView, R.id.versus_tournament)).setText(mTournament != null ? mTournament.getName() : null);
        ((TextView) byId(mRootView, R.id.versus_my_name)).setText(mUser != null ? mUser.getUsername() : null);
        byIdWithClick(mRootView, R.id.versus_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                dismiss();
            }
        });
        byIdWithClick(mRootView, R.id.versus_play, new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                play();
            }
        });
        // Play stays disabled until matchReady enables it.
        byId(mRootView, R.id.versus_play).setEnabled(false);

        // Play again on a completed match makes a rematch, up to the server's limit for the currency.
        boolean playAgain = mMatch != null && mMatch.isCompleted();
        boolean isZ = mTournament != null && !mTournament.isCash();
        LanravoPreferences prefs = LanravoPreferences.instance(getActivity());
        // && binds tighter than ||. The failure text shows when the tournament or user is missing,
        // or when a play-again would reach the limit. For example, with a limit of 3 and 3
        // play-agains already counted for that currency, no rematch is requested.
        if (mTournament == null || mUser == null
                || playAgain && prefs.getPlayAgainNumber(isZ) >= prefs.getMaxPlayAgainNumber(isZ)) {
            ((TextView) byId(mRootView, R.id.versus_status)).setText(R.string.skz_vs_fail_join_match);
        } else if (mMatch != null && !playAgain && mMatch.getPlayerByUser(mUser) != null) {
            matchReady(mMatch);
        } else {
            join();
        }
        return mRootView;
    }

    /**
     * Joins a new match of the tournament, makes a rematch of the given completed match, or accepts
     * the given match the user is not in yet.
     */
    private void join() {
        ((TextView) byId(mRootView, R.id.versus_status)).setText(R.string.versus_joining);
        LanravoCallback<Match> callback = new LanravoCallback<Match>(getActivity()) {
            @Override
            public void success(Match aMatch) {
                if (isAdded()) {
                    matchReady(aMatch);
                }
            }

            @Override
            public void failure(LanravoError aError) {
                Timber.e(aError, "Could not join the match");
                if (isAdded()) {
                    ((TextView) byId(mRootView, R.id.versus_status)).setText(R.string.skz_vs_fail_join_match);
                }
            }
        };
        UserApi api = ApiClient.getInstance(getActivity()).user();
        if (mMatch == null) {
            // With no match given, a new match of the tournament is joined.
            api.joinMatch(mUser.getId(), mTransactionId, new UserApi.JoinMatch(getActivity(), mTournament), callback);
        } else if (mMatch.isCompleted()) {
            // The play-again counter rises when the rematch is requested, whatever the reply.
            LanravoPreferences.instance(getActivity()).addPlayAgain(!mTournament.isCash());
            api.createRematch(mUser.getId(), new UserApi.Rematch(getActivity(), mTournament, mMatch), callback);
        } else {
            // The remaining case is an unfinished match the user is not in, which is accepted.
            api.acceptMatch(mUser.getId(), mMatch.getId(), new UserApi.AcceptRematch(getActivity()), callback);
        }
    }

    private void matchReady(Match aMatch) {
        mMatch = aMatch;
        LanravoContext.setCurrentMatch(mTournament, aMatch);
        // The opponent is the last player who is not the user. With none, the waiting text is
        // shown. mUser is non-null here, since both paths into matchReady pass the check in
        // onCreateView.
        String opponent = null;
        if (aMatch.getPlayers() != null) {
            for (Player player : aMatch.getPlayers()) {
                if (mUser.getId().equals(player.getUserId())) {
                    continue;
                }
                opponent = player.getName();
            }
        }
        ((TextView) byId(mRootView, R.id.versus_opponent_name)).setText(
                opponent != null ? opponent : getString(R.string.versus_waiting_opponent));
        ((TextView) byId(mRootView, R.id.versus_status)).setText(R.string.versus_ready);
        byId(mRootView, R.id.versus_play).setEnabled(true);
    }

    /**
     * Starts the game; a match that records its replay first asks for the screen capture.
     */
    private void play() {
        // Screen capture is requested only when the match asks for a replay and the device has
        // MediaProjection (Lollipop and later). A null or false flag, or an older device, starts
        // the game directly.
        if (Boolean.TRUE.equals(mMatch.getRecordReplay()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaProjectionManager projection = (MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            startActivityForResult(projection.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
        } else {
            startGame();
        }
    }

    @Override
    public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        super.onActivityResult(aRequestCode, aResultCode, aData);
        if (aRequestCode == REQUEST_SCREEN_CAPTURE) {
            // A refused capture still plays the match, only without a replay.
            LanravoContext.setReplayResult(aResultCode, aResultCode == Activity.RESULT_OK ? aData : null);
            startGame();
        }
    }

    private void startGame() {
        // The activity is taken before dismiss so the game can still be started from it once the
        // overlay is gone.
        Activity activity = getActivity();
        dismiss();
        GameUtils.startGame(activity);
    }
}
