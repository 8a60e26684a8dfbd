/*
 * Persists the SDK's client state in one private SharedPreferences file, and resolves
 * configuration by layering stored values over the app manifest's meta-data. Most getters read a
 * stored preference first and fall back to a meta-data entry; the server URL finally falls back to
 * a built-in production or sandbox address chosen by a manifest flag. The payment URL, game URL
 * and environment name are all recomputed from that resolved server URL on each call. Other keys
 * hold Gson-encoded objects (replay settings, push token, queued push messages, friend invitation,
 * a settings map) and two play-again counters. instance() hands out one shared object that keeps
 * the first context it was given.
 */
package com.lanravo.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanravo.Lanravo;
import com.lanravo.model.FriendInvitation;
import com.lanravo.model.ReplaySettings;
import com.lanravo.model.SettingCell;
import com.lanravo.push.PushMessage;
import com.lanravo.push.PushRoutingService;
import com.lanravo.push.PushToken;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Manages shared preferences for the Lanravo singleton class
 */
public class LanravoPreferences {

    /**
     * Built-in server addresses. getServerUrl falls back to production or sandbox, and the URL
     * builders below compare the resolved URL against these exact strings.
     */
    public static final String LANRAVO_PRODUCTION_URL = "https://ts.lanravo.com";
    public static final String LANRAVO_SANDBOX_URL = "https://sandbox.lanravo.com";
    public static final String LANRAVO_STAGING_URL = "https://staging.lanravo.com";
    public static final String LANRAVO_QA_URL = "https://qa.lanravo.com";
    public static final String LANRAVO_GAMES_URL = "http://games.lanravo.com/game/";

    /**
     * Keys read from the application's manifest meta-data through getMetadata, not from the
     * preferences file.
     */
    private static final String METADATA_SERVER_URL = "lanravo_server_url";
    private static final String METADATA_GAME_ID = "lanravo_game_id";
    private static final String METADATA_ALLOW_EXIT = "lanravo_allow_exit";
    private static final String METADATA_IS_UNITY = "lanravo_is_unity";
    private static final String METADATA_GAME_ACTIVITY = "lanravo_game_activity";
    private static final String METADATA_EXIT_ACTIVITY = "lanravo_exit_activity";
    private static final String METADATA_ORIENTATION = "lanravo_orientation";
    private static final String METADATA_GCM_SENDER_ID = "lanravo_gcm_sender_id";
    private static final String METADATA_DISABLE_CHECKS = "lanravo_disable_checks";
    public static final String METADATA_PRODUCTION = "lanravo_production";
    private static final String LANRAVO_ORIENTATION_PORTRAIT = "portrait";
    private static final String LANRAVO_ORIENTATION_LANDSCAPE = "landscape";

    private static final String LANRAVO_PRODUCTION_NAME = "Production";
    private static final String LANRAVO_SANDBOX_NAME = "Sandbox";
    private static final String LANRAVO_STAGING_NAME = "Staging";
    private static final String LANRAVO_CUSTOM_NAME = "Custom";

    /**
     * Preference key for the Gson-encoded ReplaySettings.
     */
    private static final String CURRENT_REPLAY_SETTING = "current_replay_settings";

    /**
     * Keys for the two play-again counters; getCurrentPlayAgainKey picks one by the isZ flag.
     */
    private static final String PLAY_AGAIN_CURRENT_NUMBER_Z = "play_again_current_number_z";
    private static final String PLAY_AGAIN_CURRENT_NUMBER_CASH = "play_again_current_number_cash";

    /**
     * Preference key for the Gson-encoded key/value map written by updateSettings.
     */
    private static final String SETTINGS = "settings";

