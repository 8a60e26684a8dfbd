/*
 * Fetches the list of ad units from the server, picks the unit key whose location equals the
 * requested ad type and whose type matches this device's form factor and orientation, then creates
 * and loads an interstitial for that key on the UI thread. Either displayAd overload sends the
 * request, getUnitsCallback handles the response, and getUnitKey does the choosing. The chosen ad
 * type and the current interstitial are kept in static fields shared by all callers. onDestroy
 * releases the interstitial last stored.
 */
package com.lanravo.advertisement.interstitial;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.app.FragmentActivity;

import com.mopub.mobileads.MoPubInterstitial;
import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.model.MoPubAdUnits;
import com.lanravo.util.Timber;

import retrofit.Callback;
import retrofit.LanravoError;

public class AdProviderMoPub {

    /**
     * Gates both displayAd overloads: while false, no units request is sent and no interstitial is
     * created.
     */
    private static boolean MOPUB_ENABLED = true;
    public static String INTERSTITIAL = "interstitial";
    public static String MATCH_STREAM_BANNER = "match_stream_banner";
    public static String ENTICEMENT = "enticement";
    public static String LOW_BALANCE_INTERSTITIAL = "low_balance_interstitial";
    /**
     * Shared by all callers. Each units response sets it to the ad type of its own request just
     * before getUnitKey reads it.
     */
    private static String adType;
    /**
     * Replaced by each successful units response; onDestroy releases whichever instance is stored
     * when it runs.
     */
    public static MoPubInterstitial mInterstitial;
    public static Boolean readyToDisplayAds = false;

    /**
     * The try only covers posting the Runnable, because the interstitial is built later on the UI
     * thread, where run() executes.
     */
    private static void initializeProviderSDK(final FragmentActivity activity, final String unitKey, final MoPubInterstitial.InterstitialAdListener delegate){
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mInterstitial = new MoPubInterstitial(activity, unitKey);
                    // The listener is attached before load() so that the load result reaches the
                    // delegate.
                    mInterstitial.setInterstitialAdListener(delegate);
                    mInterstitial.load();
                }
            });
        }
        catch (Exception e){
            Timber.e(activity.getResources().getString(R.string.skz_mopub_initialization), e);
        }
    }

    public static void displayAd(final FragmentActivity activity, String moPubAdType, final MoPubInterstitial.InterstitialAdListener delegate) {
         if(MOPUB_ENABLED) {
            adType = moPubAdType;
            ApiClient.getInstance(activity).api().getMoPubUnits(getUnitsCallback(activity, moPubAdType, delegate));
        }
    }

    /**
     * Same flow as the other overload, but the units request carries the given name.
     */
    public static void displayAd(final FragmentActivity activity, String name, String moPubAdType, final MoPubInterstitial.InterstitialAdListener delegate) {
        if(MOPUB_ENABLED) {
            adType = moPubAdType;
            ApiClient.getInstance(activity).api().getMoPubUnitsMatch(name, getUnitsCallback(activity, moPubAdType, delegate));
        }
    }

    private static Callback<MoPubAdUnits[]> getUnitsCallback(final FragmentActivity activity, final String moPubAdType, final MoPubInterstitial.InterstitialAdListener delegate) {
        return new LanravoCallback<MoPubAdUnits[]>(activity) {
            @Override
            public void success(MoPubAdUnits[] listofAdUnits) {
                adType = moPubAdType;
                initializeProviderSDK(activity, getUnitKey(listofAdUnits, activity), delegate);
            }

            @Override
            public void failure(LanravoError error) {
                Timber.e(activity.getResources().getString(R.string.skz_mopub_units_request), error);
            }
        };
    }

    private static String getUnitType(FragmentActivity activity) {
        // Builds the device key compared against each ad unit's type, for example
        // "AndroidTablet_landscape" on a large or xlarge screen held sideways, or
        // "AndroidPhone_portrait" on a small or normal screen held upright.
        return "Android" + (isTablet(activity) ? "Tablet_" : "Phone_") + (isPortrait(activity) ? "portrait" : "landscape");
    }

    private static boolean isPortrait(Context context){
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private static boolean isTablet(Context context) {
        // Both large and xlarge screens count as tablets.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        // SCREENLAYOUT_SIZE_MASK isolates the size bits of screenLayout, so other layout flags do
        // not affect the comparison.
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    public static void onDestroy() {
        if (mInterstitial != null){
            mInterstitial.destroy();
        }
    }

    /**
     * Returns the first unit whose location equals adType and whose type equals this device's key.
     * Locations are checked in array order, and units within a location in list order. If nothing
     * matches, it returns the empty string, which is then passed on as the unit key. Each entry's
     * location and each unit's type must be non-null, since equals is called on them.
     */
    public static String getUnitKey(MoPubAdUnits[] arrayOfAdUnits, FragmentActivity activity){
        String unitType = getUnitType(activity);
        for (MoPubAdUnits unit : arrayOfAdUnits){
            if (unit.getLocation().equals(adType)) {
                for (int i = 0; i < unit.getAdUnits().size(); i++ ){
                    if (unit.getAdUnits().get(i).getType().equals(unitType)) {
                        return unit.getAdUnits().get(i).getUnit();
                    }
                }
            }
        }
        return "";
    }

}
