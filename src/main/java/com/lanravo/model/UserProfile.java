/*
 * Read-only profile data from Gson. Only the four counts have getters; id, username and avatarUrl
 * are private and have no accessors.
 */
package com.lanravo.model;

import com.google.gson.annotations.Expose;

/**
 * The user's public profile with trophy and match counts.
 */
public class UserProfile {

    @Expose
    private String id;
    @Expose
    private String username;
    @Expose
    private String avatarUrl;
    @Expose
    private int trophiesEarned;
    @Expose
    private int trophiesTotal;
    @Expose
    private int matchesPlayed;
    @Expose
    private int matchesWon;

    public int getTrophiesEarned() {
        return trophiesEarned;
    }

    public int getTrophiesTotal() {
        return trophiesTotal;
    }

    public int getMatchesPlayed() {
        return matchesPlayed;
    }

    public int getMatchesWon() {
        return matchesWon;
    }
}
