/*
 * Runs one step of an overlay tutorial. fromBundle builds the step named in the fragment's
 * arguments, and enter wires the shared overlay views and inflates the step's own layout. The next
 * button runs exit, which slides the arrow view out and then calls next, so the following step
 * replaces this one or the overlay is dismissed. Subclasses set stubId, next and flags in their
 * constructors and extend enter and exit. The in and out animations mirror each other, so equal
 * gravity and sideways flags bring the arrow back where it began.
 */
package com.lanravo.tutorial;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.lanravo.R;
import com.lanravo.fragment.TutorialOverlayFragment;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.util.Timber;

public class Tutorial {

    /**
     * Fraction of the arrow view's height or width that the alien animations move it by: 0.9 of a
     * 100 px tall view gives a 90 px slide.
     */
    public static final float VISIBLE_SECTION = 0.9f;

    /**
     * Layout resource that enter inflates into the overlay's tutorial_stub; each subclass sets it
     * in its constructor.
     */
    public int stubId;

    public boolean transparentBackground = false;

    /**
     * Its vertical part picks the vertical slide and its horizontal part the sideways one.
     * Subclasses may overwrite it in enter, and exit reads it again later.
     */
    public int gravity = Gravity.BOTTOM | Gravity.RIGHT;

    /**
     * Step that next replaces this one with; null makes next dismiss the overlay instead.
     */
    public TutorialType next = null;

    /**
     * Drawable resource for the bubble background, applied in enter; left at 0,
     * setBackgroundResource removes any background.
     */
    public int background;

    public boolean entered;

    public View arrow;

    public View skip;
    public ImageView titleImage;

    public View bubbleView;

    public View contents;

    /**
     * Milliseconds for each alien in and out animation.
     */
    static int sDuration = 500;

    /**
     * Repeat count for bounce; with reverse mode the view keeps swinging back and forth.
     */
    static int sRepeat = ObjectAnimator.INFINITE;

    /**
     * Compared with the activity's Class.toString(), which puts "class " before the full name, so
     * this text must keep that prefix.
     */
    private String plowActivityName = "class com.lanravo.activity.PLOWActivity";


    /**
     * A null bundle is swapped for an empty one so that the INTRO default applies. A stored name
     * that is no TutorialType constant makes valueOf throw IllegalArgumentException.
     */
    public static Tutorial fromBundle(Bundle bundle) {

        if (bundle == null) {
            bundle = new Bundle();
        }

        String name = bundle.getString(TutorialOverlayFragment.TYPE, TutorialType.INTRO.name());

        return TutorialType.valueOf(name).getNewInstance();
    }


