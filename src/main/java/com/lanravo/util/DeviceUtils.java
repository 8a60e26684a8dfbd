/*
 * Wraps a Context to derive a device identifier and to use the vibrator and Wi-Fi system services.
 */
package com.lanravo.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class DeviceUtils {

    private Context context;
    /**
     * The pattern lists off and on times in milliseconds: no initial delay, then three 100 ms
     * pulses, each followed by a 500 ms pause.
     */
    long[] threeTimesVibratePattern = new long[]{0, 100, 500, 100, 500, 100, 500};

    public DeviceUtils(Context ctx) {
        this.context = ctx;
    }

    public String getDeviceId() {
        final TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice, tmSerial, androidId;
        tmDevice = tm.getDeviceId();
        tmSerial = tm.getSimSerialNumber();
        androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The Android ID hash forms the high 64 bits, and the device id hash shifted left 32 bits
        // is ORed with the SIM serial hash to form the low 64 bits. Any null value contributes 0.
        UUID deviceUuid = new UUID(androidId == null ? 0 : androidId.hashCode(),
                ((long) (tmDevice == null ? 0 : tmDevice.hashCode()) << 32)
                        | (tmSerial == null ? 0 : tmSerial.hashCode()));
        return deviceUuid.toString();

    }

    public void vibrateThreeTimes() {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A repeat index of -1 plays the pattern once.
        v.vibrate(threeTimesVibratePattern, -1);
    }

    public String getMACAddress() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(
                Context.WIFI_SERVICE);
        WifiInfo wInfo = wifiManager.getConnectionInfo();
        return wInfo.getMacAddress();
    }
}
