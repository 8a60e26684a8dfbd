package com.lanravo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button in the app's font (see {@link FontTextView}).
 */
public class FontButton extends Button {

    public FontButton(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        setTypeface(FontTextView.appTypeface(aContext));
    }
}
