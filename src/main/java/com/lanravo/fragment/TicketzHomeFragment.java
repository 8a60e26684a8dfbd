/*
 * Shows the stored user's ticketz balance and a button that opens the tutorial dialog. onResume
 * also opens that dialog on every resume while hasSeenTicketz reports false, so the tutorial keeps
 * appearing until the preference says it was seen.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.fragment.dialog.TicketzTutorial1Dialog;
import com.lanravo.model.User;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.NumberUtils;

/**
 * The Ticketz screen: the user's ticketz balance and how ticketz work. The tutorial opens by
 * itself on the first visit.
 */
public class TicketzHomeFragment extends BaseHomeFragment {

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedState) {
        super.onCreateView(aInflater, aContainer, aSavedState);
        View view = aInflater.inflate(R.layout.fragment_ticketz_home, aContainer, false);
        User user = LanravoUserPreferences.instance(getActivity()).getUser();
        TextView balance = byId(view, R.id.ticketz_balance);
        // A user without ticketz info shows "0", so the balance is only formatted when the info
        // exists.
        balance.setText(user.getTicketzInfo() == null ? "0"
                : NumberUtils.formatTicketz(user.getTicketzInfo().getBalance()));
        byIdWithClick(view, R.id.ticketz_how_it_works, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TicketzTutorial1Dialog.show(getFragmentManager());
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checking on resume rather than on view creation also covers returning to this screen
        // while ticketz is still unseen.
        if (!LanravoUserPreferences.instance(getActivity()).hasSeenTicketz()) {
            TicketzTutorial1Dialog.show(getFragmentManager());
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.menu_ticketz);
    }
}
