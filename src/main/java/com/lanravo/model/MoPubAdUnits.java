/*
 * Holds an ad configuration: a list of ad units, each with a type and a unit string, plus a
 * location and keywords. Both classes parcel their string fields in a fixed order and rebuild
 * themselves through their CREATOR objects. The outer class carries the unit list as a typed list.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MoPubAdUnits implements Parcelable {

    @Expose
    private List<AdUnits> adUnits = new ArrayList<>();
    @Expose
    private String location;
    @Expose
    private String keywords;

    private Date startsAtDate;
    private Date endsAtDate;


    public String getLocation() {
        return location;
    }

    public String getKeywords() {
        return keywords;
    }

    public List<AdUnits> getAdUnits() {
        return adUnits;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is location, keywords and then units, and CREATOR reads them back in the same
        // order.
        dest.writeString(this.location);
        dest.writeString(this.keywords);
        dest.writeTypedList(this.adUnits);
    }

    public MoPubAdUnits() {
    }

    public static class AdUnits implements Parcelable {
        @Expose
        private String type;
        @Expose
        private String unit;

        public String getType() {
            return type;
        }

        public String getUnit() {
            return unit;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.type);
            dest.writeString(this.unit);
        }

        public static final Creator<AdUnits> CREATOR = new Creator<AdUnits>() {
            @Override
            public AdUnits createFromParcel(Parcel source) {
                // The fields are set directly in the order writeToParcel writes them: type first,
                // then unit.
                AdUnits p = new AdUnits();
                p.type = source.readString();
                p.unit = source.readString();

                return p;
            }

            @Override
            public AdUnits[] newArray(int size) {
                return new AdUnits[size];
            }
        };
    }


    public static final Parcelable.Creator<MoPubAdUnits> CREATOR = new Parcelable.Creator<MoPubAdUnits>() {
        public MoPubAdUnits createFromParcel(Parcel in) {
            MoPubAdUnits p = new MoPubAdUnits();
            p.location = in.readString();
            p.keywords = in.readString();

            // readTypedList appends into the list made by the field initializer, using
            // AdUnits.CREATOR for each element.
            in.readTypedList(p.adUnits, AdUnits.CREATOR);

            return p;
        }

        public MoPubAdUnits[] newArray(int size) {
            return new MoPubAdUnits[size];
        }
    };

}
