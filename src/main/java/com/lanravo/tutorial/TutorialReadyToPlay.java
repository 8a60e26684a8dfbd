/*
 * Shows a full-screen dialog with a game picture and a button that starts the game. show() creates
 * the fragment and shows it under the class's simple name. onCreateView inflates the layout and
 * loads the image URL from the argument stored under IMAGE_GAME_TAG through Picasso. A click
 * starts the game and turns any exception into a log entry and an alert dialog.
 */
package com.lanravo.tutorial;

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
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.util.GameUtils;
import com.lanravo.util.Timber;
import com.squareup.picasso.Picasso;

public class TutorialReadyToPlay extends OverlayDialogFragment
{
    private static final String TAG = TutorialReadyToPlay.class.getSimpleName();

    /**
     * A null manager makes this a silent no-op; the fragment created here is given no arguments,
     * so onCreateView passes Picasso a null path.
     */
    public static void show(FragmentManager aMgr)
    {
        if (aMgr != null)
        {
            TutorialReadyToPlay newFragment = new TutorialReadyToPlay();
            newFragment.show(aMgr, TAG);
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedState)
    {
        super.onCreateView(aInflater, aContainer, aSavedState);
        // Called after the base onCreateView and before this method returns the inflated view.
        setFullscreen(true);

        View readyToPlayView = aInflater.inflate(R.layout.fragment_ready_to_play, aContainer, false);
        ImageView bg = byId(readyToPlayView, R.id.game_image);
        Bundle args = getArguments();
        // fit() makes Picasso wait until the ImageView has been measured and scales the picture to
        // its size.
        Picasso.with(getActivity()).load(args != null ? args.getString(IMAGE_GAME_TAG) : null).fit().into(bg);
        Button readyToPlayButton = byId(readyToPlayView,
                R.id.button_ready_to_play);
        readyToPlayButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Any exception from starting the game is caught here, so a failure never leaves
                // the click handler; it is logged and a failed-to-join alert is shown with the
                // flags false and true.
                try
                {
                    GameUtils.startGame(getActivity());
                }
                catch (Exception e)
                {
                    Timber.e(e, getString(R.string.skz_vs_fail_join_match));
                    GeneralAlertDialog.newInstance(R.string.failed_to_join_match, false,
                            true).show(getFragmentManager());
                }
            }
        });

        return readyToPlayView;
    }

    /**
     * Argument key whose string value is the image URL read in onCreateView.
     */
    public final static String IMAGE_GAME_TAG = "game_image_url";
}
