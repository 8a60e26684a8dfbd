package com.lanravo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.FrameLayout;

/**
 * A layer that paints a mask colour over itself except for a hole, given in screen coordinates,
 * through which the highlighted view shows.
 */
public class MaskingFrameLayout extends FrameLayout {

    private final Paint mPaint = new Paint();
    private final Rect mHole;
    private final int[] mLocation = new int[2];

    public MaskingFrameLayout(Context aContext, int aMaskColor, Rect aHole) {
        super(aContext);
        mPaint.setColor(aMaskColor);
        mHole = new Rect(aHole);
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas aCanvas) {
        super.onDraw(aCanvas);
        getLocationOnScreen(mLocation);
        Rect hole = new Rect(mHole);
        hole.offset(-mLocation[0], -mLocation[1]);
        int width = getWidth();
        int height = getHeight();
        // Four bands around the hole: above, below, left and right of it.
        aCanvas.drawRect(0, 0, width, Math.max(0, hole.top), mPaint);
        aCanvas.drawRect(0, Math.min(height, hole.bottom), width, height, mPaint);
        aCanvas.drawRect(0, hole.top, Math.max(0, hole.left), hole.bottom, mPaint);
        aCanvas.drawRect(Math.min(width, hole.right), hole.top, width, hole.bottom, mPaint);
    }
}
