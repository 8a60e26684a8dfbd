/*
 * Plays the current user's replay and an opponent's replay side by side, with names, avatars, the
 * tournament prize and buttons to close or share. A factory stores a match, and optionally a
 * player list, in the arguments. onCreate turns them into the player list and the user's own
 * player, and onCreateView binds the views and starts the prize request. onResume then feeds each
 * player's replay address into the matching video view. The share button sends the replay address
 * of whichever player was last picked as the user's own.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.activity.PLOWActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.Tournament;
import com.lanravo.model.User;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;
import com.lanravo.util.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.LanravoError;

public class WatchReplayFragment extends Fragment {
    private TextView myNameTextView;
    private TextView opponentNameTextView;
    private VideoView myVideoView;
    private VideoView opponentVideoView;
    private ImageView myAvatarImage;
    private ImageView opponentAvatarImage;
    private Button closeButton;
    private Button shareButton;
    private LanravoUserPreferences mPrefs;
    private User mUser;
    private LayoutInflater inflater;
    private List<Player> playersArray;
    private Match mMatch;
    private TextView winnerGetValue;
    private Player mMyPlayer;
    /**
     * Played and shared in place of any player whose replay address is null.
     */
    private static final String NULL_REPLAY_STRING = "https://s3.amazonaws.com/lanravo-replay-dev/no_replay_found.mp4";
    /**
     * Close behaviour depends on the host: a HomeActivity simply goes back, while any other host
     * looks at the PLOW_TYPE extra of the intent that started it.
     */
    private View.OnClickListener PLOWListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final Activity activity = getActivity();
            if (activity != null) {
                if (activity instanceof HomeActivity) {
                    activity.onBackPressed();
                } else {
                    // A missing extra reads as CANCEL_MATCH.
                    int plowType = activity.getIntent().getIntExtra(PLOWActivity.PLOW_TYPE, PLOWActivity.CANCEL_MATCH);
                    // Only the two replay types go back; every other type calls showPLOW on the
                    // listener set in onAttach.
                    if (plowType != PLOWActivity.SHOW_REPLAY && plowType != PLOWActivity.SHOW_CUSTOM_REPLAY) {
                        changeFragmentsListener.showPLOW();
                    } else {
                        getActivity().onBackPressed();
                    }
                }
            }
        }
    };
    private View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (getActivity() != null) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // mMyPlayer is set in onCreate and may be replaced in setupVideoParameters by the
                // player whose name equals the username.
                String textToSend = mMyPlayer.getReplayUrl();
                if (textToSend == null) {
                    textToSend = NULL_REPLAY_STRING;
                }
                sendIntent.putExtra(Intent.EXTRA_TEXT, textToSend);
                try {
                    // The chooser lets the user pick the sharing app; when no app can take the
                    // intent, the failure is only logged.
                    startActivity(Intent.createChooser(sendIntent, getString(R.string.share_title)));
                } catch (ActivityNotFoundException ex) {
                    Timber.d("Sharing error");
                }
            }

        }
    };


    /**
     * Implemented by the host activity so the close button can hand control back to it.
     */
    public interface onChangeFragmentsListener {
        public void showPLOW();
    }

    /**
     * Only the match is stored; onCreate then takes the player list from the match.
     */
    public static WatchReplayFragment newInstance(Match match) {
        WatchReplayFragment frag = new WatchReplayFragment();

        Bundle args = new Bundle();
        args.putParcelable("match", match);
        frag.setArguments(args);

        return frag;
    }

    /**
     * The player list travels in the arguments bundle beside the match, so a fragment recreated
     * from saved state still has it.
     */
    public static WatchReplayFragment newInstance(ArrayList<Player> playerList, Match match) {
        WatchReplayFragment frag = new WatchReplayFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList("players", playerList);
        args.putParcelable("match", match);
        frag.setArguments(args);

        return frag;
    }

    /**
     * Null unless the attached activity implements the interface.
     */
    onChangeFragmentsListener changeFragmentsListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement the interface leaves the listener unset and only logs
            // a message.
            changeFragmentsListener = (onChangeFragmentsListener) activity;
        } catch (ClassCastException e) {
            Timber.d("Must implement onChangeEventListener");
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a match, the user's player comes from the match and the list falls back to the
        // match's players. Without a match, the list from the arguments must hold at least one
        // player, and its first entry is used.
        mMatch = getArguments().getParcelable("match");
        playersArray = getArguments().getParcelableArrayList("players");
        mPrefs = LanravoUserPreferences.instance(getActivity());
        mUser = mPrefs.getUser();
        if (mMatch != null) {
            mMyPlayer = mMatch.getPlayerByUser(mUser);
            if (playersArray == null) {
                playersArray = mMatch.getPlayers();
            }
        } else {
            mMyPlayer = playersArray.get(0);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View result = inflater.inflate(R.layout.fragment_watch_replay, null);
        this.inflater = inflater;
        LanravoPreferences.instance(getActivity());
        myVideoView = (VideoView) ViewUtils.byId(result, R.id.myVideoView);
        opponentVideoView = (VideoView)ViewUtils.byId(result, R.id.opponentVideoView);

        myNameTextView = (TextView) ViewUtils.byId(result, R.id.myNameTextView);
        opponentNameTextView = (TextView) ViewUtils.byId(result, R.id.opponentNameTextView);

        myAvatarImage = (ImageView) ViewUtils.byId(result, R.id.myAvatarImage);
        opponentAvatarImage = (ImageView) ViewUtils.byId(result, R.id.opponentAvatarImage);

        closeButton = (Button) ViewUtils.byId(result, R.id.closeButton);
        shareButton = (Button) ViewUtils.byId(result, R.id.shareButton);

        winnerGetValue = (TextView) ViewUtils.byId(result, R.id.winnerGetValue);
        // The prize text fills in asynchronously and keeps its layout text until success, or with
        // no match (a player list alone); a prize of 12.5 shows as "$12.50".
        if (mMatch != null) {
            ApiClient.getInstance(getActivity()).api().getTournament(mMatch.getTournamentId(), new LanravoCallback<Tournament>(getActivity()) {
                @Override
                public void success(Tournament tournament) {
                    winnerGetValue.setText(String.format("$%.2f", tournament.getTotalCashPrize()));
                }

                @Override
                public void failure(LanravoError error) {
                    Timber.e("Get Tournament error", error);
                }
            });
        }

        closeButton.setOnClickListener(PLOWListener);
        shareButton.setOnClickListener(shareListener);
        return result;
    }

    /**
     * Runs on every resume. Each player whose name equals the stored username fills the user's
     * side and becomes mMyPlayer. Every other player fills the opponent side, so with several
     * opponents the last one listed is the one shown.
     */
    private void setupVideoParameters() {
        // This unattached copy of the layout is used only for its Context when loading avatars and
        // building media controllers.
        View result = inflater.inflate(R.layout.fragment_watch_replay, null);

        for (Player pl : playersArray) {
            if (pl.getName().equals(mUser.getUsername())) {
                myNameTextView.setText(pl.getName());
                mMyPlayer = pl;
                Picasso.with(result.getContext()).load(pl.getAvatarUrl())
                        .into((ImageView) ViewUtils.byId(myAvatarImage, R.id.myAvatarImage));
                String uriVideo = pl.getReplayUrl();
                if(uriVideo == null)
                    uriVideo = NULL_REPLAY_STRING;
                setUpVideoView(result, myVideoView, Uri.parse(uriVideo));
            } else {
                opponentNameTextView.setText(pl.getName());
                Picasso.with(result.getContext()).load(pl.getAvatarUrl())
                        .into((ImageView) ViewUtils.byId(opponentAvatarImage, R.id.opponentAvatarImage));
                String uriVideo = pl.getReplayUrl();
                if(uriVideo == null)
                    uriVideo = NULL_REPLAY_STRING;
                setUpVideoView(result,opponentVideoView,Uri.parse(uriVideo));
            }
        }

    }

    /**
     * Points the view at the address, gives it its own playback controls, stretches it to fill its
     * parent in both directions and starts playback at once.
     */
    private void setUpVideoView(View parentView,VideoView view, Uri videoUri) {
        view.setVideoURI(videoUri);
        view.setMediaController(new MediaController(parentView.getContext()));
        view.requestFocus(0);
        view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        view.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        setupVideoParameters();
    }

}
