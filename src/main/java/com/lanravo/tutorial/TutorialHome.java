/*
 * Home step. It shows the home logo, title and body with the arrow hidden, and does not slide the
 * alien in. On exit it slides out using the gravity chosen in enter, then advances to GAMES.
 */
package com.lanravo.tutorial;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.fragment.TutorialOverlayFragment;
import com.lanravo.util.ViewUtils;

public class TutorialHome extends Tutorial {


    public TutorialHome() {
        stubId = R.layout.tutorial_intro;
        next = TutorialType.GAMES;
        transparentBackground = true;
    }

    @Override
    public void enter(final View view, final TutorialOverlayFragment parent) {
        super.enter(view, parent);

        Drawable logo = view.getResources().getDrawable(R.drawable.tutorial_logo_home);
        titleImage.setImageDrawable(logo);

        TextView titleText = ViewUtils.byId(view, R.id.title);
        TextView bodyText = ViewUtils.byId(view, R.id.body);
        ViewUtils.fromHtml(titleText, R.string.tutorial_home_title);
        ViewUtils.fromHtml(bodyText, R.string.tutorial_home_body);

        // INVISIBLE keeps the arrow's layout space, unlike the GONE that other steps use; exit
        // still animates it.
        arrow.setVisibility(View.INVISIBLE);

        if (ViewUtils.isPortrait(view)) {
            // FILL_VERTICAL matches none of the vertical cases in animateAlienOut, so dir stays 0.
            // With no horizontal part, exit only moves the arrow down by 0.9 of its height.
            gravity = Gravity.FILL_VERTICAL;
        }
    }

    @Override
    public void exit(final View view, final TutorialOverlayFragment parent) {
        animateAlienOut(view, gravity, ViewUtils.isPortrait(view), new Runnable() {
            @Override
            public void run() {
                next(view, parent);
            }
        });
    }
}
