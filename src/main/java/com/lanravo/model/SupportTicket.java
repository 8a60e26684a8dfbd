/*
 * Represents a support ticket that is sent to the server and returned by it.
 * createContactUsSupportTicket fills only type, subject and message, and leaves id and createdAt
 * null for the server to supply.
 */
package com.lanravo.model;

import com.google.gson.annotations.Expose;

/**
 * A message to support; the server answers with the stored ticket.
 */
public class SupportTicket {

    public static final String TYPE_CONTACT_US = "CONTACT_US";

    @Expose
    private String id;
    @Expose
    private String type;
    @Expose
    private String subject;
    @Expose
    private String message;
    @Expose
    private String createdAt;

    public SupportTicket() {
    }

    public static SupportTicket createContactUsSupportTicket(String aSubject, String aMessage) {
        SupportTicket ticket = new SupportTicket();
        ticket.type = TYPE_CONTACT_US;
        ticket.subject = aSubject;
        ticket.message = aMessage;
        return ticket;
    }

    @Override
    public String toString() {
        // Shows the subject with the id; the id prints as null before the server has answered.
        return subject + " [" + id + "]";
    }
}
