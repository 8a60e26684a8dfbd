package com.lanravo.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.Locale;

/**
 * The device's last known location, as sent in the location header.
 */
public class LocationUtils {

    private final Context mContext;

    public LocationUtils(Context aContext) {
        mContext = aContext.getApplicationContext() != null ? aContext.getApplicationContext() : aContext;
    }

    /**
     * The last known location as "latitude,longitude", from GPS or else the network; null when
     * there is none or the app may not read it.
     */
    public String getLocation() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location location = null;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (location == null && manager.getAllProviders().contains(provider)) {
                    location = manager.getLastKnownLocation(provider);
                }
            }
        } catch (SecurityException e) {
            Timber.d("No permission to read the location");
        }
        if (location == null) {
            return null;
        }
        return String.format(Locale.US, "%f,%f", location.getLatitude(), location.getLongitude());
    }
}
