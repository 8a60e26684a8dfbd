/*
 * Runs the tutorial step for the store tab, which must wait for the store screen to come up.
 * enter() registers a StoreTutorialListener on the target HomeFragment, switches it to the store
 * tab and hides the bubble and title image. It then fills in the texts and starts the arrow and
 * alien. When the store fragment reports it is ready, the listener builds the mask around the
 * store tab and shows the hidden content. On cancel it clears next before advancing.
 */
package com.lanravo.tutorial;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.fragment.HomeFragment;
import com.lanravo.fragment.TutorialOverlayFragment;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.MaskingFrameLayout;

public class TutorialStore extends Tutorial
{

    @Override
    public void enter(final View view, final TutorialOverlayFragment parent)
    {
        super.enter(view, parent);

        // The target fragment must be a HomeFragment; any other type throws ClassCastException
        // here, and null fails on the next line.
        HomeFragment hf = (HomeFragment) parent.getTargetFragment();
        hf.setStoreTutorialListener(new TutorialStoreCash.StoreTutorialListener()
        {
            @Override
            public void onStoreFragmentInitialized()
            {
                Activity activity = parent.getActivity();
                // The mask is built in this callback, so the tab rectangle is measured when the
                // store fragment reports it is ready, not when enter runs.
                View tab = activity.findViewById(R.id.store);

                Rect rect = new Rect();
                tab.getGlobalVisibleRect(rect);

                // Same 3 dp bottom trim as the other steps, for example 6 px at density 2.0.
                rect.bottom -= (int) (3 * parent.getResources().getDisplayMetrics().density);

                int tutorialOverlayColor = parent.getResources().getColor(
                        R.color.skz_ticketz_tut_overlay);

                MaskingFrameLayout maskingFrame = new MaskingFrameLayout(parent.getActivity(),
                        tutorialOverlayColor, rect);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);

                maskingFrame.setLayoutParams(params);

                RelativeLayout replaceView = parent.getmRootView();
                replaceView.addView(maskingFrame, 0);
                // Reveals the bubble and title image that enter hid right after switching tabs.
                showContent();
            }


            @Override
            public void onTutorialCanceled()
            {
                // Clearing next first stops the CURRENCY step set in the constructor from
                // following a cancelled store tutorial.
                next = null;
                next(view, parent);
            }
        });
        // The listener is registered before the tab switch, so the switch can report back to it.
        hf.switchToTab(HomeFragment.Tab.STORE, true);
        hideContent();
        Drawable titleDrawable =
                view.getResources().getDrawable(R.drawable.tutorial_logo_store);
        titleImage.setImageDrawable(titleDrawable);


        TextView title = ViewUtils.byId(view, R.id.title);
        TextView body = ViewUtils.byId(view, R.id.body);
        // The extra drawable argument lets the title markup show a small icon alongside the text.
        ViewUtils.fromHtml(title, R.string.tutorial_store_title, R.drawable.ic_z_small_white);
        ViewUtils.fromHtml(body, R.string.tutorial_store_body);


        float x, y;
        int arrowRotation = 0, distanceY = 0, distanceX = 0;
        if (ViewUtils.isPortrait(view))
        {
            // Portrait measures the store tab again at enter time; this rectangle does not get the
            // 3 dp trim used for the mask.
            Rect rect = new Rect();
            parent.getActivity().findViewById(R.id.store).getGlobalVisibleRect(rect);

            // For a tab at left 300 with width 180, the arrow is centred at x = 300 + 90 = 390 and
            // rotated 180 degrees.
            x = rect.left + rect.width() / 2;
            y = rect.top + rect.height() / 2;

            arrowRotation = 180;
            distanceY = arrow.getHeight();
        }
        else
        {
            // Landscape uses a tenth of the view width (int division) and one and a half arrow
            // heights, regardless of where the tab is.
            x = view.getWidth() / 10;
            y = 1.5f * arrow.getHeight();

            distanceY = arrow.getHeight();
        }
        animateArrow(x, y, arrowRotation, distanceX, distanceY);
        // Passes false as the orientation flag in both orientations.
        animateAlienIn(view, gravity, false);

    }

    /**
     * Hides the bubble and title image without removing their layout space, so they keep their
     * place until showContent.
     */
    private void hideContent()
    {
        bubbleView.setVisibility(View.INVISIBLE);
        titleImage.setVisibility(View.INVISIBLE);
    }

    private void showContent()
    {
        bubbleView.setVisibility(View.VISIBLE);
        titleImage.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the tutorial_intro stub on a transparent background; next is CURRENCY unless a cancel
     * clears it.
     */
    public TutorialStore()
    {
        stubId = R.layout.tutorial_intro;
        next = TutorialType.CURRENCY;
        transparentBackground = true;

    }
}
