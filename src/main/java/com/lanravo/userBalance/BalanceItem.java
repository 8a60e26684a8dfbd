package com.lanravo.userBalance;

/**
 * One row of the transaction history: a transaction's icon, text, date, amount and balance.
 */
public class BalanceItem {

    private final String mIconUrl;
    private final String mTitle;
    private final String mCreatedAt;
    private final String mAmount;
    private final String mBalance;
    private final boolean mZVisible;
    private final boolean mIsTicketz;
    private final String mType;
    /**
     * Colour resource of the row background; 0 leaves the row without one.
     */
    private int mGrayBackground;

    public BalanceItem(String aIconUrl, String aTitle, String aCreatedAt, String aAmount,
                       String aBalance, boolean aZVisible, boolean aIsTicketz, String aType) {
        mIconUrl = aIconUrl;
        mTitle = aTitle;
        mCreatedAt = aCreatedAt;
        mAmount = aAmount;
        mBalance = aBalance;
        mZVisible = aZVisible;
        mIsTicketz = aIsTicketz;
        mType = aType;
    }

    public void setGrayBackground(int aColorRes) {
        mGrayBackground = aColorRes;
    }

    public int getGrayBackground() {
        return mGrayBackground;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public String getAmount() {
        return mAmount;
    }

    public String getBalance() {
        return mBalance;
    }

    public boolean isZVisible() {
        return mZVisible;
    }

    public boolean isTicketz() {
        return mIsTicketz;
    }

    public String getType() {
        return mType;
    }
}
