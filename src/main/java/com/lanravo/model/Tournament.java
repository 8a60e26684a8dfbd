/*
 * Holds tournament data parsed from server JSON and passed between screens as a Parcelable. isCash
 * and isLiveEvent derive flags from the currency and type strings. A live event carries a
 * LiveEvent with the player's remaining entries and the TicketOffers on sale, and getValidOffers
 * filters the offers the server marks valid. writeToParcel and the Parcel constructors of
 * Tournament, Rule, LiveEvent and TicketOffer must list fields in the same order and with the same
 * types, because a Parcel is read back strictly in sequence. The list getters never return null.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * A tournament a player can enter, with its fees, prizes and, for live events, its entries.
 */
public class Tournament implements Parcelable {

    @Expose
    private String id;
    @Expose
    private String name;
    @Expose
    private String description;
    /** "UNLIMITED_ENTRY" for a live event, as on Match. */
    @Expose
    private String type;
    /** "CASH" or "Z". */
    @Expose
    private String currency;
    @Expose
    private double cashFee;
    /**
     * Z amounts are ints and cash amounts are doubles; the parcel code keeps the same split,
     * writeInt for Z and writeDouble for cash.
     */
    @Expose
    private int zFee;
    @Expose
    private double totalCashPrize;
    @Expose
    private int totalZPrize;
    @Expose
    private int entriesRequired;
    @Expose
    private int playerCount;
    @Expose
    private String imageUrl;
    @Expose
    private String tutorialImageUrl;
    @Expose
    private LiveEvent liveEvent;
    @Expose
    private List<Rule> rules;

    /**
     * A no-argument constructor Gson can use to create instances before it sets the fields; the
     * Parcel constructor further down is separate.
     */
    public Tournament() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCurrency() {
        return currency;
    }

    public boolean isCash() {
        // Case-insensitive and null-safe: "cash" and "Cash" both count, and a null currency gives
        // false.
        return "CASH".equalsIgnoreCase(currency);
    }

    public boolean isLiveEvent() {
        // Unlike isCash, this is an exact, case-sensitive match; a null type gives false.
        return "UNLIMITED_ENTRY".equals(type);
    }

    public double getCashFee() {
        return cashFee;
    }

    public int getZFee() {
        return zFee;
    }

    public double getTotalCashPrize() {
        return totalCashPrize;
    }

    public int getTotalZPrize() {
        return totalZPrize;
    }

    public int getEntries_required() {
        return entriesRequired;
    }

    public String getTutorialImageUrl() {
        return tutorialImageUrl;
    }

    /** May be null: only live events have one. */
    public LiveEvent getLiveEvent() {
        return liveEvent;
    }

    public List<Rule> getRules() {
        // A missing list gives a new empty list on each call, so anything added to it is not kept.
        return rules == null ? new ArrayList<Rule>() : rules;
    }

    @Override
    public String toString() {
        // Example: name "Cup" and id "t1" give "Cup [t1]".
        return name + " [" + id + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(type);
        dest.writeString(currency);
        dest.writeDouble(cashFee);
        dest.writeInt(zFee);
        dest.writeDouble(totalCashPrize);
        dest.writeInt(totalZPrize);
        dest.writeInt(entriesRequired);
        dest.writeInt(playerCount);
        dest.writeString(imageUrl);
        dest.writeString(tutorialImageUrl);
        // writeParcelable records the class name with the object, so a null liveEvent is written
        // as a null marker and readParcelable returns null for it.
        dest.writeParcelable(liveEvent, flags);
        // writeTypedList writes a count first (-1 for null), so createTypedArrayList restores a
        // null list as null and an empty list as empty.
        dest.writeTypedList(rules);
    }

    /**
     * Must read exactly what writeToParcel wrote, in the same order and types: five strings, then
     * cashFee as a double, zFee as an int, and so on. A single mismatch shifts every later field.
     */
    protected Tournament(Parcel in) {
        id = in.readString();
        name = in.readString();
        description = in.readString();
        type = in.readString();
        currency = in.readString();
        cashFee = in.readDouble();
        zFee = in.readInt();
        totalCashPrize = in.readDouble();
        totalZPrize = in.readInt();
        entriesRequired = in.readInt();
        playerCount = in.readInt();
        imageUrl = in.readString();
        tutorialImageUrl = in.readString();
        // The class loader lets readParcelable instantiate LiveEvent from the class name that
        // writeParcelable stored.
        liveEvent = in.readParcelable(LiveEvent.class.getClassLoader());
        rules = in.createTypedArrayList(Rule.CREATOR);
    }