    // Shared Preferences
    static final String SERVER_URL = "server_url";
    /**
     * Keys inside the preferences file. Only SERVER_URL, GAME_ID and ORIENTATION survive
     * clearPrefs.
     */
    static final String PUSH_TOKEN_IDS = "registered_push_token_ids";
    static final String PUSH_TOKEN = "push_token";
    static final String PUSH_TOKEN_IS_SAVED = "push_token_is_saved";
    static final String PUSH_MESSAGES = "push_messages";
    static final String FRIEND_INVITATION = "friend_invitation";
    static final String RATE_APP_REMINDER = "rate_app_reminder";
    static final String GAME_ID = "game_id";
    static final String ORIENTATION = "orientation";
    static final String DEVICE_UUID = "device_uuid";
    static final String LAST_KNOWN_CODE_VERSION = "last_known_code_version";
    static final String LAST_KNOWN_GAME_ID = "last_known_game_id";
    private static final String LAST_KNOWN_SERVER_URL = "last_known_server_url";
    /**
     * Backing store for every persisted value in this class.
     */
    private SharedPreferences prefs;
    /**
     * Shared instance created lazily by instance().
     */
    private static LanravoPreferences sInstance;

    private static final Object TRANSACTION_LOCK = new Object();
    /**
     * Kept for package-manager lookups, resource strings and DeviceUtils.
     */
    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    Context context;

    /**
     * Every instance opens the same private preferences file, so separately constructed objects
     * see the same data.
     */
    public LanravoPreferences(Context aContext) {
        this.context = aContext;
        prefs = aContext.getSharedPreferences("lanravo", Context.MODE_PRIVATE);
    }

