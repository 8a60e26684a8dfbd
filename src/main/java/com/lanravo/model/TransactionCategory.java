package com.lanravo.model;

import com.google.gson.annotations.Expose;

/**
 * A filter of the transaction history: the type sent as the category, and its label.
 */
public class TransactionCategory {

    @Expose
    private String type;
    @Expose
    private String text;

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
