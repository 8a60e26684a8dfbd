package com.lanravo.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Static helpers for finding views, the keyboard, orientation and HTML text.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Finds a view in an activity, cast to the caller's type.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T byId(Activity aActivity, int aRes) {
        return (T) aActivity.findViewById(aRes);
    }

    /**
     * Finds a view under a root view, cast to the caller's type.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T byId(View aView, int aRes) {
        return (T) aView.findViewById(aRes);
    }

    /**
     * Finds a view under a root view and sets its click listener.
     */
    public static <T extends View> T byIdWithClick(View aView, int aRes, View.OnClickListener aListener) {
        T view = byId(aView, aRes);
        view.setOnClickListener(aListener);
        return view;
    }

    /**
     * Shows a short toast, for places that only announce what happened.
     */
    public static void placeholderToast(Context aContext, String aToast) {
        if (aContext != null) {
            Toast.makeText(aContext, aToast, Toast.LENGTH_SHORT).show();
        }
    }

    public static void hideKeyboard(View aView) {
        // HomeFragment switches tabs before its views exist when HomeActivity shows the tutorial
        // in onCreate; there is no keyboard to hide then.
        if (aView == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) aView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(aView.getWindowToken(), 0);
    }

    public static void showKeyboard(View aView) {
        InputMethodManager imm = (InputMethodManager) aView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(aView, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean isPortrait(Context aContext) {
        return aContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isPortrait(View aView) {
        return isPortrait(aView.getContext());
    }

    /**
     * Shows a string resource holding HTML.
     */
    public static void fromHtml(TextView aView, int aStringRes) {
        fromHtml(aView, aView.getContext().getString(aStringRes));
    }

    public static void fromHtml(TextView aView, String aHtml) {
        aView.setText(Html.fromHtml(aHtml));
    }

    /**
     * Shows a string resource holding HTML whose {@code <img>} tags show the given drawable at the
     * height of the text.
     */
    public static void fromHtml(final TextView aView, int aStringRes, final int aDrawableRes) {
        Html.ImageGetter imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String aSource) {
                Drawable drawable = aView.getResources().getDrawable(aDrawableRes);
                int height = (int) aView.getTextSize();
                int width = drawable.getIntrinsicHeight() > 0
                        ? drawable.getIntrinsicWidth() * height / drawable.getIntrinsicHeight() : height;
                drawable.setBounds(0, 0, width, height);
                return drawable;
            }
        };
        aView.setText(Html.fromHtml(aView.getContext().getString(aStringRes), imageGetter, null));
    }

    /**
     * A TextWatcher where only onTextChanged needs writing.
     */
    public static abstract class TextChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
