package com.lanravo;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.google.gson.Gson;
import com.lanravo.activity.RootedDeviceDetected;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.context.LanravoContext;
import com.lanravo.util.AppUtils;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.ReplayUtil;
import com.lanravo.util.RootUtil;
import com.lanravo.util.Timber;

/**
 * What the game calls: the launch into Lanravo, the start of a running match, and the shared Gson.
 */
public class Lanravo {

    /**
     * Gson's defaults: request bodies such as UserApi.UserPatch and model.Error carry no @Expose,
     * and null fields are left out.
     */
    public static final Gson GSON = new Gson();

    private static final String CODE_VERSION = "2.1.2.95";

    /**
     * Runs the environment, version and integration checks, records the values they compare
     * against on the next launch, and opens the entry screen with their results. A rooted device
     * gets the blocking screen instead.
     */
    public static void launch(Activity aGameActivity) {
        if (RootUtil.isDeviceRooted(aGameActivity)) {
            aGameActivity.startActivity(new Intent(aGameActivity, RootedDeviceDetected.class));
            return;
        }
        AppUtils.checkEnvironment(aGameActivity);
        AppUtils.checkAppCodeVersion(aGameActivity);

        LanravoPreferences prefs = LanravoPreferences.instance(aGameActivity);
        prefs.setLastKnownServerUrl(prefs.getServerUrl());
        prefs.setLastKnownGameId(prefs.getGameId());
        prefs.setLastKnownCodeVersion(CODE_VERSION);

        Intent intent = new Intent(aGameActivity, WelcomeActivity.class);
        intent.putStringArrayListExtra(WelcomeActivity.STARTUP_ERRORS, AppUtils.checkVariables(aGameActivity));
        if (AppUtils.isEmulator()) {
            intent.putExtra(WelcomeActivity.EMULATOR_ERROR, Build.FINGERPRINT);
        }
        Timber.d("Launching Lanravo from %s", aGameActivity.getClass().getName());
        aGameActivity.startActivity(intent);
    }

    /**
     * Called once the game's activity runs a match: starts the replay recording of the current
     * match, when its tournament records replays.
     */
    public static void startMatch(Activity aActivity) {
        ReplayUtil.startReplay(aActivity, LanravoContext.getCurrentMatch(), LanravoContext.getCurrentTournament());
    }
}
