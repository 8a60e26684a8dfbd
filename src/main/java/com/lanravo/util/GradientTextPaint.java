/*
 * Paint that draws text with a linear gradient sized to the font height of another paint, evenly
 * spreading the given colors from top to bottom.
 */
package com.lanravo.util;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextPaint;

public class GradientTextPaint extends TextPaint {
    private final float[] mPositions;
    private final int[] mColors;
    private final float mAngle;

    private float mHeight;
    private LinearGradient mGradient;

    public GradientTextPaint(int[] colors, float angle) {
        mPositions = new float[colors.length];
        mColors = colors;
        mAngle = angle;
        setAntiAlias(true);
        setColor(Color.BLACK);

    }

    private float getHeight(TextPaint ds) {
        return Math.abs(ds.getFontMetrics().descent) + Math.abs(ds.getFontMetrics().ascent);
    }

    public void setup(TextPaint ds) {
        float height = getHeight(ds);
        // The gradient is rebuilt only when the font height is nonzero and has changed. Until a
        // first rebuild, mGradient is null and setShader clears any shader.
        if (height != 0 && height != mHeight) {
            mHeight = height;
            float dY = 1.0f / (mColors.length - 1);
            for (int i = 0; i < mColors.length; i++)
                mPositions[i] = i * dY;
            float endX = 0;
            if (mAngle > 0) {
                // Tilts the gradient by mAngle degrees: for example, a height of 40 at 45 degrees
                // gives endX 40, a diagonal. Angles of 0 or less keep it vertical.
                endX = (float) (mHeight * Math.tan(Math.PI * mAngle / 180)) ;
            }
            mGradient = new LinearGradient(0, 0, endX, mHeight, mColors, null, Shader.TileMode.CLAMP);
        }
        setShader(mGradient);
    }
}
