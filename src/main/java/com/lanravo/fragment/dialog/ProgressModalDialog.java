package com.lanravo.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.fragment.base.OverlayDialogFragment;

/**
 * A full screen modal with an indeterminate progress spinner and an optional message. The static
 * show and dismiss keep at most one per fragment manager and may each be called more than once.
 */
public class ProgressModalDialog extends OverlayDialogFragment {

    private static final String TAG = "progressModal";
    private static final String ARG_MESSAGE = "message";

    /**
     * The modal last shown through {@link #show(FragmentManager)}, which may still be waiting for
     * its transaction to run.
     */
    private static ProgressModalDialog sShown;

    private FragmentManager mManager;

    public static ProgressModalDialog newInstance(String aMessage) {
        ProgressModalDialog dialog = new ProgressModalDialog();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, aMessage);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Shows the modal unless this manager already shows one.
     */
    public static void show(FragmentManager aManager) {
        if ((sShown != null && sShown.mManager == aManager) || aManager.findFragmentByTag(TAG) != null) {
            return;
        }
        ProgressModalDialog dialog = new ProgressModalDialog();
        dialog.mManager = aManager;
        sShown = dialog;
        dialog.show(aManager, TAG);
    }

    /**
     * Removes the modal shown on this manager, if any.
     */
    public static void dismiss(FragmentManager aManager) {
        if (aManager == null || aManager.isDestroyed()) {
            return;
        }
        if (sShown != null && sShown.mManager == aManager) {
            sShown.dismissAllowingStateLoss();
            sShown = null;
        }
        Fragment shown = aManager.findFragmentByTag(TAG);
        if (shown instanceof ProgressModalDialog) {
            ((ProgressModalDialog) shown).dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle aState) {
        super.onCreate(aState);
        setCancelable(false);
        setFullscreen(true);
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aState) {
        super.onCreateView(aInflater, aContainer, aState);
        View view = aInflater.inflate(R.layout.dialog_progress_modal, aContainer, false);
        TextView message = byId(view, R.id.progress_message);
        String text = getArguments() == null ? null : getArguments().getString(ARG_MESSAGE);
        if (text == null) {
            message.setVisibility(View.GONE);
        } else {
            message.setText(text);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sShown == this) {
            sShown = null;
        }
    }
}
