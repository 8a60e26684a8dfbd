/*
 * Games step. It shows the games logo, dims the screen except over the play view, sets the
 * tournament title and body, and slides the alien in. Exit slides out with the same gravity and
 * portrait flag and then advances to RANKINGS.
 */
package com.lanravo.tutorial;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.fragment.TutorialOverlayFragment;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.MaskingFrameLayout;

public class TutorialGames extends Tutorial {

    public TutorialGames() {
        stubId = R.layout.tutorial_intro;
        next = TutorialType.RANKINGS;
        transparentBackground = true;
    }

    @Override
    public void enter(final View view, final TutorialOverlayFragment parent) {
        super.enter(view, parent);

        Drawable logo = view.getResources().getDrawable(R.drawable.tutorial_logo_games);
        titleImage.setImageDrawable(logo);


        // The activity must contain R.id.play. Its visible rect, less 3 dp at the bottom, is the
        // part the mask leaves uncovered.
        View header = parent.getActivity().findViewById(R.id.play);

        Rect regionRect = new Rect();
        header.getGlobalVisibleRect(regionRect);
        regionRect.bottom -= (int) (3 * parent.getResources().getDisplayMetrics().density);

        int maskColor = parent.getResources().getColor(R.color.skz_ticketz_tut_overlay);

        MaskingFrameLayout mask = new MaskingFrameLayout(parent.getActivity(), maskColor, regionRect);
        mask.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Index 0 keeps the mask under the overlay's other children.
        parent.getmRootView().addView(mask, 0);

        TextView titleText = ViewUtils.byId(view, R.id.title);
        TextView bodyText = ViewUtils.byId(view, R.id.body);
        ViewUtils.fromHtml(titleText, R.string.tutorial_tournament_title);
        ViewUtils.fromHtml(bodyText, R.string.tutorial_tournament_body);

        float x = 0;
        float y = 0;
        int dir = 0;
        int distanceX = 0;
        int distanceY = 0;
        // Portrait switches to BOTTOM|LEFT and targets the region's centre. Landscape keeps
        // BOTTOM|RIGHT and aims near the left edge, for example x 70 on a 980 px wide view, two
        // arrow heights from the top.
        if (ViewUtils.isPortrait(view)) {
            gravity = Gravity.BOTTOM | Gravity.LEFT;
            x = regionRect.left + regionRect.width() / 2;
            y = regionRect.top + regionRect.height() / 2;
            dir = 180;
            distanceX = 0;
            distanceY = arrow.getHeight();
        } else {
            x = view.getWidth()/14;
            y = arrow.getHeight()*2;
            dir = 180;
            distanceX = 0;
            distanceY = arrow.getHeight();
        }
        animateArrow(x, y, dir, distanceX, distanceY);

        // Slides in as exit slides out, so the relative translations cancel.
        animateAlienIn(view, gravity, ViewUtils.isPortrait(view));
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
