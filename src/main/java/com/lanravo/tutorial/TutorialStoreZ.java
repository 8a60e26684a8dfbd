/*
 * Runs the tutorial step for the store's Z-currency button. enter() chooses the alien's gravity by
 * orientation and masks the area around the button. It sets the body text, places the bubble at a
 * tenth of the parent height, animates the arrow and slides the alien in. exit() slides the alien
 * out with the gravity enter left in the field, then hands over to next(view, parent) with FRIENDS
 * as the next step.
 */
package com.lanravo.tutorial;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.fragment.TutorialOverlayFragment;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.MaskingFrameLayout;

public class TutorialStoreZ extends Tutorial
{

    @Override
    public void enter(final View view, final TutorialOverlayFragment parent)
    {
        super.enter(view, parent);
        // Landscape ends with CENTER_VERTICAL|RIGHT; in portrait the branch below replaces this
        // with BOTTOM|LEFT before the alien is animated.
        gravity = Gravity.CENTER_VERTICAL;
        gravity |= (ViewUtils.isPortrait(view) ? Gravity.LEFT
                : Gravity.RIGHT);

        Activity activity = parent.getActivity();
        View zLabel = activity.findViewById(R.id.skz_btn_store_z);

        Rect rect = new Rect();
        // The label is used without a null check, so the button must exist in the activity when
        // this step starts.
        zLabel.getGlobalVisibleRect(rect);

        rect.bottom -= (int) (3 * parent.getResources().getDisplayMetrics().density);

        int tutorialOverlayColor = parent.getResources().getColor(R.color.skz_ticketz_tut_overlay);

        MaskingFrameLayout maskingFrame = new MaskingFrameLayout(parent.getActivity(),
                tutorialOverlayColor, rect);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        maskingFrame.setLayoutParams(params);

        RelativeLayout replaceView = parent.getmRootView();
        replaceView.addView(maskingFrame, 0);

        TextView body = ViewUtils.byId(view, R.id.body);
        ViewUtils.fromHtml(body, R.string.tutorial_store_z_body);
        final View bubble = ViewUtils.byId(view, R.id.tutorial_bubble);
        // The bubble top is placed at 10% of the parent view height, for example 192 px on a 1920
        // px tall parent.
        bubble.setY(parent.getView().getHeight() * 0.1f);
        float x, y;
        int arrowRotation = 0, distanceY = 0, distanceX = 0;
        if (ViewUtils.isPortrait(view))
        {
            gravity = Gravity.BOTTOM | Gravity.LEFT;
            // Centres the arrow horizontally and raises it two arrow heights above the middle: for
            // 1080×1920 and a 60×80 arrow, x = 540 - 30 = 510 and y = 960 - 160 = 800.
            x = (view.getWidth() / 2) - arrow.getWidth() / 2;
            y = (view.getHeight() / 2) - (2 * arrow.getHeight());

            distanceY = arrow.getHeight();
        }
        else
        {
            // Landscape puts the arrow at 60% of the width and three arrow heights down, without
            // rotation.
            x = view.getWidth() * 0.6f;
            y = 3 * arrow.getHeight();

            distanceY = arrow.getHeight();
        }
        animateArrow(x, y, arrowRotation, distanceX, distanceY);

        animateAlienIn(view, gravity, true);
    }

    @Override
    public void exit(final View view, final TutorialOverlayFragment parent)
    {
        // Uses the gravity value set in enter so the alien leaves from the same side it came in,
        // and advances only from the animation's Runnable.
        animateAlienOut(view, gravity, true, new Runnable()
        {
            @Override
            public void run()
            {
                next(view, parent);
            }
        });
    }

    /**
     * Uses the tutorial_cash stub on a transparent background.
     */
    public TutorialStoreZ()
    {
        stubId = R.layout.tutorial_cash;
        next = TutorialType.FRIENDS;
        transparentBackground = true;
    }
}
