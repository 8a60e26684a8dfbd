/*
 * Standalone pending step with no next step. It marks the pending tutorial as seen, shows its
 * title and body, hides the arrow and the next button, and closes when its content view is tapped.
 */
package com.lanravo.tutorial;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.fragment.TutorialOverlayFragment;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.ViewUtils;

public class TutorialPending extends Tutorial {

    public TutorialPending() {
        stubId = R.layout.tutorial_intro;
    }

    @Override
    public void enter(final View view, final TutorialOverlayFragment parent) {
        super.enter(view, parent);
        arrow.setVisibility(View.GONE);
        LanravoUserPreferences.instance(view.getContext()).setSeenPendingTutorial(true);
        String title = view.getContext().getString(R.string.tutorial_pending_title);
        String body = view.getContext().getString(R.string.tutorial_pending_body);

        TextView titleText = ViewUtils.byId(view, R.id.title);
        TextView bodyText = ViewUtils.byId(view, R.id.body);
        titleText.setTextColor(titleText.getResources().getColor(R.color.tutorial_intro_title));
        // Tapping here dismisses at once, without exit's slide-out. With next hidden, this and the
        // skip button are the step's on-screen ways out.
        ViewUtils.byId(view, R.id.tutorial_content_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.dismiss();
            }
        });

        ViewUtils.fromHtml(titleText, title);
        ViewUtils.fromHtml(bodyText, body);

        Button done = ViewUtils.byId(view, R.id.next);
        done.setVisibility(View.GONE);

        // Always slides in from BOTTOM|LEFT in either orientation, ignoring the gravity field, and
        // with the sideways flag off it moves the arrow up only.
        animateAlienIn(view, Gravity.BOTTOM | Gravity.LEFT, false);
    }
}