    /**
     * True once savePushTokenState has stored a non-null value, whether true or false.
     */
    public boolean notificationSettingChosen() {
        return prefs.contains(PUSH_TOKEN_IS_SAVED);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. Later calls reuse it
     * and ignore their own context for storage, but the lifecycle monitor registration still runs
     * on every call.
     */
    public synchronized static LanravoPreferences instance(Context aContext) {
        if (sInstance == null) {
            sInstance = new LanravoPreferences(aContext);
        }
        PushRoutingService.registerLifeCycleMonitor(aContext);
        return sInstance;
    }

    /**
     * Overwrites any previously stored replay settings as one JSON string.
     */
    public void updateReplaySettings(final ReplaySettings replaySettings) {
        final String json = Lanravo.GSON.toJson(replaySettings);
        prefs.edit().putString(CURRENT_REPLAY_SETTING, json).apply();
        Timber.d("Replay settings updated");
    }

    /**
     * @return The current {@link ReplaySettings}.
     * Note that this value may be null if no replay settings have been stored
     */
    public ReplaySettings getReplaySetting() {
        // The value is absent until updateReplaySettings has run, which makes this method return
        // null.
        final String data = prefs.getString(CURRENT_REPLAY_SETTING, null);

        if (data != null){
            return Lanravo.GSON.fromJson(data, ReplaySettings.class);
        }

        return null;
    }

    /**
     * Takes the current id from DeviceUtils and keeps the stored copy only when it matches. The
     * returned value therefore always equals the current device id, and the stored copy is
     * refreshed whenever it differs.
     */
    public String getDeviceUUID() {
        String uuid;
        //Get the device id
        DeviceUtils device = new DeviceUtils(context);
        uuid = device.getDeviceId();

        //If there is a stored UUID and the currentUUUID is equal to store one, use the stored one
        if (prefs.contains(DEVICE_UUID) &&
                uuid.equals(prefs.getString(DEVICE_UUID, ""))
                ) {
            uuid = prefs.getString(DEVICE_UUID, "");
        } else {
            //Otherwise, store the retrieved currentUUUID
            prefs.edit().putString(DEVICE_UUID, uuid).apply();
        }
        return uuid;
    }

    /**
     * Stored as a flag that hasRateAppReminder reads back.
     */
    public void setRateAppReminder(boolean aReminder) {
        prefs.edit().putBoolean(RATE_APP_REMINDER, aReminder).apply();
    }

    /**
     * Defaults to true, so the reminder is on until it is explicitly turned off.
     */
    public boolean hasRateAppReminder() {
        return prefs.getBoolean(RATE_APP_REMINDER, true);
    }

    public void setServerUrl(String serverUrl) {
        prefs.edit().putString(SERVER_URL, serverUrl).apply();
    }

    /**
     * Resolution order: stored preference, then manifest meta-data, then the built-in production
     * URL if the production flag parses as true, else sandbox. An empty string counts as missing
     * at both levels.
     */
    public String getServerUrl() {
        String url = prefs.getString(SERVER_URL, null);
        if (url == null || "".equals(url)) {
            url = getMetadata(METADATA_SERVER_URL);
            if (url == null || "".equals(url)){
                // A missing flag gives null, which Boolean.parseBoolean treats as false, so
                // sandbox is the default.
                if (Boolean.parseBoolean(getMetadata(METADATA_PRODUCTION))) {
                    url = LANRAVO_PRODUCTION_URL;
                } else {
                    url = LANRAVO_SANDBOX_URL;
                }
            }
        }
        return url;
    }

    public String getProductionValue() {
        return getMetadata(METADATA_PRODUCTION);
    }

    /**
     * Every server URL except sandbox (compared ignoring case) becomes scheme plus "payment." plus
     * host, which drops any port and path. If the URL cannot be parsed it is returned unchanged.
     */
    public String getLanravoPaymentUrl() {
        String result = getServerUrl();
        if (!LANRAVO_SANDBOX_URL.equalsIgnoreCase(result)) {
            URI uri = null;
            try {
                uri = new URI(result);
                result = uri.getScheme() + "://payment." + uri.getHost();
            } catch (URISyntaxException e) {
                Timber.e("Could not parse " + result, e);
            }
        }
        return result;
    }

    public String getLanravoGameUrl() {
        String result = getServerUrl();
        if (result.equals(LANRAVO_PRODUCTION_URL)) {
            try {
                URI uri = new URI(result);
                result = uri.getScheme() + "://" + getGameId() + "." + uri.getHost();
            } catch (URISyntaxException e) {
                Timber.e("Could not parse " + result, e);
            }
        } else if (result.equals(LANRAVO_STAGING_URL) || result.equals(LANRAVO_QA_URL)) {
            try {
                URI uri = new URI(result);
                result = uri.getScheme() + "://" + getGameId() + ".ts." + uri.getHost();
            } catch (URISyntaxException e) {
                Timber.e("Could not parse " + result, e);
            }
        }
        return result;
    }

    /**
     * Compares only lowercased host names, so scheme, port and path do not affect the result.
     * Anything that matches no known host, or fails to parse, is reported as Custom.
     */
    public String getEnvironmentName() {
        try {
            final URL url = new URL(getServerUrl()),
                    prodUrl = new URL(LANRAVO_PRODUCTION_URL),
                    sandboxUrl = new URL(LANRAVO_SANDBOX_URL),
                    stagingUrl = new URL(LANRAVO_STAGING_URL);
            final String setUrl = url.getHost().toLowerCase(),
                    prodHost = prodUrl.getHost().toLowerCase(),
                    sandboxHost = sandboxUrl.getHost().toLowerCase(),
                    stagingHost = stagingUrl.getHost().toLowerCase();
            // endsWith instead of equals, so sub domains of the env hosts match as well
            if (setUrl.endsWith(prodHost)) {
                return LANRAVO_PRODUCTION_NAME;
            } else if (setUrl.endsWith(sandboxHost)) {
                return LANRAVO_SANDBOX_NAME;
            } else if (setUrl.endsWith(stagingHost)) {
                return LANRAVO_STAGING_NAME;
            }
        } catch (MalformedURLException e) {
            Timber.e("Could not determine environment name", e);
        }
        return LANRAVO_CUSTOM_NAME;
    }

    /**
     * Returns the empty string if the package lookup fails; the manifest's versionName can itself
     * be null.
     */
    public String getApplicationVersion() {
        String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            //Does nothing
        }
        return version;
    }

    /**
     * Returns only the language part of the default locale, such as "en" for an English/US locale,
     * with no region.
     */
    public String getAcceptLanguage() {
        Locale current = Locale.getDefault();
        return current.getLanguage();
    }

    public void setGameId(String gameId) {
        prefs.edit().putString(GAME_ID, gameId).apply();
    }

