package com.lanravo.util;

import java.util.LinkedList;

/**
 * Keeps the last key codes pressed, oldest first, to compare them with a sequence.
 */
public class KeySequence {

    private final int mLength;
    private final LinkedList<Integer> mKeys = new LinkedList<>();

    public KeySequence(int aLength) {
        mLength = aLength;
    }

    public void addKeyPress(int aKeyCode) {
        mKeys.addLast(aKeyCode);
        while (mKeys.size() > mLength) {
            mKeys.removeFirst();
        }
    }

    /**
     * @return true when the recorded keys, oldest to newest, are the given sequence
     */
    public boolean equals(Integer[] aSequence) {
        if (aSequence == null || aSequence.length != mKeys.size()) {
            return false;
        }
        int i = 0;
        for (Integer key : mKeys) {
            if (!key.equals(aSequence[i++])) {
                return false;
            }
        }
        return true;
    }
}
