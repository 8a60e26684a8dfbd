/*
 * Holds store data parsed from server JSON: the product list, an optional stored card and the
 * PayPal client details. StoredCard and PayPalCredentials implement Parcelable so they can be put
 * in Bundles or Intents; Store and Product do not. Each Parcelable writes its strings in a fixed
 * order, and its CREATOR reads them back in that same order.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * What the store sells, with the user's stored card and the PayPal account to pay with.
 */
public class Store {

    @Expose
    private List<Product> products;
    @Expose
    private StoredCard storedCard;
    @Expose
    private PayPalCredentials payPalCredentials;

    /**
     * Never returns null: a missing list gives a fresh empty list, so adding to that list does not
     * change the Store.
     */
    public List<Product> getProducts() {
        return products == null ? new ArrayList<Product>() : products;
    }

    /** Null when the user has no stored card. */
    public StoredCard getStoredCard() {
        return storedCard;
    }

    public PayPalCredentials getPayPalCredentials() {
        return payPalCredentials;
    }

    /** A pack for sale: "CASH" (a deposit) or "Z", its amount and price. */
    public static class Product {
        @Expose
        private String id;
        @Expose
        private String type;
        @Expose
        private String name;
        @Expose
        private double amount;
        @Expose
        private double price;

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public double getPrice() {
            return price;
        }
    }

    /** The user's saved payment card. */
    public static class StoredCard implements Parcelable {
        @Expose
        private String id;
        @Expose
        private String brand;
        @Expose
        private String last4;

        public String getId() {
            return id;
        }

        public String getBrand() {
            return brand;
        }

        public String getLast4() {
            return last4;
        }

        @Override
        public int describeContents() {
            // 0 means no file descriptors are written into the parcel.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order id, brand, last4 must match the read order in createFromParcel;
            // reordering only one side swaps the fields.
            dest.writeString(id);
            dest.writeString(brand);
            dest.writeString(last4);
        }

        /**
         * Android looks up this static CREATOR field by name to rebuild a StoredCard from a
         * Parcel, for example when a Bundle holding one is restored.
         */
        public static final Creator<StoredCard> CREATOR = new Creator<StoredCard>() {
            @Override
            public StoredCard createFromParcel(Parcel in) {
                // The class has only the default constructor, so the fields are assigned directly
                // on a new instance.
                StoredCard card = new StoredCard();
                card.id = in.readString();
                card.brand = in.readString();
                card.last4 = in.readString();
                return card;
            }

            @Override
            public StoredCard[] newArray(int size) {
                return new StoredCard[size];
            }
        };
    }

    /** The PayPal client to pay through. */
    public static class PayPalCredentials implements Parcelable {
        @Expose
        private String clientId;
        @Expose
        private String environment;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes clientId, then environment; createFromParcel below reads them in the same
            // order.
            dest.writeString(clientId);
            dest.writeString(environment);
        }

        public static final Creator<PayPalCredentials> CREATOR = new Creator<PayPalCredentials>() {
            @Override
            public PayPalCredentials createFromParcel(Parcel in) {
                // No constructor takes a Parcel, so the fields are set on a new default instance.
                PayPalCredentials credentials = new PayPalCredentials();
                credentials.clientId = in.readString();
                credentials.environment = in.readString();
                return credentials;
            }

            @Override
            public PayPalCredentials[] newArray(int size) {
                return new PayPalCredentials[size];
            }
        };
    }
}
