package com.lanravo.model;

import com.google.gson.annotations.Expose;

/**
 * The server's record of a score reported while a match is being played.
 */
public class Heartbeat {

    @Expose
    private String id;
    @Expose
    private String reportedAt;
    @Expose
    private double score;
}
