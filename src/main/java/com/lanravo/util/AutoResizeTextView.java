package com.lanravo.util;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose text shrinks, down to a minimum size, until each line fits its width.
 */
public class AutoResizeTextView extends TextView {

    private float mMaxTextSize;
    private float mMinTextSize;

    public AutoResizeTextView(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        mMaxTextSize = getTextSize();
        mMinTextSize = mMaxTextSize;
    }

    /**
     * @param aMinTextSize the smallest text size in pixels
     */
    public void setMinTextSize(float aMinTextSize) {
        mMinTextSize = aMinTextSize;
        resize(getWidth());
    }

    @Override
    protected void onTextChanged(CharSequence aText, int aStart, int aBefore, int aAfter) {
        super.onTextChanged(aText, aStart, aBefore, aAfter);
        resize(getWidth());
    }

    @Override
    protected void onSizeChanged(int aWidth, int aHeight, int aOldWidth, int aOldHeight) {
        super.onSizeChanged(aWidth, aHeight, aOldWidth, aOldHeight);
        resize(aWidth);
    }

    private void resize(int aWidth) {
        // mMaxTextSize is 0 while the super constructor sets the first text.
        int available = aWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (available <= 0 || mMaxTextSize == 0) {
            return;
        }
        Paint paint = new Paint(getPaint());
        float size = mMaxTextSize;
        paint.setTextSize(size);
        while (size > mMinTextSize && widestLine(paint) > available) {
            size = Math.max(mMinTextSize, size - 1);
            paint.setTextSize(size);
        }
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private float widestLine(Paint aPaint) {
        float widest = 0;
        for (String line : getText().toString().split("\n")) {
            widest = Math.max(widest, aPaint.measureText(line));
        }
        return widest;
    }
}
