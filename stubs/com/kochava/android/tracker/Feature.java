// Stand-in for the Kochava tracking service's com.kochava.android.tracker.Feature: only the members
// TrackManager calls. It reports to no service: the tracker's data, identity links and events are
// logged.
package com.kochava.android.tracker;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

/** A tracker set up with the partner's data, sending identity links and named events. */
public class Feature {

    private static final String TAG = "KochavaFeature";

    private final HashMap<String, Object> mData;

    public Feature(Context aContext, HashMap<String, Object> aData) {
        mData = aData;
        Log.i(TAG, "init " + mData);
    }

    /** Links the given identities to this install. */
    public void linkIdentity(HashMap<String, String> aIdentity) {
        Log.i(TAG, "linkIdentity " + aIdentity + " for " + mData);
    }

    /** Sends the named event with its value. */
    public void event(String aName, String aValue) {
        Log.i(TAG, "event " + aName + " = " + aValue + " for " + mData);
    }
}
