package com.lanravo.model;

import com.google.gson.annotations.Expose;

/**
 * A message a player shows to opponents; bought with Z and then selected.
 */
public class Shoutout {

    @Expose
    private String id;
    @Expose
    private String text;
    @Expose
    private int zPrice;
    @Expose
    private boolean purchased;
    @Expose
    private boolean selected;
}
