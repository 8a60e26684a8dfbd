/*
 * Holds replay streaming settings that Gson fills from server JSON through the @Expose fields. The
 * getters hand the values out unchanged. toString prints the stream address built from protocol,
 * host, port and application name, plus the frame rate and bit rate, and leaves out login and
 * password.
 */
package com.lanravo.model;

import com.google.gson.annotations.Expose;

/**
 * Where and how gameplay replays are streamed (RTSP server, credentials, video quality).
 */
public class ReplaySettings {

    @Expose
    private int frameRate;
    @Expose
    private int bitRate;
    @Expose
    private String login;
    @Expose
    private String password;
    @Expose
    private String host;
    @Expose
    private String port;
    @Expose
    private String applicationName;
    /** "udp" or "tcp". */
    @Expose
    private String networkProtocol;

    public int getFrameRate() {
        return frameRate;
    }

    public int getBitRate() {
        return bitRate;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public String getHost() {
        return host;
    }

    /**
     * The port is kept as text; toString joins it as given, and any caller that needs a number
     * must parse it.
     */
    public String getPort() {
        return port;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getNetworkProtocol() {
        return networkProtocol;
    }

    @Override
    public String toString() {
        return "ReplaySettings{" + networkProtocol + "://" + host + ":" + port + "/" + applicationName
                + ", frameRate=" + frameRate + ", bitRate=" + bitRate + "}";
    }
}
