package com.lanravo.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lanravo.Lanravo;
import com.lanravo.api.OAuthApi;
import com.lanravo.fragment.HomeFragment;
import com.lanravo.model.User;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Manages the preferences of the signed-in user: the user, the access grant, and what the user
 * has already seen.
 */
public class LanravoUserPreferences {

    private static final String PREFS_NAME = "lanravo_user";

    static final String USER = "user";
    static final String GRANT = "grant";
    static final String GRANT_RECEIVED_AT = "grant_received_at";
    static final String GENERATED_PASSWORD = "generated_password";
    static final String FIRST_LAUNCH = "first_launch";
    static final String SEEN_MAIN_TUTORIAL = "seen_main_tutorial";
    static final String SEEN_PENDING_TUTORIAL = "seen_pending_tutorial";
    static final String SEEN_TAB = "seen_tab_";
    static final String SEEN_TICKETZ = "seen_ticketz";
    static final String SEEN_TROPHIES = "seen_trophies";
    static final String SEEN_LIVE_EVENTS = "seen_live_events";
    static final String BIRTH_DATE = "birth_date";

    private static LanravoUserPreferences sInstance;

    private final Context mContext;
    private SharedPreferences mPrefs;

    private LanravoUserPreferences(Context aContext) {
        mContext = aContext.getApplicationContext();
        initLanravoPref();
    }

    public synchronized static LanravoUserPreferences instance(Context aContext) {
        // A new application (as in each test run) gets its own instance.
        if (sInstance == null || sInstance.mContext != aContext.getApplicationContext()) {
            sInstance = new LanravoUserPreferences(aContext);
        }
        return sInstance;
    }

    /**
     * (Re)opens the user's preference file.
     */
    public void initLanravoPref() {
        mPrefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the language code, such as "en", as LanravoPreferences gives it.
     */
    public String getAcceptLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * @return the stored user, or null before one was stored.
     */
    public User getUser() {
        String json = mPrefs.getString(USER, null);
        return json == null ? null : Lanravo.GSON.fromJson(json, User.class);
    }

    public void updateUser(User aUser) {
        mPrefs.edit().putString(USER, Lanravo.GSON.toJson(aUser)).apply();
    }

    /**
     * @return the stored grant, or null when there is none.
     */
    public OAuthApi.Grant getGrant() {
        String json = mPrefs.getString(GRANT, null);
        // The grant maps its JSON names without @Expose, so a plain Gson reads and writes it.
        return json == null ? null : new Gson().fromJson(json, OAuthApi.Grant.class);
    }

    /**
     * Stores the grant with the time it was received, from which its expiry is computed.
     */
    public void updateGrant(OAuthApi.Grant aGrant, long aReceivedAtMillis) {
        mPrefs.edit().putString(GRANT, new Gson().toJson(aGrant))
                .putLong(GRANT_RECEIVED_AT, aReceivedAtMillis).apply();
    }

    public void clearGrant() {
        mPrefs.edit().remove(GRANT).remove(GRANT_RECEIVED_AT).apply();
    }

    /**
     * True while a grant is stored and its expires_in seconds have not passed since it was received.
     */
    public boolean isLoggedIn() {
        OAuthApi.Grant grant = getGrant();
        if (grant == null) {
            return false;
        }
        long expiresAt = mPrefs.getLong(GRANT_RECEIVED_AT, 0) + grant.getExpiresIn() * 1000L;
        return System.currentTimeMillis() < expiresAt;
    }

    public void setGeneratedPassword(String aPassword) {
        mPrefs.edit().putString(GENERATED_PASSWORD, aPassword).apply();
    }

    /**
     * True until the home screen has been reached once.
     */
    public boolean isFirstLaunch() {
        return mPrefs.getBoolean(FIRST_LAUNCH, true);
    }

    public void setFirstLaunch(boolean aFirstLaunch) {
        mPrefs.edit().putBoolean(FIRST_LAUNCH, aFirstLaunch).apply();
    }

    public boolean hasSeenMainTutorial() {
        return mPrefs.getBoolean(SEEN_MAIN_TUTORIAL, false);
    }

    public void setSeenMainTutorial(boolean aSeen) {
        mPrefs.edit().putBoolean(SEEN_MAIN_TUTORIAL, aSeen).apply();
    }

    public void setSeenPendingTutorial(boolean aSeen) {
        mPrefs.edit().putBoolean(SEEN_PENDING_TUTORIAL, aSeen).apply();
    }

    public boolean hasSeenTab(HomeFragment.Tab aTab) {
        return mPrefs.getBoolean(SEEN_TAB + aTab.name(), false);
    }

    public void setSeenTab(HomeFragment.Tab aTab) {
        mPrefs.edit().putBoolean(SEEN_TAB + aTab.name(), true).apply();
    }

    public boolean hasSeenTicketz() {
        return mPrefs.getBoolean(SEEN_TICKETZ, false);
    }

    public void setSeenTicketz() {
        mPrefs.edit().putBoolean(SEEN_TICKETZ, true).apply();
    }

    public boolean hasSeenTrophies() {
        return mPrefs.getBoolean(SEEN_TROPHIES, false);
    }

    public void setSeenTrophies() {
        mPrefs.edit().putBoolean(SEEN_TROPHIES, true).apply();
    }

    /**
     * Whether the rules of this live event tournament have been shown.
     */
    public boolean hasSeenLiveEvent(String aTournamentId) {
        return mPrefs.getStringSet(SEEN_LIVE_EVENTS, new HashSet<String>()).contains(aTournamentId);
    }

    public void setSeenLiveEvent(String aTournamentId) {
        // The stored set must not be modified, so the id is added to a copy.
        Set<String> ids = new HashSet<>(mPrefs.getStringSet(SEEN_LIVE_EVENTS, new HashSet<String>()));
        ids.add(aTournamentId);
        mPrefs.edit().putStringSet(SEEN_LIVE_EVENTS, ids).apply();
    }

    /**
     * @param aBirthDate the birth date as the server gives it (yyyy-MM-dd)
     */
    public void setBirthDate(String aBirthDate) {
        mPrefs.edit().putString(BIRTH_DATE, aBirthDate).apply();
    }

    public String getBirthDate() {
        return mPrefs.getString(BIRTH_DATE, null);
    }

    public boolean hasSetBirthDate() {
        return getBirthDate() != null;
    }

    /**
     * Forgets the user, the grant and everything seen.
     */
    public void clearPrefs() {
        mPrefs.edit().clear().commit();
    }
}
