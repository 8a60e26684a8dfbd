/*
 * Retrofit request interceptor that copies mutable header values onto each outgoing request.
 * Callers set the values through the setters, and intercept reads them on every request. A later
 * call such as setAuthHeader with a refreshed token therefore changes the headers of all
 * subsequent requests through an adapter using this instance.
 */
package com.lanravo.api;

import android.os.Build;

import retrofit.RequestInterceptor;

/**
 * Adds the authorization and device headers to every API request.
 */
public class LanravoInterceptor implements RequestInterceptor {

    private String mAuth;
    private String gameId;
    private String location;
    private String fingerPrint;
    private String deviceId;
    private String MACAddress;
    private String acceptLanguage;

    @Override public void intercept(RequestFacade request) {
        request.addHeader("Authorization", mAuth);
        // Location is the only optional header: it is skipped when null or empty, while every
        // other header is added whatever its field holds.
        if( location != null && !"".equals(location)) {
            request.addHeader("X-Lanravo-Location", location);
        }
        request.addHeader("X-Lanravo-Fingerprint", fingerPrint);
        request.addHeader("X-Lanravo-Sdk-Version", "2.1.2.95");
        request.addHeader("X-Lanravo-Device-Id", deviceId);
        request.addHeader("X-Lanravo-Platform", "Android");
        // OS release and device model are read from android.os.Build on each request rather than
        // stored.
        request.addHeader("X-Lanravo-OS-Version", Build.VERSION.RELEASE);
        request.addHeader("X-Lanravo-Device", Build.MODEL);
        request.addHeader("X-Lanravo-Game", gameId);
        request.addHeader("X-Lanravo-MACAddress", MACAddress);
        request.addHeader("Accept-Language", acceptLanguage);
    }

    public void setAuthHeader(String aAuth) {
        this.mAuth = aAuth;
    }

    public String getAuthHeader() {
        return mAuth;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }
    public void setLocation(String location) { this.location = location; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public void setFingerPrint(String fingerPrint) { this.fingerPrint = fingerPrint; }
    public void setMACAddress(String MACAddress) { this.MACAddress = MACAddress;}
    public void setAcceptLanguage(String acceptLanguage) {this.acceptLanguage = acceptLanguage;}
}
