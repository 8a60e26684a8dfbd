package com.lanravo.stream;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The groups of the match stream: matches waiting for the user, waiting for others, and finished.
 */
public enum MatchType implements Parcelable {
    YOUR_TURN, PENDING, COMPLETED;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }

    public static final Creator<MatchType> CREATOR = new Creator<MatchType>() {
        @Override
        public MatchType createFromParcel(Parcel in) {
            return MatchType.valueOf(in.readString());
        }

        @Override
        public MatchType[] newArray(int size) {
            return new MatchType[size];
        }
    };
}
