package com.lanravo.model;

import com.google.gson.annotations.Expose;

/**
 * A cash withdrawal the user asked for, pending until paid or cancelled.
 */
public class WithdrawalRequest {

    @Expose
    private String id;
    @Expose
    private double amount;
    @Expose
    private String state;
    @Expose
    private String createdAt;
}
