/*
 * Shows a dialog that offers signing in to another account, with an exit-on-cancel flag that
 * survives recreation. The caller sets the flag with setExitOnCancel before showing the dialog.
 * onSaveInstanceState writes the flag to the bundle and onCreate reads it back, so a rotated
 * dialog behaves the same. The cancel button and a system cancel (back or touch outside) both end
 * in cancelled(), which leaves through GameUtils only when the flag is set.
 */
package com.lanravo.fragment.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.R;
import com.lanravo.fragment.SignInFragment;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.util.GameUtils;

/**
 * Shown when the stored account cannot be used: offers signing in to another account. Cancelling
 * leaves Lanravo when exit on cancel is set.
 */
public class SwitchAccounts extends OverlayDialogFragment {

    /**
     * Bundle key under which mExitOnCancel is saved and restored.
     */
    private static final String STATE_EXIT_ON_CANCEL = "exit_on_cancel";

    private boolean mExitOnCancel;

    public void setExitOnCancel(boolean aExitOnCancel) {
        mExitOnCancel = aExitOnCancel;
    }

    @Override
    public void onCreate(Bundle aState) {
        super.onCreate(aState);
        // The flag is restored only on recreation; a fresh dialog keeps what setExitOnCancel gave
        // it, or false if it was never called.
        if (aState != null) {
            mExitOnCancel = aState.getBoolean(STATE_EXIT_ON_CANCEL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aState) {
        super.onCreateView(aInflater, aContainer, aState);
        View view = aInflater.inflate(R.layout.dialog_switch_accounts, aContainer, false);
        byIdWithClick(view, R.id.switch_accounts_sign_in, new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                dismiss();
                SignInFragment.show(getFragmentManager());
            }
        });
        byIdWithClick(view, R.id.switch_accounts_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                dismiss();
                // dismiss() does not trigger onCancel, so the button path calls cancelled() itself
                // to reach the same check.
                cancelled();
            }
        });
        return view;
    }

    @Override
    public void onCancel(DialogInterface aDialog) {
        super.onCancel(aDialog);
        cancelled();
    }

    private void cancelled() {
        // getActivity() is null once the fragment is detached, and then nothing happens even with
        // the flag set.
        if (mExitOnCancel && getActivity() != null) {
            GameUtils.exitLanravo(getActivity());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle aState) {
        super.onSaveInstanceState(aState);
        aState.putBoolean(STATE_EXIT_ON_CANCEL, mExitOnCancel);
    }
}
