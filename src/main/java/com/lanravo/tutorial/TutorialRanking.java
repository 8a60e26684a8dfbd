/*
 * Runs the tutorial step that points at the rankings tab. enter() measures the tab's on-screen
 * rectangle and inserts a full-size MaskingFrameLayout, built from the overlay colour and that
 * rectangle, beneath the root view's other children. It then fills the title and body from HTML
 * strings, places the arrow for the current orientation and slides the alien in. exit() slides the
 * alien out with the same gravity and hands over through next(view, parent), with next set to
 * STORE by the constructor.
 */
package com.lanravo.tutorial;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.fragment.TutorialOverlayFragment;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.MaskingFrameLayout;

public class TutorialRanking extends Tutorial
{

    @Override
    public void enter(final View view, final TutorialOverlayFragment parent)
    {
        // The inherited titleImage, arrow and gravity fields are read below but never assigned in
        // this class, so the base enter runs first.
        super.enter(view, parent);
        Drawable titleDrawable =
                view.getResources().getDrawable(R.drawable.tutorial_logo_leagues);
        titleImage.setImageDrawable(titleDrawable);

        Activity activity = parent.getActivity();

        View rankingTabButton = activity.findViewById(R.id.rankings);

        Rect rect = new Rect();
        rankingTabButton.getGlobalVisibleRect(rect);

        // Shortens the highlighted area by 3 dp at its bottom edge; at density 2.0 that is 6 px,
        // and at 1.5 the cast truncates 4.5 to 4 px.
        rect.bottom -= (int) (3 * parent.getResources().getDisplayMetrics().density);
        int tutorialOverlayColor = parent.getResources().getColor(R.color.skz_ticketz_tut_overlay);

        MaskingFrameLayout maskingFrame = new MaskingFrameLayout(parent.getActivity(),
                tutorialOverlayColor, rect);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        maskingFrame.setLayoutParams(params);

        RelativeLayout replaceView = parent.getmRootView();
        // Index 0 makes the mask the first child drawn, so the bubble, alien and arrow already in
        // the root stay on top of it.
        replaceView.addView(maskingFrame, 0);

        TextView title = ViewUtils.byId(view, R.id.title);
        TextView body = ViewUtils.byId(view, R.id.body);
        ViewUtils.fromHtml(title, R.string.tutorial_rankings_title);
        ViewUtils.fromHtml(body, R.string.tutorial_rankings_body);

        float x, y;

        int arrowRotation = 0, distanceX = 0, distanceY = 0;
        // In portrait the arrow is centred on the tab and flipped 180 degrees; the halves use int
        // division, so a tab at left 100 with width 201 gives x = 100 + 100 = 200.
        if (ViewUtils.isPortrait(view))
        {
            x = rect.left + rect.width() / 2;
            y = rect.top + rect.height() / 2;

            arrowRotation = 180;
            distanceY = arrow.getHeight();
        }
        else
        {
            // In landscape the arrow position ignores the tab: a 1280 px wide view gives x = 128
            // (int division), with y at two and a half arrow heights.
            x = view.getWidth() / 10;
            y = 2.5f * arrow.getHeight();

            distanceY = arrow.getHeight();
        }
        animateArrow(x, y, arrowRotation, distanceX, distanceY);
        // Slides in as exit slides out, so the relative translations cancel.
        animateAlienIn(view, gravity, ViewUtils.isPortrait(view));
    }

    @Override
    public void exit(final View view, final TutorialOverlayFragment parent)
    {
        int direction = gravity;
        boolean isPortrait = ViewUtils.isPortrait(view);

        // next(view, parent) is called from the Runnable handed to animateAlienOut, so the step
        // change happens whenever that animation code runs it, not when exit returns.
        animateAlienOut(view, direction, isPortrait, new Runnable()
        {
            @Override
            public void run()
            {
                next(view, parent);
            }
        });

    }

    /**
     * Shares the tutorial_intro stub layout and draws over a transparent background.
     */
    public TutorialRanking()
    {
        transparentBackground = true;
        stubId = R.layout.tutorial_intro;
        next = TutorialType.STORE;
    }
}
