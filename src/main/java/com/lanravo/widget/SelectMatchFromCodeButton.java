/*
 * A stateless list row marking where the match-code button goes. It writes nothing to a Parcel,
 * and CREATOR rebuilds it with the no-argument constructor.
 */
package com.lanravo.widget;

import android.os.Parcel;

/**
 * The row with the button that opens the match code input.
 */
public class SelectMatchFromCodeButton implements AdapterItem {

    public SelectMatchFromCodeButton() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written here, so createFromParcel reads nothing. A field added to this class must
     * be written here and read there.
     */
    @Override
    public void writeToParcel(Parcel aDest, int aFlags) {
    }

    public static final Creator<SelectMatchFromCodeButton> CREATOR = new Creator<SelectMatchFromCodeButton>() {
        @Override
        public SelectMatchFromCodeButton createFromParcel(Parcel aSource) {
            return new SelectMatchFromCodeButton();
        }

        @Override
        public SelectMatchFromCodeButton[] newArray(int aSize) {
            return new SelectMatchFromCodeButton[aSize];
        }
    };
}
