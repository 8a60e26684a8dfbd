/*
 * Shows a one-button dialog that explains trophies. Creating it records in the user preferences
 * that trophies were seen. Its button dismisses the dialog and calls onTrophyTutorialClicked on
 * the target fragment. The caller sets that target with setTargetFragment; without a target that
 * implements TrophyTutorialListener, the button only closes the dialog.
 */
package com.lanravo.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.R;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.trophies.TrophyTutorialListener;
import com.lanravo.util.LanravoUserPreferences;

/**
 * Explains trophies the first time the user has one to claim; its button tells the target
 * fragment's TrophyTutorialListener.
 */
public class TrophyTutorialDialog extends OverlayDialogFragment {

    /**
     * Takes no arguments, so nothing has to be parcelled for recreation.
     */
    public static TrophyTutorialDialog newInstance() {
        return new TrophyTutorialDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown once: from now on TrophyHomeFragment no longer opens it.
        LanravoUserPreferences.instance(getActivity()).setSeenTrophies();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dlg_trophy_tutorial, container, false);
        byIdWithClick(view, R.id.trophy_tutorial_button, new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                dismiss();
                // A null target fails instanceof, so no listener call is made.
                if (getTargetFragment() instanceof TrophyTutorialListener) {
                    ((TrophyTutorialListener) getTargetFragment()).onTrophyTutorialClicked();
                }
            }
        });
        return view;
    }
}
