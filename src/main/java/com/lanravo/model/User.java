/*
 * Holds the signed-in user's account data and balances as Gson reads them, and passes them through
 * Parcels. The nested TicketzInfo is the only field that may be absent as a whole. For the Parcel,
 * the booleans become bytes and TicketzInfo becomes a single int, with -1 meaning absent. The
 * Parcel constructor undoes both conversions and reads the fields in the order writeToParcel
 * writes them.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * The signed-in player's account and balances, as the server sends it.
 */
public class User implements Parcelable {

    @Expose
    private String id;
    @Expose
    private String username;
    @Expose
    private String email;
    @Expose
    private boolean emailVerified;
    @Expose
    private String avatarUrl;
    @Expose
    private double cashBalance;
    @Expose
    private double bonusBalance;
    @Expose
    private int zBalance;
    /**
     * Callers must check for null before reading the balance.
     */
    @Expose
    private TicketzInfo ticketzInfo;
    @Expose
    private boolean canUpdateUsername;

    public User() {
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public double getCashBalance() {
        return cashBalance;
    }

    public double getBonusBalance() {
        return bonusBalance;
    }

    public int getZBalance() {
        return zBalance;
    }

    public TicketzInfo getTicketzInfo() {
        return ticketzInfo;
    }

    /**
     * The getter is named with "get" rather than "is", unlike isEmailVerified.
     */
    public boolean getCanUpdateUsername() {
        return canUpdateUsername;
    }

    /** The ticketz balance; null on the user when the server sends none. */
    public static class TicketzInfo {
        /**
         * When the server sends a TicketzInfo with no balance, it stays 0.
         */
        @Expose
        private int balance;

        public int getBalance() {
            return balance;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(username);
        dest.writeString(email);
        // A Parcel has no boolean write here, so true becomes 1 and false becomes 0. The
        // constructor treats any non-zero byte as true.
        dest.writeByte((byte) (emailVerified ? 1 : 0));
        dest.writeString(avatarUrl);
        dest.writeDouble(cashBalance);
        dest.writeDouble(bonusBalance);
        dest.writeInt(zBalance);
        // -1 stands for no ticketz info
        dest.writeInt(ticketzInfo == null ? -1 : ticketzInfo.balance);
        dest.writeByte((byte) (canUpdateUsername ? 1 : 0));
    }

    /**
     * Each read must match the type and position of the write in writeToParcel; a mismatch shifts
     * every later field.
     */
    protected User(Parcel in) {
        id = in.readString();
        username = in.readString();
        email = in.readString();
        emailVerified = in.readByte() != 0;
        avatarUrl = in.readString();
        cashBalance = in.readDouble();
        bonusBalance = in.readDouble();
        zBalance = in.readInt();
        // Only a non-negative value rebuilds TicketzInfo. For example, 25 gives a TicketzInfo with
        // balance 25, while -1 leaves the field null.
        int ticketz = in.readInt();
        if (ticketz >= 0) {
            ticketzInfo = new TicketzInfo();
            ticketzInfo.balance = ticketz;
        }
        canUpdateUsername = in.readByte() != 0;
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public String toString() {
        // Prints only the username and id, for example "bob [42]", and leaves the balances out.
        return username + " [" + id + "]";
    }
}
