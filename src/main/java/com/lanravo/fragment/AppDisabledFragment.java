/*
 * Shows a full-screen overlay that cannot be dismissed. The exit button hands the activity to
 * GameUtils.exitLanravo.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.R;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.util.GameUtils;

/**
 * Full screen notice that the server has disabled the app; its only button leaves Lanravo.
 */
public class AppDisabledFragment extends OverlayDialogFragment {

    @Override
    public void onCreate(Bundle aState) {
        super.onCreate(aState);
        // Otherwise back or an outside touch would dismiss the notice.
        setCancelable(false);
        setFullscreen(true);
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aState) {
        super.onCreateView(aInflater, aContainer, aState);
        View view = aInflater.inflate(R.layout.fragment_app_disabled, aContainer, false);
        byIdWithClick(view, R.id.app_disabled_exit, new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                GameUtils.exitLanravo(getActivity());
            }
        });
        return view;
    }
}
