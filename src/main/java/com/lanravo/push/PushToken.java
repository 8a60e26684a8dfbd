package com.lanravo.push;

import com.google.gson.annotations.Expose;

/**
 * A device push token as registered with the game server, which gives it its id.
 */
public class PushToken {

    @Expose
    public String id;
    @Expose
    public String token;

    public PushToken() {
    }

    public PushToken(String aToken) {
        token = aToken;
    }
}
