/*
 * Final play step. It sets the play title and body, relabels next with lets_go, hides skip, slides
 * the alien in and switches the home screen to its play tab. Its next is null, so after the base
 * exit the overlay is dismissed.
 */
package com.lanravo.tutorial;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.fragment.HomeFragment;
import com.lanravo.fragment.TutorialOverlayFragment;
import com.lanravo.util.ViewUtils;

public class TutorialPlay extends Tutorial {

    public TutorialPlay() {
        stubId = R.layout.tutorial_intro;
    }

    @Override
    public void enter(final View view, final TutorialOverlayFragment parent) {
        super.enter(view, parent);

        TextView titleText = ViewUtils.byId(view, R.id.title);
        TextView bodyText = ViewUtils.byId(view, R.id.body);
        ViewUtils.fromHtml(titleText, R.string.tutorial_play_title);
        ViewUtils.fromHtml(bodyText, R.string.tutorial_play_body);


        Button done = ViewUtils.byId(view, R.id.next);
        done.setText(R.string.lets_go);
        ViewUtils.byId(view, R.id.skip).setVisibility(View.GONE);

        if (ViewUtils.isPortrait(view)) {
            gravity = Gravity.BOTTOM | Gravity.LEFT;
        }

        arrow.setVisibility(View.GONE);
        // The sideways flag is on, so in portrait the arrow moves up and to the right by 0.9 of
        // its size.
        animateAlienIn(view, gravity, true);
        ((HomeFragment) parent.getTargetFragment()).switchToTab(HomeFragment.Tab.PLAY, true);
    }
}
