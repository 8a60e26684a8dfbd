/*
 * Holds a promo code read from JSON: type, code, cash and z amounts, use count, and valid and
 * deposit-required flags. Most fields are boxed types, so they can be null when absent, and
 * several getters unbox them. Parceling writes the boxed fields as values, so null survives the
 * round trip.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class PromoCode implements Parcelable {

    @Expose
    private String type;
    /**
     * These boxed fields stay null when the JSON leaves them out.
     */
    @Expose
    private Integer uses;
    @Expose
    private String code;
    @Expose
    private Double cashAmount;
    @Expose
    private Integer zAmount;
    @Expose
    private Boolean valid;
    @Expose
    private Boolean depositRequired;


    public String getType() {
        return type;
    }

    public Boolean isPercent() {
        // The match ignores case, so "percent" also counts as a percentage code.
        return "PERCENT".equalsIgnoreCase(getType());
    }

    public String getCode() {
        return code;
    }

    public double getAmount() {
        // This returns the same cash amount as getCashAmount. Unboxing a null amount throws
        // NullPointerException.
        return cashAmount;
    }

    public double getCashAmount() {
        return cashAmount;
    }

    public int getZAmount() {
        // The z amount is unboxed too, so a null value throws here.
        return zAmount;
    }

    public Integer getUses() {
        return uses;
    }

    public void setUses(int aUses) {
        this.uses = aUses;
    }

    public boolean isValid() {
        // Both flag getters unbox, so the valid and depositRequired fields must be present before
        // they are called.
        return valid;
    }

    public boolean isDepositRequired() {
        return depositRequired;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        // writeValue records a type tag, so a null stays null after readValue. The order here must
        // match the private constructor.
        dest.writeValue(this.uses);
        dest.writeString(this.code);
        dest.writeValue(this.cashAmount);
        dest.writeValue(this.zAmount);
        dest.writeValue(this.valid);
        dest.writeValue(this.depositRequired);
    }

    public PromoCode() {
    }

    private PromoCode(Parcel in) {
        this.type = in.readString();
        this.uses = (Integer) in.readValue(Integer.class.getClassLoader());
        this.code = in.readString();
        this.cashAmount = (Double) in.readValue(Double.class.getClassLoader());
        this.zAmount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.valid = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.depositRequired = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public static final Parcelable.Creator<PromoCode> CREATOR = new Parcelable.Creator<PromoCode>() {
        public PromoCode createFromParcel(Parcel source) {
            return new PromoCode(source);
        }

        public PromoCode[] newArray(int size) {
            return new PromoCode[size];
        }
    };
}
