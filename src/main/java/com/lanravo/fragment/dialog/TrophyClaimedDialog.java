/*
 * Shows a trophy just claimed. newInstance parcels the Trophy into the arguments, and onCreateView
 * reads it back to fill the name and the reward line. OK dismisses the dialog and passes that same
 * Trophy to the target fragment if it implements TrophyClaimListener. The caller must call
 * setTargetFragment before showing for the listener to be reached; with no target, or one of
 * another type, OK only closes the dialog.
 */
package com.lanravo.fragment.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.model.Trophy;
import com.lanravo.trophies.TrophyClaimListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a trophy just claimed and its reward; OK hands the trophy to the target fragment's
 * TrophyClaimListener.
 */
public class TrophyClaimedDialog extends OverlayDialogFragment {

    /**
     * Argument key; keeping the trophy in the arguments lets it survive the dialog being
     * recreated.
     */
    private static final String ARG_TROPHY = ".trophy";

    public static TrophyClaimedDialog newInstance(Trophy aTrophy) {
        TrophyClaimedDialog dialog = new TrophyClaimedDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARG_TROPHY, aTrophy);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // OK is the only way out, so the target always learns of the claim.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Reads the value set by newInstance, so the dialog has to be built through that factory.
        final Trophy trophy = getArguments().getParcelable(ARG_TROPHY);
        View view = inflater.inflate(R.layout.dlg_trophy_claimed, container, false);
        TextView name = byId(view, R.id.trophy_claimed_name);
        name.setText(trophy.getName());
        TextView reward = byId(view, R.id.trophy_claimed_reward);
        reward.setText(rewardText(trophy));
        byIdWithClick(view, R.id.trophy_claimed_ok, new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                dismiss();
                // instanceof is false for a null target, so a missing target just closes the
                // dialog.
                if (getTargetFragment() instanceof TrophyClaimListener) {
                    ((TrophyClaimListener) getTargetFragment()).onTrophyClaimClicked(trophy);
                }
            }
        });
        return view;
    }

    /**
     * The trophy's non-zero rewards, e.g. "$1.00, 10 Z".
     */
    private String rewardText(Trophy aTrophy) {
        // Rewards are added in the order cash, Z, ticketz, and each one only when it is non-zero.
        // Example: cash 0, Z 10, ticketz 5 gives the Z text, then ", ", then the ticketz text. If
        // all three are zero, the list stays empty and the reward line shows no text.
        List<String> rewards = new ArrayList<String>();
        if (aTrophy.getCashReward() != 0) {
            rewards.add(getString(R.string.trophy_reward_cash, aTrophy.getCashReward()));
        }
        if (aTrophy.getZReward() != 0) {
            rewards.add(getString(R.string.trophy_reward_z, aTrophy.getZReward()));
        }
        if (aTrophy.getTicketzReward() != 0) {
            rewards.add(getString(R.string.trophy_reward_ticketz, aTrophy.getTicketzReward()));
        }
        return TextUtils.join(", ", rewards);
    }
}
