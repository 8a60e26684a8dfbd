// Stand-in for the device push service's token source (Google's InstanceID of play-services-iid):
// only the members PushRegistrationService calls. It reaches no service: it hands out a token made
// from the app's package and the sender id, the same on every call.
package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** The app instance's identity with the push service. */
public class InstanceID {

    private final String mPackageName;

    private InstanceID(Context aContext) {
        mPackageName = aContext.getPackageName();
    }

    public static InstanceID getInstance(Context aContext) {
        return new InstanceID(aContext);
    }

    /** The push token that lets the sender (authorizedEntity) reach this app. */
    public String getToken(String aAuthorizedEntity, String aScope) throws IOException {
        String name = mPackageName + ":" + aAuthorizedEntity + ":" + aScope;
        return "push-" + UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }
}
