/*
 * First step, and the default in fromBundle. It marks the main tutorial as seen, tints the title,
 * hides the arrow and slides the alien in, from the lower left in portrait; next goes to HOME.
 */
package com.lanravo.tutorial;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.fragment.TutorialOverlayFragment;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.ViewUtils;

public class TutorialIntro extends Tutorial {

    public TutorialIntro() {
        stubId = R.layout.tutorial_intro;
        next = TutorialType.HOME;
    }

    @Override
    public void enter(final View view, final TutorialOverlayFragment parent) {
        super.enter(view, parent);

        if (ViewUtils.isPortrait(view)) {
            gravity = Gravity.BOTTOM | Gravity.LEFT;
        }

        // Recorded on entry, so leaving by skip still counts as seen.
        LanravoUserPreferences.instance(view.getContext()).setSeenMainTutorial(true);

        TextView titleText = ViewUtils.byId(view, R.id.title);
        titleText.setTextColor(titleText.getResources().getColor(R.color.tutorial_overlay));

        arrow.setVisibility(View.GONE);

        animateAlienIn(view, gravity, false);
    }
}
