/*
 * Currency step. On enter it fills three bullet texts and three balance icons, then dims the
 * screen with a mask that leaves the home footer's area clear. It also picks gravity and arrow
 * targets by orientation before sliding the alien in. Its exit passes the same portrait flag as
 * enter, so the slide-out undoes the slide-in, and then it moves on to STORE_CASH.
 */
package com.lanravo.tutorial;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.fragment.TutorialOverlayFragment;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.MaskingFrameLayout;

public class TutorialCurrency extends Tutorial {

    public TutorialCurrency() {
        stubId = R.layout.tutorial_currency;
        next = TutorialType.STORE_CASH;
        transparentBackground = true;
    }

    @Override
    public void enter(final View view, final TutorialOverlayFragment parent) {
        super.enter(view, parent);

        TextView bullet1 = ViewUtils.byId(view, R.id.bullet_1);
        TextView bullet2 = ViewUtils.byId(view, R.id.bullet_2);
        TextView bullet3 = ViewUtils.byId(view, R.id.bullet_3);
        ImageView imageDollar = ViewUtils.byId(view, R.id.currency_dollar);
        ImageView imageZ = ViewUtils.byId(view, R.id.currency_z);
        ImageView imageTicketz = ViewUtils.byId(view, R.id.currency_ticketz);

        Drawable logo_dollar = view.getResources().getDrawable(R.drawable.tutorial_logo_balance_dollar);
        Drawable logo_z = view.getResources().getDrawable(R.drawable.tutorial_logo_balance_z);
        Drawable logo_ticketz = view.getResources().getDrawable(R.drawable.tutorial_logo_balance_ticketz);

        imageDollar.setImageDrawable(logo_dollar);
        imageZ.setImageDrawable(logo_z);
        imageTicketz.setImageDrawable(logo_ticketz);

        ViewUtils.fromHtml(bullet1, R.string.tutorial_bullet_1);
        ViewUtils.fromHtml(bullet2, R.string.tutorial_bullet_2);
        ViewUtils.fromHtml(bullet3, R.string.tutorial_bullet_3);

        // The activity must contain skz_home_footer. Its on-screen rect, less 3 dp at the bottom
        // (6 px at density 2), is the region the mask leaves clear.
        View footer = parent.getActivity().findViewById(R.id.skz_home_footer);
        Rect regionRect = new Rect();
        footer.getGlobalVisibleRect(regionRect);
        regionRect.bottom -= (int) (3 * parent.getResources().getDisplayMetrics().density);

        int maskColor = parent.getResources().getColor(R.color.skz_ticketz_tut_overlay);

        // In portrait the clear region moves 13 dp down, which is 26 px at density 2.
        if (ViewUtils.isPortrait(view)) {
            regionRect.offset(0, (int) (+13 * parent.getResources().getDisplayMetrics().density));
        }

        MaskingFrameLayout mask = new MaskingFrameLayout(parent.getActivity(), maskColor, regionRect);
        mask.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Index 0 puts the mask beneath the root's existing children, so the bubble is drawn above
        // it.
        parent.getmRootView().addView(mask, 0);

        float x = 0;
        float y = 0;
        int dir = 0;
        int distanceX = 0;
        int distanceY = 0;
        // Portrait aims at the middle of the view with a vertical swing of one arrow height.
        // Landscape keeps BOTTOM|RIGHT, halves the title image and swings sideways one arrow
        // width, 27% of the way across.
        if (ViewUtils.isPortrait(view)) {
            gravity = Gravity.BOTTOM | Gravity.LEFT;
            x = (view.getWidth()) / 2;
            y = view.getHeight() - arrow.getHeight() * 3;
            distanceX = 0;
            distanceY = arrow.getHeight();
            dir = 0;
        } else {
            titleImage.setScaleX(0.5f);
            titleImage.setScaleY(0.5f);
            x = view.getWidth() * 0.27f;
            y = view.getHeight() - arrow.getHeight()/2;
            distanceX = arrow.getWidth();
            distanceY = 0;
            dir = 90;

        }
        animateArrow(x, y, dir, distanceX, distanceY);


        // The sideways slide is on in portrait, so with BOTTOM|LEFT the arrow rises 0.9 of its
        // height and moves 0.9 of its width to the right.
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
