package com.lanravo.fragment.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.lanravo.util.ViewUtils;

/**
 * Rewired version of the {@link android.support.v4.app.DialogFragment} Can be used in 'Overlay'
 * mode, where it is added as a Fragment instead of as a Dialog.
 */

public class OverlayDialogFragment extends DialogFragment
{
    private boolean mFullscreen = false;

    public OverlayDialogFragment()
    {
        // Defaults to overlay mode: the fragment is added into a container and getDialog() returns
        // null until it is shown as a real dialog.
        setShowsDialog(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // getDialog() is null in overlay mode, so these window changes apply only when shown as a
        // dialog.
        if (getDialog() != null) {
            // requestFeature must run before the window's content is set, which is why this
            // happens in onCreateView and not in onStart.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // A transparent background lets the inflated layout draw its own backdrop.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Set this to true to set the layout params to fullscreen
     */
    public void setFullscreen(boolean fullscreen)
    {
        mFullscreen = fullscreen;
    }

    /**
     * Whether this overlay dialog should be fullscreen.
     */
    public boolean isFullscreen()
    {
        return mFullscreen;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Runs after super.onStart has shown the dialog, so the window exists. MATCH_PARENT on
        // both axes fills the screen. This has no effect in overlay mode.
        if (mFullscreen && getDialog() != null) {
            getDialog().getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Shortcut to ViewUtils
     */
    public static <T extends View> T byId(View view, int res) {
        return ViewUtils.byId(view, res);
    }

    /**
     * Shortcut to ViewUtils
     */
    public static <T extends View> T byIdWithClick(View view, int res, View.OnClickListener listener) {
        return ViewUtils.byIdWithClick(view, res, listener);
    }

    /**
     * Shortcut to ViewUtils
     */
    public void placeholderToast(String aToast) {
        ViewUtils.placeholderToast(getActivity(), aToast);
    }
}
