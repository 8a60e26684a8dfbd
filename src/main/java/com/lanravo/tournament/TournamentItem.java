package com.lanravo.tournament;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanravo.model.Tournament;
import com.lanravo.model.TournamentCategory;
import com.lanravo.widget.AdapterItem;

/**
 * A tournament row of the tournament list, with the name and type of the category it came from.
 */
public class TournamentItem implements AdapterItem {

    private final Tournament mTournament;
    private final String mCategoryName;
    private final String mCategoryType;

    public TournamentItem(TournamentCategory aCategory, Tournament aTournament) {
        mTournament = aTournament;
        mCategoryName = aCategory.getName();
        mCategoryType = aCategory.getType();
    }

    /**
     * A tournament found outside the categories (by match code): its own name and currency stand
     * for the category.
     */
    public TournamentItem(Tournament aTournament) {
        mTournament = aTournament;
        mCategoryName = aTournament.getName();
        mCategoryType = aTournament.getCurrency();
    }

    private TournamentItem(Parcel aIn) {
        mTournament = aIn.readParcelable(Tournament.class.getClassLoader());
        mCategoryName = aIn.readString();
        mCategoryType = aIn.readString();
    }

    public Tournament getTournament() {
        return mTournament;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public String getCategoryType() {
        return mCategoryType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel aDest, int aFlags) {
        aDest.writeParcelable(mTournament, aFlags);
        aDest.writeString(mCategoryName);
        aDest.writeString(mCategoryType);
    }

    public static final Parcelable.Creator<TournamentItem> CREATOR = new Parcelable.Creator<TournamentItem>() {
        @Override
        public TournamentItem createFromParcel(Parcel aIn) {
            return new TournamentItem(aIn);
        }

        @Override
        public TournamentItem[] newArray(int aSize) {
            return new TournamentItem[aSize];
        }
    };
}
