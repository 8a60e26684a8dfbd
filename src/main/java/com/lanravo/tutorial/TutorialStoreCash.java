/*
 * Runs the tutorial step for the store's cash button and declares the StoreTutorialListener that
 * TutorialStore uses. enter() stores the context, masks the area around the cash button and sets
 * the body text. It parks the bubble below the screen and fixes the alien's gravity to
 * bottom-left. When the alien animation's Runnable runs, animateBubble slides the bubble in,
 * nudges the arrow down and fades the dialog's dim.
 */
package com.lanravo.tutorial;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.fragment.TutorialOverlayFragment;
import com.lanravo.util.Timber;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.MaskingFrameLayout;

public class TutorialStoreCash extends Tutorial
{
    /**
     * Callbacks from the store screen: one fires when the store fragment has been set up and one
     * when the tutorial is cancelled.
     */
    public static interface StoreTutorialListener
    {
        void onStoreFragmentInitialized();

        void onTutorialCanceled();
    }

    /**
     * Set at the start of enter and read by isTablet and isPortrait in animateBubble, so
     * animateBubble only works after enter has run.
     */
    Context context;

    @Override
    public void enter(final View view, final TutorialOverlayFragment parent)
    {
        super.enter(view, parent);
        context = view.getContext();
        Activity activity = parent.getActivity();
        View cashLabel = activity.findViewById(R.id.skz_btn_store_cash);

        Rect rect = new Rect();

        // A missing button is only logged; the mask is still built from the rectangle in its
        // default empty state.
        if (cashLabel != null)
        {
            cashLabel.getGlobalVisibleRect(rect);
        }
        else
        {
            Timber.e("Can't find store cash!!");
        }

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

        TextView body = ViewUtils.byId(view, R.id.body);
        ViewUtils.fromHtml(body, R.string.tutorial_store_cash_body);

        final View bubble = ViewUtils.byId(view, R.id.tutorial_bubble);
        // Starts the bubble at 1.2 view heights, below the visible area (height 1000 gives y =
        // 1200); animateBubble later moves it into view.
        bubble.setY(view.getHeight() * 1.2f);

        float x, y;
        int arrowRotation = 0, distanceY = 0, distanceX = 0;


        if (ViewUtils.isPortrait(view))
        {
            // Portrait puts the arrow one arrow width left of centre: a 1080 px view with a 60 px
            // arrow gives x = 540 - 60 = 480, rotated 180 degrees.
            x = (view.getWidth() / 2) - arrow.getWidth();
            y = (view.getHeight() / 2);

            arrowRotation = 180;
            distanceY = arrow.getHeight();
        }
        else
        {
            // Landscape pins the bubble 5 px from the left edge and puts the arrow at 60% of the
            // width, one arrow height down.
            int x_offset = 5;
            if (!ViewUtils.isPortrait(view))
            {
                bubble.setX(x_offset);
            }
            x = view.getWidth() * 0.6f;
            y = arrow.getHeight();

            distanceY = arrow.getHeight();
        }

        // Overrides whatever gravity enter inherited with bottom-left, in both orientations,
        // before the alien is animated.
        gravity = Gravity.BOTTOM | Gravity.LEFT;

        animateAlienIn(view, gravity, false, new Runnable()
        {
            @Override
            public void run()
            {
                // The bubble animation starts from this Runnable, so it is tied to the alien
                // animation rather than to enter returning.
                animateBubble(parent, bubble);
                ViewPropertyAnimatorCompat animator = ViewCompat.animate(arrow);
                animator.setStartDelay(0);
            }
        });

        // The arrow animation is started after animateAlienIn is called.
        animateArrow(x, y, arrowRotation, distanceX, distanceY);
    }


    /**
     * True for screen layouts of size LARGE or bigger, so XLARGE devices count as tablets too.
     */
    public static boolean isTablet(Context context)
    {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private void animateBubble(final TutorialOverlayFragment parent, final View bubble)
    {
        float widthConstant = 0f;
        float heightConstant = 0f;
        ViewPropertyAnimatorCompat animator = ViewCompat.animate(arrow);
        // After 1.5 s the arrow moves down by 30% of its height, for example 30 px for a 100 px
        // arrow.
        animator.setStartDelay(1500).translationYBy(arrow.getHeight() * 0.30f).start();

        // The constants choose the bubble's target. Tablet portrait ends it 2.15 bubble heights
        // above the bottom, phone portrait 1.05. Landscape also moves it left by 20% of the width,
        // partly off screen. For a 1920 px tall parent and a 400 px bubble on a phone in portrait,
        // y = 1920 - 420 = 1500.
        if (isTablet(context) && ViewUtils.isPortrait(context))
        {
            widthConstant = 0.0f;
            heightConstant = 2.15f;
        }
        else if (!isTablet(context) && ViewUtils.isPortrait(context))
        {
            widthConstant = 0.0f;
            heightConstant = 1.05f;
        }
        else
        {
            widthConstant = -0.2f;
            heightConstant = 1.05f;
        }

        ViewCompat.animate(bubble).setStartDelay(100).x(parent.getView().getWidth() * widthConstant)
                .y(parent.getView().getHeight() - bubble.getHeight() * heightConstant).start();
        // Animates the dialog window's dimAmount property toward 0 after 1.5 s, so the screen
        // behind the dialog stops being dimmed.
        ObjectAnimator anim = ObjectAnimator.ofFloat(parent.getDialog().getWindow(), "dimAmount", 0);
        anim.setStartDelay(1500);
        anim.start();
    }

    /**
     * Uses the tutorial_cash stub on a transparent background, with STORE_Z as the next step.
     */
    public TutorialStoreCash()
    {
        transparentBackground = true;
        stubId = R.layout.tutorial_cash;
        next = TutorialType.STORE_Z;
    }
}
