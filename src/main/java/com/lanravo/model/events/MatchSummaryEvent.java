package com.lanravo.model.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanravo.model.Match;

import java.util.List;

/**
 * The welcome-back summary: completed matches not seen before and the current user's winnings in
 * them. An event with null matches means the summary could not be built.
 */
public class MatchSummaryEvent implements Parcelable {

    public double totalCash;
    public int totalZ;
    public int totalTicketz;
    public List<Match> matches;

    public MatchSummaryEvent() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(totalCash);
        dest.writeInt(totalZ);
        dest.writeInt(totalTicketz);
        dest.writeTypedList(matches);
    }

    protected MatchSummaryEvent(Parcel in) {
        totalCash = in.readDouble();
        totalZ = in.readInt();
        totalTicketz = in.readInt();
        matches = in.createTypedArrayList(Match.CREATOR);
    }

    public static final Creator<MatchSummaryEvent> CREATOR = new Creator<MatchSummaryEvent>() {
        @Override
        public MatchSummaryEvent createFromParcel(Parcel in) {
            return new MatchSummaryEvent(in);
        }

        @Override
        public MatchSummaryEvent[] newArray(int size) {
            return new MatchSummaryEvent[size];
        }
    };
}
