/*
 * Takes a one-time snapshot of the device's state. This covers its stored id, whether the active
 * network is connected Wi-Fi, root status, and which of the GPS and network location providers are
 * enabled. A separate static helper reports only whether any active network is connected.
 */
package com.lanravo.model;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanravo.util.RootUtil;
import com.lanravo.util.LanravoPreferences;

import java.util.List;

public class Device {

    public final String id;
    public final boolean wifi;
    public final boolean gps;
    public final boolean rooted;
    public final boolean location_services;
    public final boolean mock_location;
    public final boolean network_location;


    private Device(Context aCtx) {
        // These two flags are fixed values and are not read from the system.
        location_services = true;
        mock_location= false;

        id = LanravoPreferences.instance(aCtx).getDeviceUUID();
        ConnectivityManager connMgr = (ConnectivityManager) aCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNet = connMgr.getActiveNetworkInfo();
        // No active network, a disconnected one or a non-Wi-Fi type all give false.
        wifi = activeNet != null && activeNet.isConnected() && activeNet.getType() == ConnectivityManager.TYPE_WIFI;
        rooted = RootUtil.isDeviceRooted(aCtx);

        LocationManager locationManager = (LocationManager) aCtx.getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) lists only enabled providers, so a provider that is turned off leaves
        // its flag false.
        List<String> providers = locationManager.getProviders(true);
        boolean gpsLocation = false, netLocation = false;

        for (String provider : providers) {
            if (LocationManager.GPS_PROVIDER.equals(provider)) {
                gpsLocation = true;
            }
            if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
                netLocation = true;
            }
        }

        this.gps = gpsLocation;
        this.network_location = netLocation;
    }

    public static Device getDevice(Context aContext) {
        // Each call builds a fresh snapshot, with no caching.
        return new Device(aContext);
    }

    public static boolean getNetworkConnectionState(Context context){
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNet = connMgr.getActiveNetworkInfo();

        // No active network gives false. Otherwise the result is whether that network reports
        // itself connected.
        boolean isNetworkReady = activeNet != null && activeNet.isConnected();
        if (isNetworkReady) isNetworkReady = activeNet.isConnected();

        return isNetworkReady;
    }

}
