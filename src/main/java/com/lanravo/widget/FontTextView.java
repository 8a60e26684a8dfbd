package com.lanravo.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app's font, {@value #FONT} from the assets.
 */
public class FontTextView extends TextView {

    static final String FONT = "fonts/lanravo.ttf";

    private static Typeface sTypeface;

    public FontTextView(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        setTypeface(appTypeface(aContext));
    }

    /**
     * The app's font, loaded once.
     */
    static synchronized Typeface appTypeface(Context aContext) {
        if (sTypeface == null) {
            sTypeface = Typeface.createFromAsset(aContext.getAssets(), FONT);
        }
        return sTypeface;
    }
}
