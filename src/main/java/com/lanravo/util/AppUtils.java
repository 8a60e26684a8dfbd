/*
 * Validates the host app's integration settings and resets cached data when its configuration
 * changes. checkEnvironment and checkAppCodeVersion compare stored last-known values from
 * LanravoPreferences with current ones and wipe the local database on a mismatch; checkEnvironment
 * also clears both preference stores. checkVariables collects localized error messages and
 * resolves configured activity names through GameUtils.modifyPackage.
 */
package com.lanravo.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.opengl.GLES20;
import android.os.Build;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.ApiTransactions;
import com.lanravo.db.LanravoDBHelper;

import java.io.File;
import java.util.ArrayList;

public class AppUtils {

    /**
     * The last-known values are read before the API singletons refresh their server URL, so the
     * comparison sees what the previous run stored. A null last-known value means nothing was
     * recorded yet, and that field never triggers a reset.
     */
    public static void checkEnvironment(Activity activity) {
        LanravoPreferences pref = LanravoPreferences.instance(activity);
        LanravoUserPreferences userPref = LanravoUserPreferences.instance(activity);
        String lastKnownServerUrl = pref.getLastKnownServerUrl();
        String lastKnownGameId = pref.getLastKnownGameId();
        ApiTransactions.getInstance(activity).refreshServerUrl(activity);
        ApiClient.getInstance(activity).refreshServerUrl(activity);
        // Case is ignored, so a URL that differs only in letter case counts as unchanged. Any
        // other change to either value clears both preference stores and the database.
        if ((lastKnownServerUrl != null && !lastKnownServerUrl.equalsIgnoreCase(pref.getServerUrl())) || (lastKnownGameId != null && !lastKnownGameId.equalsIgnoreCase(pref.getGameId()))) {

            //delete the lanravoSharedPrefs and the user prefs that go with that.
            pref.clearPrefs();
            userPref.clearPrefs();

            //Delete DB
            File db = activity.getDatabasePath(LanravoDBHelper.DB_NAME);
            if (db.exists()) {
                LanravoDBHelper.getInstance(activity).clearDB();
            }
        }
    }

    /**
     * Collects the integration errors for any critical settings that are missing.
     *
     * @param activity
     */
    public static ArrayList<String> checkVariables(Activity activity) {
        LanravoPreferences pref = LanravoPreferences.instance(activity);

        ArrayList<String> errors = new ArrayList<String>();
        // With checks disabled, the list is returned empty whatever the configuration.
        if (pref.checksDisabled()) {
            return errors;
        }
        checkBlank(pref.getManifestGameId(), activity, R.string.skz_integration_game_id, errors);
        checkBlank(pref.getOrientation(), activity, R.string.skz_integration_orientation, errors);
        checkBlank(pref.getSenderId(), activity, R.string.skz_integration_gcm_sender_id, errors);
        // The game activity class is only required outside Unity, because the non-Unity branch of
        // startGame has no fallback name.
        if (!pref.isUnity()) {
            checkBlank(pref.getGameActivityClassName(), activity, R.string.skz_integration_game_activity, errors);
        }
        if (pref.getProductionValue() == null) {
            errors.add(activity.getString(R.string.skz_integration_production));
        }
        if (pref.isExitAllowed() == null) {
            errors.add(activity.getString(R.string.skz_integration_allow_exit));
        }

        // If the package lookup fails, this stays 0, so two errors follow: the not-found message
        // and the not-22 message with "0" appended. Only API 22 passes; a target of 23 yields the
        // message plus "23".
        int targetSdkVersion = 0;
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            errors.add(activity.getString(R.string.skz_integration_sdk_not_found));
        }
        if (targetSdkVersion != Build.VERSION_CODES.LOLLIPOP_MR1) {
            errors.add(activity.getString(R.string.skz_integration_sdk_not_22) + targetSdkVersion);
        }

        // Configured names are resolved against the game activity package before loading, so
        // dot-prefixed or unqualified names can still be found.
        if (pref.getGameActivityClassName() != null && !"".equals(pref.getGameActivityClassName())) {

            String activityClassName = GameUtils.modifyPackage(pref.getGameActivityPackageName(),
                    pref.getGameActivityClassName());

            try {
                Class.forName(GameUtils.modifyPackage(pref.getGameActivityPackageName(),
                        pref.getGameActivityClassName()));
            } catch (ClassNotFoundException e) {
                errors.add(activity.getString(R.string.skz_integration_game_activity_not_found) + " " + activityClassName);
            }
        }
        if (pref.getExitActivityClassName() != null && !"".equals(pref.getExitActivityClassName())) {
            try {
                Class.forName(GameUtils.modifyPackage(pref.getGameActivityPackageName(),
                        pref.getExitActivityClassName()));
            } catch (ClassNotFoundException e) {
                errors.add(activity.getString(R.string.skz_integration_exit_activity_not_found));
            }
        }

        return errors;
    }

    /**
     * Reports an emulator when the build fingerprint starts with "generic" or when the OpenGL
     * renderer string equals one specific name. A null renderer string gives false.
     */
    public static boolean isEmulator() {
        String openGL = GLES20.glGetString(GLES20.GL_RENDERER);
        if (Build.FINGERPRINT.startsWith("generic"))
            return true;
        if (openGL != null) {
            return openGL.equals("Bluestacks");
        } else {
            return false;
        }
    }

    private static void createDialog(final Activity activity, final ArrayList<String> errors) {
    }

    /**
     * The database is wiped only when a stored code version exists and differs, ignoring case,
     * from the version written here. Preferences are left alone here, unlike in checkEnvironment.
     */
    public static void checkAppCodeVersion(Activity activity) {
        LanravoPreferences pref = LanravoPreferences.instance(activity);

        String version = "2.1.2.95";
        String lastKnownCodeVersion = pref.getLastKnownCodeVersion();

        if ((lastKnownCodeVersion != null && !version.equalsIgnoreCase(lastKnownCodeVersion))) {

            //Delete DB
            File db = activity.getDatabasePath(LanravoDBHelper.DB_NAME);
            if (db.exists()) {
                LanravoDBHelper.getInstance(activity).clearDB();
            }
        }
    }

    /**
     * Null and the empty string count as blank; whitespace-only values pass.
     */
    private static void checkBlank(String value, Activity activity, int resourceId, ArrayList<String> errors) {
        if ("".equals(value) || value == null) {
            errors.add(activity.getString(resourceId));
        }
    }
}