    /**
     * Android's Parcel code uses this static CREATOR to rebuild a Tournament, for example from
     * Bundle.getParcelable.
     */
    public static final Creator<Tournament> CREATOR = new Creator<Tournament>() {
        @Override
        public Tournament createFromParcel(Parcel in) {
            return new Tournament(in);
        }

        @Override
        public Tournament[] newArray(int size) {
            return new Tournament[size];
        }
    };

    /** One rule of a tournament or match: a named value the game reads, with its text. */
    public static class Rule implements Parcelable {
        @Expose
        private String name;
        @Expose
        private String value;
        @Expose
        private String description;

        public Rule() {
        }

        public String getDescription() {
            return description;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(value);
            dest.writeString(description);
        }

        /**
         * Reads name, value, description in the order writeToParcel wrote them.
         */
        protected Rule(Parcel in) {
            name = in.readString();
            value = in.readString();
            description = in.readString();
        }

        public static final Creator<Rule> CREATOR = new Creator<Rule>() {
            @Override
            public Rule createFromParcel(Parcel in) {
                return new Rule(in);
            }

            @Override
            public Rule[] newArray(int size) {
                return new Rule[size];
            }
        };
    }

    /** The live event behind an unlimited-entry tournament: the player's entries and the offers to buy more. */
    public static class LiveEvent implements Parcelable {
        @Expose
        private String id;
        @Expose
        private String name;
        @Expose
        private String description;
        /** Entries the player has left. */
        @Expose
        private int entries;
        /**
         * May be null after parsing; getOffers substitutes an empty list.
         */
        @Expose
        private List<TicketOffer> offers;
        /** The match code the player typed to find this event; sent back when joining. */
        @Expose
        private String matchCodeEntered;

        public LiveEvent() {
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public int getEntries() {
            return entries;
        }

        public List<TicketOffer> getOffers() {
            return offers == null ? new ArrayList<TicketOffer>() : offers;
        }

        /** The offers that can still be bought. */
        public List<TicketOffer> getValidOffers() {
            // Builds a new list on each call, keeping the order of getOffers. Example: offers
            // valid, invalid, valid give a two-element list holding the first and the third.
            List<TicketOffer> valid = new ArrayList<>();
            for (TicketOffer offer : getOffers()) {
                if (offer.isValid()) {
                    valid.add(offer);
                }
            }
            return valid;
        }

        public String getMatch_code_entered() {
            return matchCodeEntered;
        }

        /**
         * Sets the code on this instance; writeToParcel then carries it, so a LiveEvent passed
         * between screens keeps it.
         */
        public void setMatch_code_entered(String aMatchCode) {
            matchCodeEntered = aMatchCode;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(description);
            dest.writeInt(entries);
            // Offers are written after entries and before matchCodeEntered, and the constructor
            // below reads them back at that same position.
            dest.writeTypedList(offers);
            dest.writeString(matchCodeEntered);
        }

        protected LiveEvent(Parcel in) {
            id = in.readString();
            name = in.readString();
            description = in.readString();
            entries = in.readInt();
            offers = in.createTypedArrayList(TicketOffer.CREATOR);
            matchCodeEntered = in.readString();
        }

        public static final Creator<LiveEvent> CREATOR = new Creator<LiveEvent>() {
            @Override
            public LiveEvent createFromParcel(Parcel in) {
                return new LiveEvent(in);
            }

            @Override
            public LiveEvent[] newArray(int size) {
                return new LiveEvent[size];
            }
        };

        /** A bundle of live event entries for sale. */
        public static class TicketOffer implements Parcelable {
            @Expose
            private String id;
            @Expose
            private String name;
            /**
             * The number of entries this offer sells, which is separate from LiveEvent.entries,
             * the entries the player has left.
             */
            @Expose
            private int entries;
            @Expose
            private double price;
            @Expose
            private boolean valid;

            public TicketOffer() {
            }

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public int getEntries() {
                return entries;
            }

            public double getPrice() {
                return price;
            }

            /**
             * getValidOffers keeps only the offers for which this returns true.
             */
            public boolean isValid() {
                return valid;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(id);
                dest.writeString(name);
                dest.writeInt(entries);
                dest.writeDouble(price);
                // valid is stored as one byte, 1 for true and 0 for false; the reader treats any
                // non-zero byte as true.
                dest.writeByte((byte) (valid ? 1 : 0));
            }

            protected TicketOffer(Parcel in) {
                id = in.readString();
                name = in.readString();
                entries = in.readInt();
                price = in.readDouble();
                valid = in.readByte() != 0;
            }

            public static final Creator<TicketOffer> CREATOR = new Creator<TicketOffer>() {
                @Override
                public TicketOffer createFromParcel(Parcel in) {
                    return new TicketOffer(in);
                }

                @Override
                public TicketOffer[] newArray(int size) {
                    return new TicketOffer[size];
                }
            };
        }
    }
}
