package com.lanravo.model;

import com.google.gson.annotations.Expose;

/**
 * The user's invitation: its code, the reward the sender and the friend get, and the text to share.
 */
public class FriendInvitation {

    @Expose
    private String code;
    @Expose
    private double senderAmount;
    @Expose
    private double receiverAmount;
    @Expose
    private String imessage;
    @Expose
    private String url;

    public double getSenderAmount() {
        return senderAmount;
    }

    public String getImessage() {
        return imessage;
    }
}