    /**
     * Must run before the animations, because it assigns arrow, skip, titleImage, bubbleView and
     * contents. It can run only once per overlay view: after inflation the new layout holds the
     * tutorial_stub id, so a second lookup would not find a ViewStub.
     */
    public void enter(final View view, final TutorialOverlayFragment parent) {

        entered = true;

        arrow = OverlayDialogFragment.byId(view, R.id.arrow);
        arrow.setVisibility(View.GONE);
        skip = OverlayDialogFragment.byId(view, R.id.skip);

        titleImage = OverlayDialogFragment.byId(view, R.id.titleImage);

        // Set the tut bubbles background
        OverlayDialogFragment.byId(view, R.id.tutorial_bubble).setBackgroundResource(background);

        bubbleView = OverlayDialogFragment.byId(view, R.id.tutorial_bubble);


        ((ViewStub) OverlayDialogFragment.byId(view, R.id.tutorial_stub))
                .setLayoutResource(stubId);
        ((ViewStub) OverlayDialogFragment.byId(view, R.id.tutorial_stub))
                .setInflatedId(R.id.tutorial_stub);

        contents = ((ViewStub) OverlayDialogFragment.byId(view, R.id.tutorial_stub))
                .inflate();

        // Next goes through exit, so a subclass override of exit decides the slide-out and when
        // next is reached.
        OverlayDialogFragment.byId(view, R.id.next).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exit(view, parent);
                    }
                });

        OverlayDialogFragment.byId(view, R.id.skip).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Timber.d("String = " + plowActivityName + " getClass = " + parent.getActivity().getClass().toString());
                        // Outside that activity, skipping asks for confirmation first; inside it,
                        // the overlay closes at once.
                        if(!parent.getActivity().getClass().toString().equalsIgnoreCase(plowActivityName)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                            builder.setTitle("").setMessage(R.string.tutorial_skip_question)
                                    .setNegativeButton(R.string.tutorial_cancel_button, null)
                                    .setPositiveButton(R.string.tutorial_skip_button, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            parent.dismiss();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }else{
                            parent.dismiss();
                        }
                    }
                });
    }

    public void animateArrow(float x, float y, int dir, int distanceX, int distanceY) {
    }

    /**
     * Animates from the current x and y to x + distanceX and y + distanceY and back. For example,
     * at x 40 with distanceX 20 the view swings between 40 and 60.
     */
    public void bounce(View view, int degrees, int distanceX, int distanceY) {
        float floatX = distanceX;
        float floatY = distanceY;


        Timber.d("FLOAT X = " + floatX + " FLOAT Y = " + floatY);

        ObjectAnimator animX = ObjectAnimator.ofFloat(view, "x", view.getX(), view.getX() +  floatX);
        ObjectAnimator animY  = ObjectAnimator.ofFloat(view, "y", view.getY(), view.getY() +  floatY);
        animX.setRepeatMode(ObjectAnimator.REVERSE);
        animY.setRepeatMode(ObjectAnimator.REVERSE);
        animX.setRepeatCount(sRepeat);
        animY.setRepeatCount(sRepeat);
        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.playTogether(animX, animY);
        animSetXY.start();
    }

    public void animateAlienIn(View view, int grav, boolean moveHorizontal) {
        animateAlienIn(view, grav, moveHorizontal, null);
    }

    /**
     * Moves the arrow view, not the passed view, relative to where it stands, and runs andThen
     * when the animation ends. A vertically centred gravity forces the sideways slide, since its
     * vertical slide is zero.
     */
    public void animateAlienIn(View view, int grav, boolean moveHorizontal, Runnable andThen) {

        boolean moveHoriz = moveHorizontal || getVert(grav) == Gravity.CENTER_VERTICAL;

        // Rotation from the vertical gravity
        int dir = 0;
        if(getVert(grav) == Gravity.BOTTOM) dir = 0;
        else if(getVert(grav) == Gravity.CENTER_VERTICAL) dir = 90;
        else if(getVert(grav) == Gravity.TOP) dir = 180;

        // Horizontal direction from the horizontal gravity
        int horizHDir = 0;
        // LEFT gives +1 and RIGHT gives -1, so the arrow moves away from the named edge; any other
        // horizontal value gives 0.
        if(getHoriz(grav) == Gravity.LEFT)  horizHDir = 1;
        else if(getHoriz(grav) == Gravity.CENTER_HORIZONTAL) horizHDir = 0;
        else if(getHoriz(grav) == Gravity.RIGHT) horizHDir = -1;

        float floatX = horizHDir;

        // (dir - 90) / 90 is integer division giving -1, 0 or 1. BOTTOM moves the arrow up by 0.9
        // of its height, CENTER_VERTICAL leaves it in place and TOP moves it down. Any other
        // vertical value keeps dir at 0 and moves it up.
        ViewPropertyAnimatorCompat animator = ViewCompat.animate(arrow)
                .setInterpolator(new OvershootInterpolator(1f))
                .translationYBy(((dir - 90) / 90) * (VISIBLE_SECTION * arrow.getHeight()));

        if (moveHoriz) {
            animator.translationXBy((floatX * arrow.getWidth()) * VISIBLE_SECTION);
        }

        if (andThen != null) animator.withEndAction(andThen);

        animator.setDuration(sDuration)
                .start();

    }

    /**
     * Both signs are the reverse of animateAlienIn, and the anticipate interpolator pulls back
     * before leaving. With BOTTOM and a 100 px tall arrow this moves +90 px, against the -90 px of
     * the slide-in.
     */
    public void animateAlienOut(View view, int grav, boolean moveHoriz, Runnable andThen) {

        // As in animateAlienIn, a vertically centred alien has no vertical slide, so it always
        // slides horizontally.
        moveHoriz = moveHoriz || getVert(grav) == Gravity.CENTER_VERTICAL;

        // Rotation from the vertical gravity
        int dir = 0;
        if (getVert(grav) == Gravity.BOTTOM) dir = 0;
        else if (getVert(grav) == Gravity.CENTER_VERTICAL)
            dir = 90;
        else if (getVert(grav) == Gravity.TOP) dir = 180;

        // Horizontal direction from the horizontal gravity
        int horizHDir = 0;
        if (getHoriz(grav) == Gravity.LEFT) horizHDir = -1;
        else if (getHoriz(grav) == Gravity.CENTER_HORIZONTAL)
            horizHDir = 0;
        else if (getHoriz(grav) == Gravity.RIGHT)
            horizHDir = 1;


        float floatX = horizHDir;

        ViewPropertyAnimatorCompat animator = ViewCompat.animate(arrow)
                .setInterpolator(new AnticipateInterpolator(1f))
                .translationYBy(-((dir - 90) / 90) * (VISIBLE_SECTION * arrow.getHeight()));

        if (moveHoriz)
            animator.translationXBy((floatX * arrow.getWidth()) * VISIBLE_SECTION);


        if (andThen != null) animator.withEndAction(andThen);

        animator.setDuration(sDuration)
                .start();

    }

    public void exit(final View view, final TutorialOverlayFragment parent) {
        // Base exit asks for no horizontal slide (a vertically centred alien still gets one).
        // Steps whose exit should slide sideways override this.
        animateAlienOut(view, gravity, false, new Runnable() {
            @Override
            public void run() {
                next(view, parent);
            }
        });
    }

    public void next(View view, final TutorialOverlayFragment parent) {
        entered = false;

        // Passes on the request id the overlay was opened with, or -1 if it has none.
        if (next != null) {
            int rqId = parent.getArguments().getInt(TutorialOverlayFragment.TARGET, -1);
            parent.replace(next, rqId);
        } else {
            parent.dismiss();
        }
    }


    private static int getVert(int grav) {
        return grav & Gravity.VERTICAL_GRAVITY_MASK;
    }

    private static int getHoriz(int grav) {
        return grav & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

}
