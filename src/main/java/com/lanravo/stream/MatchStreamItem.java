package com.lanravo.stream;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanravo.model.Match;
import com.lanravo.widget.AdapterItem;

/**
 * One match in a stream list, with the group it was loaded for and whether it ends that group.
 */
public class MatchStreamItem implements AdapterItem {

    private final Match mMatch;
    private final MatchType mType;
    private final boolean mLast;

    public MatchStreamItem(Match aMatch, MatchType aType, boolean aLast) {
        mMatch = aMatch;
        mType = aType;
        mLast = aLast;
    }

    public Match getMatch() {
        return mMatch;
    }

    public boolean isLast() {
        return mLast;
    }

    /**
     * The stream's view type: 1 pending, 2 completed, 3 cancelled, 4 your turn. Cancelled matches
     * are loaded with the completed group, so they are told apart by their category.
     */
    public int getViewType() {
        if ("CANCELED".equals(mMatch.getCategory())) {
            return 3;
        }
        switch (mType) {
            case PENDING:
                return 1;
            case YOUR_TURN:
                return 4;
            default:
                return 2;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mMatch, flags);
        dest.writeParcelable(mType, flags);
        dest.writeByte((byte) (mLast ? 1 : 0));
    }

    protected MatchStreamItem(Parcel in) {
        mMatch = in.readParcelable(Match.class.getClassLoader());
        mType = in.readParcelable(MatchType.class.getClassLoader());
        mLast = in.readByte() != 0;
    }

    public static final Creator<MatchStreamItem> CREATOR = new Creator<MatchStreamItem>() {
        @Override
        public MatchStreamItem createFromParcel(Parcel in) {
            return new MatchStreamItem(in);
        }

        @Override
        public MatchStreamItem[] newArray(int size) {
            return new MatchStreamItem[size];
        }
    };
}
