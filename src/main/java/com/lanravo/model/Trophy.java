/*
 * Holds one trophy as Gson reads it from JSON through the @Expose fields, and carries it between
 * Android components as a Parcelable. isAwarded and isClaimed test the state string without regard
 * to case, and createClaimTrophy builds an object that carries nothing but the claimed state.
 * writeToParcel and the Parcel constructor are a pair and must handle the same fields in the same
 * order.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * A trophy of the user, with its progress and reward. Its state is "AWARDED" once earned and
 * "CLAIMED" once its reward has been taken.
 */
public class Trophy implements Parcelable {

    /**
     * Both constants are compared with equalsIgnoreCase, so a server value such as "awarded" also
     * counts as awarded.
     */
    public static final String STATE_AWARDED = "AWARDED";
    public static final String STATE_CLAIMED = "CLAIMED";

    @Expose
    private String id;
    @Expose
    private String name;
    @Expose
    private String description;
    @Expose
    private String imageUrl;
    @Expose
    private String state;
    @Expose
    private int progress;
    @Expose
    private int goal;
    @Expose
    private double cashReward;
    @Expose
    private int zReward;
    @Expose
    private int ticketzReward;

    public Trophy() {
    }

    /** The body of a claim: only the new state. */
    public static Trophy createClaimTrophy() {
        // Every other field keeps its Java default, null or zero, so the object holds the new
        // state and nothing else.
        Trophy trophy = new Trophy();
        trophy.state = STATE_CLAIMED;
        return trophy;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getState() {
        return state;
    }

    public boolean isAwarded() {
        // Calling equalsIgnoreCase on the constant makes a null state return false instead of
        // throwing.
        return STATE_AWARDED.equalsIgnoreCase(state);
    }

    public boolean isClaimed() {
        return STATE_CLAIMED.equalsIgnoreCase(state);
    }

    public int getProgress() {
        return progress;
    }

    public int getGoal() {
        return goal;
    }

    public double getCashReward() {
        return cashReward;
    }

    public int getZReward() {
        return zReward;
    }

    public int getTicketzReward() {
        return ticketzReward;
    }

    @Override
    public String toString() {
        // Null fields print as "null", for example "null [null] CLAIMED" for a claim object.
        return name + " [" + id + "] " + state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields are written in a fixed order that the Parcel constructor reads back; a field
        // added here must be read at the same point there.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(imageUrl);
        dest.writeString(state);
        dest.writeInt(progress);
        dest.writeInt(goal);
        dest.writeDouble(cashReward);
        dest.writeInt(zReward);
        dest.writeInt(ticketzReward);
    }

    /**
     * The reads mirror writeToParcel: five strings, two ints, a double and two ints.
     */
    protected Trophy(Parcel in) {
        id = in.readString();
        name = in.readString();
        description = in.readString();
        imageUrl = in.readString();
        state = in.readString();
        progress = in.readInt();
        goal = in.readInt();
        cashReward = in.readDouble();
        zReward = in.readInt();
        ticketzReward = in.readInt();
    }

    /**
     * Android finds this static field by reflection to rebuild Trophy objects and arrays from a
     * Parcel.
     */
    public static final Creator<Trophy> CREATOR = new Creator<Trophy>() {
        @Override
        public Trophy createFromParcel(Parcel in) {
            return new Trophy(in);
        }

        @Override
        public Trophy[] newArray(int size) {
            return new Trophy[size];
        }
    };
}
