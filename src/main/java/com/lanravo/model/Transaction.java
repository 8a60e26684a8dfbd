/*
 * Holds one balance-history entry parsed from server JSON; createWithdrawalTransaction builds the
 * same type as the request body for a withdrawal. The getters return the boxed values as they are,
 * so a caller that unboxes an amount the entry leaves null gets a NullPointerException. Cash
 * amounts are Double, and Z and ticketz amounts are Integer.
 */
package com.lanravo.model;

import com.google.gson.annotations.Expose;

/**
 * One entry of the user's balance history; also the body of a new withdrawal. Amounts are boxed:
 * a currency the entry does not touch is null.
 */
public class Transaction {

    public static final String TYPE_WITHDRAWAL = "WITHDRAWAL";

    @Expose
    private String id;
    @Expose
    private String type;
    @Expose
    private String category;
    @Expose
    private String matchId;
    @Expose
    private String description;
    @Expose
    private Double cashAmount;
    @Expose
    private Double cashBalance;
    @Expose
    private Integer zAmount;
    @Expose
    private Integer zBalance;
    @Expose
    private Integer ticketzAmount;
    @Expose
    private Integer ticketzBalance;
    @Expose
    private String gameIconUrl;
    @Expose
    private String createdAt;

    public Transaction() {
    }

    /** A withdrawal of the given cash amount, with an optional description. */
    public static Transaction createWithdrawalTransaction(Double aAmount, String aDescription) {
        // Sets only type, cashAmount and description; id, category, matchId, the balances and
        // createdAt stay null for the server to fill in its answer.
        Transaction transaction = new Transaction();
        transaction.type = TYPE_WITHDRAWAL;
        transaction.cashAmount = aAmount;
        transaction.description = aDescription;
        return transaction;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getMatchId() {
        return matchId;
    }

    public Double getCashAmount() {
        return cashAmount;
    }

    public Double getCashBalance() {
        return cashBalance;
    }

    public Integer getZAmount() {
        return zAmount;
    }

    public Integer getZBalance() {
        return zBalance;
    }

    public Integer getTicketzAmount() {
        return ticketzAmount;
    }

    public Integer getTicketzBalance() {
        return ticketzBalance;
    }

    public String getGameIconUrl() {
        return gameIconUrl;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    @Override
    public String toString() {
        // Example: a withdrawal built locally, before the server assigns an id, prints "WITHDRAWAL
        // [null]".
        return type + " [" + id + "]";
    }
}
