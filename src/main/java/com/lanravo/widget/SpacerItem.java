/*
 * A stateless spacer row that parcels to nothing and is rebuilt fresh by CREATOR, so a list
 * holding it can be kept in a Bundle.
 */
package com.lanravo.widget;

import android.os.Parcel;

/**
 * An empty row that spaces out a list.
 */
public class SpacerItem implements AdapterItem {

    public SpacerItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel aDest, int aFlags) {
    }

    public static final Creator<SpacerItem> CREATOR = new Creator<SpacerItem>() {
        @Override
        public SpacerItem createFromParcel(Parcel aSource) {
            // The parcel is ignored, matching the empty writeToParcel above.
            return new SpacerItem();
        }

        @Override
        public SpacerItem[] newArray(int aSize) {
            return new SpacerItem[aSize];
        }
    };
}
