/*
 * Wraps one Match so it can be posted as an event or passed in a Parcel. The public match field
 * may be null, and it comes back as null after a round trip through a Parcel.
 */
package com.lanravo.model.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanravo.model.Match;

/**
 * Result of a score submission or abort: the updated match, or null when it failed.
 */
public class MatchEvent implements Parcelable {

    public Match match;

    public MatchEvent() {
    }

    public MatchEvent(Match aMatch) {
        match = aMatch;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable writes a null marker for a null match, which readParcelable turns back
        // into null.
        dest.writeParcelable(match, flags);
    }

    protected MatchEvent(Parcel in) {
        // The Match class loader lets the Parcel find Match's CREATOR when it rebuilds the object.
        match = in.readParcelable(Match.class.getClassLoader());
    }

    public static final Creator<MatchEvent> CREATOR = new Creator<MatchEvent>() {
        @Override
        public MatchEvent createFromParcel(Parcel in) {
            return new MatchEvent(in);
        }

        @Override
        public MatchEvent[] newArray(int size) {
            return new MatchEvent[size];
        }
    };
}
