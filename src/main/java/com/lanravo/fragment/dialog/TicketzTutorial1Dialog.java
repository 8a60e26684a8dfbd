/*
 * Shows a one-button dialog that explains ticketz. show() attaches it under TAG, and creating it
 * records in the user preferences that ticketz were seen. The flag is written in onCreate, before
 * the user reads or dismisses anything, so a dialog closed at once still counts as seen.
 */
package com.lanravo.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.R;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.util.LanravoUserPreferences;

/**
 * Explains ticketz: what they are and how they are earned. Once shown, the Ticketz screen no longer
 * opens it by itself.
 */
public class TicketzTutorial1Dialog extends OverlayDialogFragment {

    /**
     * Fragment tag passed to show(), so callers can look the dialog up with findFragmentByTag.
     */
    public static final String TAG = "ticketz_tutorial";

    public static void show(FragmentManager aManager) {
        // A null manager makes show() do nothing instead of failing.
        if (aManager != null) {
            new TicketzTutorial1Dialog().show(aManager, TAG);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanravoUserPreferences.instance(getActivity()).setSeenTicketz();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dlg_ticketz_tutorial_1, container, false);
        byIdWithClick(view, R.id.ticketz_tutorial_ok, new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                dismiss();
            }
        });
        return view;
    }
}
