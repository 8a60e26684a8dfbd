/*
 * One push notification, as Gson builds it from the message extras and as it travels in a Parcel.
 * Its public fields are written and read in the same order: title, message, icon, navigation.
 */
package com.lanravo.push;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * A push notification: the text shown in-app and where a tap leads ("trophies", "tournament",
 * "leaderboard", "tournamentResults", "rematchChallenge").
 */
public class PushMessage implements Parcelable {

    /**
     * All four fields are public and mutable; Gson fills them from JSON keys with the same names.
     */
    @Expose
    public String title;
    @Expose
    public String message;
    /** A drawable resource id; 0 or less shows no icon. */
    @Expose
    public int icon;
    @Expose
    public String navigation;

    public PushMessage() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(message);
        // The icon is written as a plain int, so 0 or a negative value survives the Parcel and
        // still means no icon.
        dest.writeInt(icon);
        dest.writeString(navigation);
    }

    /**
     * Reads mirror writeToParcel, with the int third among the strings.
     */
    protected PushMessage(Parcel in) {
        title = in.readString();
        message = in.readString();
        icon = in.readInt();
        navigation = in.readString();
    }

    public static final Creator<PushMessage> CREATOR = new Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel in) {
            return new PushMessage(in);
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };

    @Override
    public String toString() {
        // Leaves out the message and the icon, for example "PushMessage{Hi, navigation=trophies}".
        return "PushMessage{" + title + ", navigation=" + navigation + "}";
    }
}
