/*
 * Friends step. It switches the home screen to its friends tab, leaves the friends view clear of
 * the dimming mask, sets the title and body text and slides the alien in vertically. It keeps the
 * base exit, whose sideways flag is off as in enter, then moves on to PLAY.
 */
package com.lanravo.tutorial;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.fragment.HomeFragment;
import com.lanravo.fragment.TutorialOverlayFragment;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.MaskingFrameLayout;

public class TutorialFriends extends Tutorial {

    public TutorialFriends() {
        stubId = R.layout.tutorial_intro;
        next = TutorialType.PLAY;
        transparentBackground = true;
    }

    @Override
    public void enter(final View view, final TutorialOverlayFragment parent) {
        super.enter(view, parent);

        // The target fragment must be a HomeFragment or the cast throws. The friends view is found
        // before the tab switch but measured after it.
        View header = parent.getActivity().findViewById(R.id.friends);
        ((HomeFragment) parent.getTargetFragment()).switchToTab(HomeFragment.Tab.FRIENDS, true);

        Rect regionRect = new Rect();
        header.getGlobalVisibleRect(regionRect);
        regionRect.bottom -= (int) (3 * parent.getResources().getDisplayMetrics().density);

        int maskColor = parent.getResources().getColor(R.color.skz_ticketz_tut_overlay);

        // In portrait another 10 raw pixels come off the bottom, added to the 3 dp taken above.
        if (ViewUtils.isPortrait(view)) {
            regionRect.set(regionRect.left, regionRect.top, regionRect.right, regionRect.bottom-10);
        }

        MaskingFrameLayout mask = new MaskingFrameLayout(parent.getActivity(), maskColor, regionRect);
        mask.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        parent.getmRootView().addView(mask, 0);

        TextView titleText = ViewUtils.byId(view, R.id.title);
        TextView bodyText = ViewUtils.byId(view, R.id.body);
        ViewUtils.fromHtml(titleText, R.string.tutorial_friends_title);
        ViewUtils.fromHtml(bodyText, R.string.tutorial_friends_body);

        float x = 0;
        float y = 0;
        int dir = 0;
        int distanceX = 0;
        int distanceY = 0;
        // Portrait aims at the centre of the clear region. Both orientations use dir 180 and swing
        // by one arrow height.
        if (ViewUtils.isPortrait(view)) {
            gravity = Gravity.BOTTOM | Gravity.LEFT;
            x = regionRect.left + regionRect.width() / 2;
            y = regionRect.top + regionRect.height() / 2;
            dir = 180;
            distanceX = 0;
            distanceY = arrow.getHeight();
        } else {
            x = view.getWidth()/14;
            y = arrow.getHeight()*3;
            dir = 180;
            distanceX = 0;
            distanceY = arrow.getHeight();
        }
        animateArrow(x, y, dir, distanceX, distanceY);

        animateAlienIn(view, gravity, false);
    }
}
