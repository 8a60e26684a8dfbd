/*
 * Checks which MoPub interstitial unit is requested for each ad location and device configuration.
 * displayAd builds a fresh activity and asks AdProviderMoPub for an ad with a listener that
 * records "loaded" or the error code. It waits for that outcome, then appends the quoted unit id
 * taken from the first MoPubInterstitial log entry. The test changes the Robolectric qualifiers
 * between calls.
 */
package com.lanravo.advertisement.interstitial;

import android.support.v4.app.FragmentActivity;

import com.lanravo.LanravoTestBase;
import com.mopub.mobileads.MoPubInterstitial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;

/** An interstitial is loaded for the ad unit of its location and the device's kind and orientation. */
@RunWith(RobolectricTestRunner.class)
public class AdProviderMoPubTest extends LanravoTestBase {

    /** Asks for an ad at aLocation (for match aMatch when given); returns the outcome and the unit loaded. */
    private String displayAd(String aMatch, String aLocation) {
        // The log is cleared first, so entry 0 belongs to this request and not to an earlier call
        // in the same test.
        ShadowLog.clear();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AtomicReference<String> outcome = new AtomicReference<>();
        MoPubInterstitial.InterstitialAdListener listener = new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial aInterstitial) {
                outcome.set("loaded");
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial aInterstitial, String aErrorCode) {
                outcome.set(aErrorCode);
            }
        };
        // The match id is passed through the longer overload only when given; here only the
        // low-balance call uses it.
        if (aMatch == null) {
            AdProviderMoPub.displayAd(activity, aLocation, listener);
        } else {
            AdProviderMoPub.displayAd(activity, aMatch, aLocation, listener);
        }
        waitFor(() -> outcome.get() != null);
        String log = ShadowLog.getLogsForTag("MoPubInterstitial").get(0).msg;
        // The substring runs from the first quote to the last, inclusive, so a log naming
        // 'mopub-phone-portrait-interstitial' yields that id in quotes, and an empty key yields
        // ''.
        return outcome.get() + " " + log.substring(log.indexOf('\''), log.lastIndexOf('\'') + 1);
    }

    @Test
    public void theUnitFollowsLocationDeviceAndOrientation() {
        assertEquals("loaded 'mopub-phone-portrait-interstitial'", displayAd(null, AdProviderMoPub.INTERSTITIAL));
        assertEquals("loaded 'mopub-phone-portrait-low-balance'",
                displayAd("z-practice", AdProviderMoPub.LOW_BALANCE_INTERSTITIAL));
        // Qualifiers starting with + are added to the current ones and stay in force for later
        // calls: +land turns the phone landscape, +xlarge keeps landscape and makes the device a
        // tablet, and large-port without + replaces them all.
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals("loaded 'mopub-phone-landscape-interstitial'", displayAd(null, AdProviderMoPub.INTERSTITIAL));
        // No landscape unit for enticements: an empty key is loaded and fails.
        assertEquals("MISSING_AD_UNIT_ID ''", displayAd(null, AdProviderMoPub.ENTICEMENT));
        RuntimeEnvironment.setQualifiers("+xlarge");
        assertEquals("loaded 'mopub-tablet-landscape-interstitial'", displayAd(null, AdProviderMoPub.INTERSTITIAL));
        RuntimeEnvironment.setQualifiers("large-port");
        assertEquals("loaded 'mopub-tablet-portrait-interstitial'", displayAd(null, AdProviderMoPub.INTERSTITIAL));
        // Unknown location: no unit at all.
        assertEquals("MISSING_AD_UNIT_ID ''", displayAd(null, AdProviderMoPub.MATCH_STREAM_BANNER));
    }
}