    /**
     * Uses the stored id if it is non-empty, otherwise the manifest meta-data value, which may be
     * null.
     */
    public String getGameId() {
        String id = prefs.getString(GAME_ID, null);
        if (id == null || "".equals(id)) {
            id = getMetadata(METADATA_GAME_ID);
        }
        return id;
    }

    /**
     * Ignores any stored override, unlike getGameId.
     */
    public String getManifestGameId() {
        return getMetadata(METADATA_GAME_ID);
    }

    /**
     * These boolean flags read manifest meta-data only. A missing entry gives false.
     */
    public Boolean isExitAllowed() {
        return Boolean.parseBoolean(getMetadata(METADATA_ALLOW_EXIT));
    }

    public Boolean isUnity() {
        return Boolean.parseBoolean(getMetadata(METADATA_IS_UNITY));
    }

    public Boolean checksDisabled() {
        return Boolean.parseBoolean(getMetadata(METADATA_DISABLE_CHECKS));
    }

    public String getGameActivityClassName() {
        return getMetadata(METADATA_GAME_ACTIVITY);
    }

    public String getGameActivityPackageName() {
        return context.getPackageName();
    }

    public String getExitActivityClassName() {
        return getMetadata(METADATA_EXIT_ACTIVITY);
    }

    public String getSenderId() {
        return getReferencedMetadata(METADATA_GCM_SENDER_ID);
    }

    public void setOrientation(String orientation) {
        prefs.edit().putString(ORIENTATION, orientation).apply();
    }

    /**
     * Same fallback as getGameId: a non-empty stored value wins over the manifest entry.
     */
    public String getOrientation() {
        String orientation = prefs.getString(ORIENTATION, null);
        if (orientation == null || "".equals(orientation)) {
            orientation = getMetadata(METADATA_ORIENTATION);
        }
        return orientation;
    }

    /**
     * Only "landscape" or "portrait", ignoring case, changes the activity. Any other or missing
     * value leaves its requested orientation as it is.
     */
    public void applyOrientation(Activity activity) {
        final String orientation = getOrientation();

        if (LANRAVO_ORIENTATION_LANDSCAPE.equalsIgnoreCase(orientation)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (LANRAVO_ORIENTATION_PORTRAIT.equalsIgnoreCase(orientation)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public boolean isPortraitOrientation() {
        return LANRAVO_ORIENTATION_PORTRAIT.equalsIgnoreCase(getOrientation());
    }

    /**
     * Converts whatever type the manifest entry holds to a string, so boolean or numeric meta-data
     * reaches callers as "true" or "123". Returns null when the entry or the whole meta-data
     * bundle is missing.
     */
    @SuppressWarnings("SameParameterValue")
    private String getMetadata(String name) {
        try {
            PackageManager manager = context.getPackageManager();
            ApplicationInfo info =
                    manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object objValue = info.metaData.get(name);
                if (objValue != null) {
                    return String.valueOf(objValue);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e, "Could not get metadata with name " + name);
        }
        return null;
    }

    /**
     * Expects the meta-data entry to be a string resource id. A missing entry reads as 0, and the
     * resulting resource lookup failure is caught by the broad catch, giving null.
     */
    @SuppressWarnings({"SameParameterValue", "TryFinallyCanBeTryWithResources"})
    private String getReferencedMetadata(String name) {
        try {
            ApplicationInfo info;
            PackageManager manager = context.getPackageManager();
            info = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                int id = info.metaData.getInt(name);
                return context.getString(id);
            }
        } catch (Exception e) {
            Timber.e(e, "Could not get metadata with name " + name);
        }
        return null;
    }

    public void clearPushToken() {
        prefs.edit().remove(PUSH_TOKEN).apply();
    }

    /**
     * Stores the whole token as JSON and, if it has an id, adds that id to the registered-id set.
     * The set is only added to, so earlier ids stay until removeRegisteredPushID drops them.
     */
    public void savePushToken(PushToken aToken) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PUSH_TOKEN, Lanravo.GSON.toJson(aToken)).apply();

        if (aToken.id != null) {
            // Copied into a new set before changing it, because a set returned by
            // SharedPreferences must not be modified in place.
            Set<String> ids = new HashSet<>(prefs.getStringSet(PUSH_TOKEN_IDS, new HashSet<String>()));
            ids.add(aToken.id);
            editor.putStringSet(PUSH_TOKEN_IDS, ids);
        }
        editor.apply();
    }

