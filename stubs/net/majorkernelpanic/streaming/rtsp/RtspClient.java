// Stand-in for libstreaming's net.majorkernelpanic.streaming.rtsp.RtspClient (publishes a session
// to an RTSP server); only the members ReplayUtil calls. It talks to no server: starting marks the
// stream as running until it is stopped.
package net.majorkernelpanic.streaming.rtsp;

import net.majorkernelpanic.streaming.Session;

/** Publishes a session to an RTSP server at host:port under a path. */
public class RtspClient {

    public static final int TRANSPORT_UDP = 0;
    public static final int TRANSPORT_TCP = 1;

    private Session mSession;
    private String mUsername;
    private String mPassword;
    private String mHost;
    private int mPort;
    private String mPath;
    private int mTransport = TRANSPORT_UDP;
    private boolean mStreaming;

    public void setSession(Session aSession) {
        mSession = aSession;
    }

    public void setCredentials(String aUsername, String aPassword) {
        mUsername = aUsername;
        mPassword = aPassword;
    }

    public void setServerAddress(String aHost, int aPort) {
        mHost = aHost;
        mPort = aPort;
    }

    public void setStreamPath(String aPath) {
        mPath = aPath;
    }

    public void setTransportMode(int aMode) {
        mTransport = aMode;
    }

    /** Starts streaming; needs a session and a server address. */
    public void startStream() {
        if (mSession == null || mHost == null) {
            throw new IllegalStateException("Session and server address must be set");
        }
        mStreaming = true;
    }

    public boolean isStreaming() {
        return mStreaming;
    }

    public void stopStream() {
        mStreaming = false;
    }
}
