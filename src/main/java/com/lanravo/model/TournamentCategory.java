package com.lanravo.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of tournaments of one type ("Z", "CASH", "LIVE", ...), as listed on the play tab.
 */
public class TournamentCategory implements Comparable<TournamentCategory> {

    @Expose
    private String type;
    @Expose
    private String name;
    @Expose
    private String highlightText;
    @Expose
    private List<Tournament> tournaments;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getHighlightText() {
        return highlightText;
    }

    public List<Tournament> getTournaments() {
        return tournaments == null ? new ArrayList<Tournament>() : tournaments;
    }

    /**
     * Orders by type, then name, so categories of different types or names are distinct keys.
     */
    @Override
    public int compareTo(@NonNull TournamentCategory another) {
        int result = String.valueOf(type).compareTo(String.valueOf(another.type));
        return result != 0 ? result : String.valueOf(name).compareTo(String.valueOf(another.name));
    }

    @Override
    public String toString() {
        return type + " " + name;
    }
}