    public PushToken getPushToken() {
        String tokenStr = prefs.getString(PUSH_TOKEN, null);
        if (tokenStr != null) {
            return Lanravo.GSON.fromJson(tokenStr, PushToken.class);
        }
        return null;
    }

    /**
     * Returns the set held by SharedPreferences, so callers should copy it before changing it, as
     * removeRegisteredPushID does.
     */
    public Set<String> getRegisteredPushIDS() {
        return prefs.getStringSet(PUSH_TOKEN_IDS, new HashSet<String>());
    }

    public void removeRegisteredPushID(String id) {
        Set<String> ids = new HashSet<>(prefs.getStringSet(PUSH_TOKEN_IDS, new HashSet<String>()));
        ids.remove(id);
        prefs.edit().putStringSet(PUSH_TOKEN_IDS, ids).apply();
    }

    /**
     * Appends to the queued messages by decoding the stored JSON array, copying it into an array
     * one longer, putting the new message last and writing the whole array back.
     */
    public void savePushMessage(PushMessage aPush) {
        String jsonStr = prefs.getString(PUSH_MESSAGES, "[]");
        PushMessage[] messages = Lanravo.GSON.fromJson(jsonStr, PushMessage[].class);
        PushMessage[] newPushes = new PushMessage[messages.length + 1];
        for (int i = 0; i < messages.length; i++) {
            newPushes[i] = messages[i];
        }
        newPushes[messages.length] = aPush;
        prefs.edit().putString(PUSH_MESSAGES, Lanravo.GSON.toJson(newPushes)).apply();

    }

    /**
     * Consumes the queue: the messages are returned and the key is removed, so an immediate second
     * call gets an empty array from the "[]" default.
     */
    public PushMessage[] getPushMessages() {
        String jsonStr = prefs.getString(PUSH_MESSAGES, "[]");
        PushMessage[] messages = Lanravo.GSON.fromJson(jsonStr, PushMessage[].class);
        prefs.edit().remove(PUSH_MESSAGES).apply();
        return messages;
    }

