// Stand-in for the MoPub ad service's com.mopub.mobileads.MoPubInterstitial: only the members
// AdProviderMoPub calls. The served mopub-sdk-interstitial 5.8.0 cannot be used: its constructor
// needs the MoPub networking library (com.mopub.volley, an excluded dependency) and the SDK's own
// R classes, so it throws NoClassDefFoundError. This stand-in reaches no ad network: load() tells
// the listener that an ad for the unit is ready, or that it failed when the unit id is empty.
package com.mopub.mobileads;

import android.app.Activity;
import android.util.Log;

/** A full-screen ad for one ad unit, loaded on request and reported to its listener. */
public class MoPubInterstitial {

    private static final String TAG = "MoPubInterstitial";

    /** Told whether the requested ad could be loaded. */
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial aInterstitial);

        void onInterstitialFailed(MoPubInterstitial aInterstitial, String aErrorCode);
    }

    private final Activity mActivity;
    private final String mAdUnitId;
    private InterstitialAdListener mListener;
    private boolean mDestroyed;

    public MoPubInterstitial(Activity aActivity, String aAdUnitId) {
        mActivity = aActivity;
        mAdUnitId = aAdUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener aListener) {
        mListener = aListener;
    }

    /** Requests an ad for the unit; nothing happens once destroyed. */
    public void load() {
        if (mDestroyed) {
            return;
        }
        Log.i(TAG, "load ad unit '" + mAdUnitId + "' for " + mActivity.getClass().getName());
        if (mListener == null) {
            return;
        }
        if (mAdUnitId == null || mAdUnitId.length() == 0) {
            mListener.onInterstitialFailed(this, "MISSING_AD_UNIT_ID");
        } else {
            mListener.onInterstitialLoaded(this);
        }
    }

    /** Releases the ad; the listener is no longer told anything. */
    public void destroy() {
        mDestroyed = true;
        mListener = null;
    }
}
