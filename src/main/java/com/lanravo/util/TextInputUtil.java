package com.lanravo.util;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

/**
 * Helpers for text input fields.
 */
public final class TextInputUtil {

    private TextInputUtil() {
    }

    /**
     * Whether an editor action ends the input: an IME action such as Done or Go, or the Enter key
     * going down.
     */
    public static boolean isTextInputFinished(int aActionId, KeyEvent aEvent) {
        if (aActionId == EditorInfo.IME_ACTION_DONE || aActionId == EditorInfo.IME_ACTION_GO
                || aActionId == EditorInfo.IME_ACTION_SEARCH || aActionId == EditorInfo.IME_ACTION_SEND
                || aActionId == EditorInfo.IME_ACTION_NEXT) {
            return true;
        }
        return aEvent != null && aEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && aEvent.getAction() == KeyEvent.ACTION_DOWN;
    }
}
