/*
 * Tells the user their funds are too low and offers a close button and an add-funds button that
 * leads to the store. It is shown through the static show under the tag "funds"; the add button
 * either switches the parent HomeFragment to its store tab or, with no parent fragment, starts
 * HomeActivity with a store flag set.
 */
package com.lanravo.fragment.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.fragment.HomeFragment;
import com.lanravo.fragment.base.OverlayDialogFragment;

/**
 * Dialog for the insufficient funds screen.
 *
 */
public class InsufficientFundsDialog extends OverlayDialogFragment
{
    /**
     * Shows the dialog from the supplied fragment manager.
     *
     * @param aMgr fragment manager to use to show dialog.
     */
    public static void show(FragmentManager aMgr) {
        if (aMgr != null) {
            InsufficientFundsDialog dialog = new InsufficientFundsDialog();
            dialog.show(aMgr, "funds");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Runs the base setup, which hides the title and clears the window background when a
        // dialog is present; the view it returns is ignored.
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_insufficient_funds, container, false);

        byId(view, R.id.btn_close_dialog).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View aView)
            {
                dismiss();
            }
        });

        byId(view, R.id.skz_funds_add).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View aView)
            {
                // Switch to the store tab in place, or open the home activity on the store
                Fragment frag = getParentFragment();
                // A parent that is some other fragment type matches neither branch, so the tap
                // does nothing and the dialog stays up.
                if (frag != null && frag instanceof HomeFragment) {
                    ((HomeFragment) frag).switchToTab(HomeFragment.Tab.STORE, true);
                    dismiss();
                } else if (frag == null) {
                    Intent homeActivity = new Intent(getActivity(), HomeActivity.class);
                    // This branch covers a dialog with no parent fragment, such as one shown from
                    // an activity's own fragment manager.
                    homeActivity.putExtra("isLaunchStore", true);
                    dismiss();
                    startActivity(homeActivity);
                }
            }
        });

        return view;
    }
}
