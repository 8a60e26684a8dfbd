package com.lanravo.push;

import android.content.Context;

import com.google.android.gms.iid.InstanceID;
import com.lanravo.api.ApiClient;
import com.lanravo.api.UserApi;
import com.lanravo.model.User;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;

/**
 * Registers the device for push: gets a token from the push service, registers it with the game
 * server for the current user and stores the server's token.
 */
public class PushRegistrationService {

    private static final String SCOPE = "GCM";

    /**
     * Runs on a background thread, since both the token and the registration block. Nothing
     * happens without a stored user.
     */
    public static void register(Context aContext) {
        final Context context = aContext.getApplicationContext();
        final User user = LanravoUserPreferences.instance(context).getUser();
        if (user == null) {
            Timber.d("Push registration skipped: no user");
            return;
        }
        final LanravoPreferences prefs = LanravoPreferences.instance(context);
        final UserApi api = ApiClient.getInstance(context).user();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String token = InstanceID.getInstance(context).getToken(prefs.getSenderId(), SCOPE);
                    PushToken registered = api.registerPushToken(user.getId(), new PushToken(token));
                    prefs.savePushToken(registered);
                    Timber.d("Push token registered: %s", registered.id);
                } catch (Exception e) {
                    Timber.e(e, "Push registration failed");
                }
            }
        }, "push-registration").start();
    }
}
