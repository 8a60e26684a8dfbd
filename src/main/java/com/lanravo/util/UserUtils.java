package com.lanravo.util;

import android.support.v4.app.FragmentActivity;

import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.model.User;
import com.lanravo.model.events.UserUpdateEvent;

import retrofit.LanravoError;

/**
 * Keeps the stored user in step with the server.
 */
public final class UserUtils {

    private UserUtils() {
    }

    /**
     * Fetches the current user, stores it and posts a {@link UserUpdateEvent} so screens showing
     * the user's balances refresh.
     */
    public static void updateUser(FragmentActivity aActivity) {
        final LanravoUserPreferences prefs = LanravoUserPreferences.instance(aActivity);
        ApiClient.getInstance(aActivity).user().getUser(new LanravoCallback<User>(aActivity, false) {
            @Override
            public void success(User aUser) {
                prefs.updateUser(aUser);
                BusProvider.getInstance().post(new UserUpdateEvent());
            }

            @Override
            public void failure(LanravoError aError) {
                Timber.e("Updating the user failed: %s", aError.getMessage());
            }
        });
    }
}
