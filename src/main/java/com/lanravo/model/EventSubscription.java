package com.lanravo.model;

import com.google.gson.annotations.Expose;

/**
 * The user's subscription to a live event's news.
 */
public class EventSubscription {

    @Expose
    private String id;
    @Expose
    private String tournamentId;
    @Expose
    private boolean subscribed;

    @Override
    public String toString() {
        return "EventSubscription{" + tournamentId + ", subscribed=" + subscribed + "}";
    }
}
