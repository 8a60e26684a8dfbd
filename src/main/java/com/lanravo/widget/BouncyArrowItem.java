/*
 * A list row carrying one highlight string. It survives a Bundle by writing that string to a
 * Parcel and reading it back through CREATOR.
 */
package com.lanravo.widget;

import android.os.Parcel;

/**
 * A row with a bouncing arrow and a highlight text, pointing at the category below it.
 */
public class BouncyArrowItem implements AdapterItem {

    private final String mHighlightText;

    public BouncyArrowItem(String aHighlightText) {
        mHighlightText = aHighlightText;
    }

    public String getHighlightText() {
        return mHighlightText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel aDest, int aFlags) {
        // The parcel holds only this string. createFromParcel must read exactly what is written
        // here, in the same order, so any new field belongs in both methods.
        aDest.writeString(mHighlightText);
    }

    public static final Creator<BouncyArrowItem> CREATOR = new Creator<BouncyArrowItem>() {
        @Override
        public BouncyArrowItem createFromParcel(Parcel aSource) {
            return new BouncyArrowItem(aSource.readString());
        }

        @Override
        public BouncyArrowItem[] newArray(int aSize) {
            return new BouncyArrowItem[aSize];
        }
    };
}
