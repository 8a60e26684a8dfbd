package com.lanravo.tournament;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanravo.R;
import com.lanravo.widget.AdapterItem;

/**
 * The header row of a tournament category: its icon, name and a "more" button when the category
 * holds more tournaments than the one shown.
 */
public class TournamentHeaderItem implements AdapterItem {

    private final String mType;
    private final String mName;
    private final int mTournamentCount;

    public TournamentHeaderItem(String aType, String aName, int aTournamentCount) {
        mType = aType;
        mName = aName;
        mTournamentCount = aTournamentCount;
    }

    private TournamentHeaderItem(Parcel aIn) {
        mType = aIn.readString();
        mName = aIn.readString();
        mTournamentCount = aIn.readInt();
    }

    /**
     * The icon of a category type: cash, Z and ticketz have their own, any other type the games
     * icon.
     */
    public static int getIcon(String aCategoryType) {
        if ("cash".equalsIgnoreCase(aCategoryType)) {
            return R.drawable.tutorial_logo_balance_dollar;
        } else if ("z".equalsIgnoreCase(aCategoryType)) {
            return R.drawable.tutorial_logo_balance_z;
        } else if ("ticketz".equalsIgnoreCase(aCategoryType)) {
            return R.drawable.tutorial_logo_balance_ticketz;
        }
        return R.drawable.tutorial_logo_games;
    }

    public String getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public int getTournamentCount() {
        return mTournamentCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel aDest, int aFlags) {
        aDest.writeString(mType);
        aDest.writeString(mName);
        aDest.writeInt(mTournamentCount);
    }

    public static final Parcelable.Creator<TournamentHeaderItem> CREATOR = new Parcelable.Creator<TournamentHeaderItem>() {
        @Override
        public TournamentHeaderItem createFromParcel(Parcel aIn) {
            return new TournamentHeaderItem(aIn);
        }

        @Override
        public TournamentHeaderItem[] newArray(int aSize) {
            return new TournamentHeaderItem[aSize];
        }
    };
}