    public void saveFriendInvitation(FriendInvitation friendInvitation)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(FRIEND_INVITATION, Lanravo.GSON.toJson(friendInvitation)).apply();
        editor.apply();
    }

    public FriendInvitation getFriendInvitation()
    {
        String friendInvitationStr = prefs.getString(FRIEND_INVITATION, null);
        if (friendInvitationStr != null)
        {
            return Lanravo.GSON.fromJson(friendInvitationStr, FriendInvitation.class);
        }
        return null;
    }

    /**
     * A null state is ignored and leaves any earlier value, and notificationSettingChosen,
     * unchanged.
     */
    public void savePushTokenState(Boolean state) {

        if (state != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PUSH_TOKEN_IS_SAVED, state).apply();
        }
    }

    /**
     * Defaults to false when no state has been saved.
     */
    public Boolean getPushTokenState() {
        return prefs.getBoolean(PUSH_TOKEN_IS_SAVED, false);
    }

    /**
     * Wipes every key except server URL, game id and orientation, which are read first and written
     * back. The two synchronous commits make the clear finish before the restore. A value that was
     * absent is written back as null, which removes the key again.
     */
    @SuppressLint("CommitPrefEdits")
    public void clearPrefs() {
        String url = prefs.getString(SERVER_URL, null);
        String game = prefs.getString(GAME_ID, null);
        String orientation = prefs.getString(ORIENTATION, null);
        prefs.edit().clear().commit();
        prefs.edit().putString(SERVER_URL, url).putString(GAME_ID, game).putString(ORIENTATION, orientation).commit();
    }

    public boolean isProductionEnvironment() {
        return getEnvironmentName().equals(LANRAVO_PRODUCTION_NAME);
    }

    public boolean isCustomEnvironment() {
        return getEnvironmentName().equals(LANRAVO_CUSTOM_NAME);
    }

    /**
     * Flattens the cells into a key/value map; if two cells share a key, the later one wins. The
     * whole stored map is replaced, not merged.
     */
    public void updateSettings(final SettingCell[] settingCells) {

        final HashMap<String, String> settingMap = new HashMap<>();

        for (SettingCell settingCell : settingCells) {
            settingMap.put(settingCell.getKey(), settingCell.getValue());
        }

        final Gson gson = new Gson();

        prefs.edit().putString(SETTINGS, gson.toJson(settingMap)).apply();
    }

    /**
     * Decodes with a TypeToken so Gson produces a String-to-String map. Before any update the "{}"
     * default yields an empty map.
     */
    public Map<String, String> getSettings() {
        final String json = prefs.getString(SETTINGS, "{}");

        final Type mapType = new TypeToken<HashMap<String, String>>() {
        }.getType();

        return new Gson().fromJson(json, mapType);
    }

    /**
     * Falls back to the setting's default both when the key was never stored and when it maps to
     * null.
     */
    public String getSetting(final GameSetting gameSetting) {

        final Map<String, String> settingsMap = getSettings();

        final String returnValue = settingsMap.get(gameSetting.getKey());

        if (returnValue == null) {
            return gameSetting.getDefaultValue();
        } else {
            return returnValue;
        }
    }

    /**
     * These "last known" values are plain stored strings with no fallback; they return null until
     * set, and clearPrefs removes them.
     */
    public void setLastKnownServerUrl(final String serverUrl) {
        prefs.edit().putString(LAST_KNOWN_SERVER_URL, serverUrl).apply();
    }

    public String getLastKnownServerUrl() {
        return prefs.getString(LAST_KNOWN_SERVER_URL, null);
    }

    public void setLastKnownGameId(String gameId) {
        prefs.edit().putString(LAST_KNOWN_GAME_ID, gameId).apply();
    }

    public String getLastKnownGameId() {
        return prefs.getString(LAST_KNOWN_GAME_ID, null);
    }

    public String getLastKnownCodeVersion() {
        return prefs.getString(LAST_KNOWN_CODE_VERSION, null);
    }

    public void setLastKnownCodeVersion(String version) {
        prefs.edit().putString(LAST_KNOWN_CODE_VERSION, version).apply();
    }

    /**
     * Reads the current counter for the chosen kind and writes it back one higher. A counter that
     * was never set starts from 0, so the first call stores 1.
     */
    public void addPlayAgain(final boolean isZ) {
        setPlayAgainNumber(isZ, getPlayAgainNumber(isZ) + 1);
    }

    private void setPlayAgainNumber(final boolean isZ, final int counter) {
        prefs.edit().putInt(getCurrentPlayAgainKey(isZ), counter).apply();
    }

    private String getCurrentPlayAgainKey(final boolean isZ) {
        return isZ ? PLAY_AGAIN_CURRENT_NUMBER_Z : PLAY_AGAIN_CURRENT_NUMBER_CASH;
    }

    /**
     * Zeroes both counters, the Z one and the cash one.
     */
    public void resetPlayAgain() {
        setPlayAgainNumber(true, 0);
        setPlayAgainNumber(false, 0);
    }

    public int getPlayAgainNumber(final boolean isZ) {
        return prefs.getInt(getCurrentPlayAgainKey(isZ), 0);
    }

    /**
     * Parses the configured limit as an integer, so a non-numeric setting value throws
     * NumberFormatException.
     */
    public int getMaxPlayAgainNumber(final boolean isZ) {
        return Integer.valueOf(getSetting(isZ ? GameSetting.VERSUS_MAX_PLAY_AGAIN_Z : GameSetting.VERSUS_MAX_PLAY_AGAIN_CASH));
    }
}
