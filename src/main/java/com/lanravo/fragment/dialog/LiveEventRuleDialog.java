/*
 * Shows a live event's rules and, when they are accepted, records that the player saw them. The
 * caller supplies the tournament through setTournament before showing the dialog. The dialog
 * writes the tournament into its saved state, so a re-created dialog still has it when it builds
 * the view.
 */
package com.lanravo.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.model.Tournament;
import com.lanravo.util.LanravoUserPreferences;

/**
 * Shows a live event's rules before its first match; accepting them marks the event as seen and
 * tells the target fragment.
 */
public class LiveEventRuleDialog extends OverlayDialogFragment {

    /**
     * Saved-state key for the tournament.
     */
    private static final String STATE_TOURNAMENT = "tournament";

    /**
     * Told once the rules have been accepted.
     */
    public interface RuleListener {
        void ruleSeen();
    }

    private Tournament mTournament;

    /**
     * Takes no arguments; setTournament must be called before the view is created, because
     * onCreateView reads the tournament without a null check.
     */
    public static LiveEventRuleDialog newInstance() {
        return new LiveEventRuleDialog();
    }

    public void setTournament(Tournament aTournament) {
        mTournament = aTournament;
    }

    @Override
    public void onCreate(Bundle aState) {
        super.onCreate(aState);
        // Only a re-created dialog has state; a fresh one keeps the tournament given by the
        // setter.
        if (aState != null) {
            mTournament = aState.getParcelable(STATE_TOURNAMENT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle aState) {
        super.onSaveInstanceState(aState);
        aState.putParcelable(STATE_TOURNAMENT, mTournament);
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aState) {
        super.onCreateView(aInflater, aContainer, aState);
        View view = aInflater.inflate(R.layout.fragment_live_event_rules, aContainer, false);
        // The live event's name is the title when there is a live event, and otherwise the
        // tournament's name is used.
        Tournament.LiveEvent liveEvent = mTournament.getLiveEvent();
        ((TextView) byId(view, R.id.live_event_rules_title)).setText(liveEvent != null ? liveEvent.getName() : mTournament.getName());

        StringBuilder rules = new StringBuilder();
        if (liveEvent != null && liveEvent.getDescription() != null) {
            rules.append(liveEvent.getDescription());
        }
        // A newline goes in only after some text already exists. A description "A" and rule texts
        // "B", null, "C" give "A\nB\nC", and with no description the text starts at "B".
        for (Tournament.Rule rule : mTournament.getRules()) {
            if (rule.getDescription() != null) {
                rules.append(rules.length() > 0 ? "\n" : "").append(rule.getDescription());
            }
        }
        ((TextView) byId(view, R.id.live_event_rules_text)).setText(rules.toString());

        byIdWithClick(view, R.id.live_event_rules_close, new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                // Closing records nothing and tells no listener.
                dismiss();
            }
        });
        byIdWithClick(view, R.id.live_event_rules_accept, new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                // The seen mark is stored before the dialog goes away. The target is told only if
                // it implements RuleListener.
                LanravoUserPreferences.instance(getActivity()).setSeenLiveEvent(mTournament.getId());
                dismiss();
                if (getTargetFragment() instanceof RuleListener) {
                    ((RuleListener) getTargetFragment()).ruleSeen();
                }
            }
        });
        return view;
    }
}
