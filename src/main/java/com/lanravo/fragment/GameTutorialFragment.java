/*
 * A full-screen overlay dialog that loads a game tutorial image from the URL stored under
 * IMAGE_GAME_TAG in its arguments. Tapping OK dismisses it.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lanravo.R;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.squareup.picasso.Picasso;

public class GameTutorialFragment extends OverlayDialogFragment
{
    private static final String TAG = GameTutorialFragment.class.getSimpleName();
    /**
     * HelpFragment puts the image URL under its own constant, which holds this same string, so
     * both sides agree on the key.
     */
    public static final String IMAGE_GAME_TAG = "game_image_url";

    /**
     * Shows the game tutorial image.
     * @param aMgr the {@link FragmentManager} to use
     */
    public static void show(FragmentManager aMgr)
    {
        if (aMgr != null) {
            GameTutorialFragment dialog = new GameTutorialFragment();
            // No image URL is given here, so the dialog shows without an image.
            dialog.setArguments(new Bundle());
            dialog.show(aMgr, TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setFullscreen(true);
        final View rootView = inflater.inflate(R.layout.fragment_game_tutorial, container, false);
        ImageView bg = byId(rootView, R.id.game_image);
        Bundle bundle = getArguments();
        // The arguments must be set before the dialog is shown; both show and HelpFragment supply
        // a Bundle for that reason.
        Picasso.with(getActivity()).load(bundle.getString(IMAGE_GAME_TAG)).fit().into(bg);
        Button okButton = byId(rootView, R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
}
