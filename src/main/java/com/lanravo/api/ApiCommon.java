/*
 * Builds two REST bindings from one builder. One handles OAuth endpoints and sends a Basic header
 * made from the game id. The other handles the rest of the API and sends a Bearer header taken
 * from the stored access grant. It also runs the grant's life cycle: creating a user with a
 * generated password, password login, and a blocking refresh. Each grant is saved to preferences
 * through OAuthUpdateCallback, which then copies it into the Bearer header. ApiSetup must run
 * first, because every other member reads fields that stay null until it does. updateUserMatches
 * pulls the user's matches into the local database and announces them on the event bus.
 */
package com.lanravo.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Base64;

import com.lanravo.Lanravo;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.User;
import com.lanravo.model.events.MatchesLoadedEvent;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.Fingerprint;
import com.lanravo.util.LocationUtils;
import com.lanravo.util.RandomHelper;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

/**
 * Builds the REST bindings around two interceptors. mOAuthIntercepter sends Basic auth for the
 * token and user creation endpoints, and mLanravoInterceptor sends the Bearer header for everything
 * else.
 */
public class ApiCommon {

    private LanravoUserPreferences mPrefs = null;
    private LanravoDBHelper mData = null;
    private RestAdapter mRestAdapter = null;
    private UserApi mUserApi = null;
    private PaymentApi mPaymentApi = null;
    private OAuthApi mOAuthApi = null;
    private LanravoApi mLanravoApi = null;
    private LocationUtils locationUtils = null;
    private LanravoPreferences prefGlobal = null;

    private final LanravoInterceptor mOAuthIntercepter = new LanravoInterceptor();
    private final LanravoInterceptor mLanravoInterceptor = new LanravoInterceptor();

    /**
     * type 0 builds the user binding; any other value builds the payment binding. Only one of
     * user() and payment() is non-null afterward.
     */
    void ApiSetup(int type, Context context){
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setConverter(new GsonConverter(Lanravo.GSON))
                .setLog((message) -> Timber.d(message));

        mPrefs = LanravoUserPreferences.instance(context);
        prefGlobal = LanravoPreferences.instance(context);
        mData = LanravoDBHelper.getInstance(context);
        locationUtils = new LocationUtils(context);
        DeviceUtils deviceUtils = new DeviceUtils(context);

        if (type == 0){
            LanravoClient.setup(builder, prefGlobal, context);
        } else {
            LanravoClient.setupTransactions(builder, prefGlobal, context);
        }

        // Create API Binding for OAuth endpoints using basic auth
        String creds = prefGlobal.getGameId() + ":";
        // The credentials are the game id with an empty password, so a game id of "abc" becomes
        // "abc:", which encodes to "YWJjOg==" and gives "Basic YWJjOg==". NO_WRAP keeps line
        // breaks out of the header value.
        String base64 = Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
        mOAuthIntercepter.setAuthHeader(String.format(BASIC, base64));
        mOAuthIntercepter.setGameId(prefGlobal.getGameId());
        mOAuthIntercepter.setLocation(locationUtils.getLocation());
        mOAuthIntercepter.setDeviceId(deviceUtils.getDeviceId());
        mOAuthIntercepter.setFingerPrint(Fingerprint.fingerprint(context));
        mOAuthIntercepter.setMACAddress(deviceUtils.getMACAddress());
        mOAuthIntercepter.setAcceptLanguage(mPrefs.getAcceptLanguage());

        builder.setRequestInterceptor(mOAuthIntercepter);
        // Built before the interceptor swap below, so the OAuth binding keeps mOAuthIntercepter
        // while the second build uses mLanravoInterceptor.
        mOAuthApi = builder.build().create(OAuthApi.class);

        // Create actual API binding with OAuth header
        LanravoClient.setClientRetry(builder, this, prefGlobal);
        builder.setRequestInterceptor(mLanravoInterceptor);
        mRestAdapter = builder.build();

        mLanravoApi = LanravoClient.getApiInstance(mRestAdapter);
        if (type == 0){
            mUserApi = LanravoClient.getUserApiInstance(mRestAdapter);
        } else {
            mPaymentApi = LanravoClient.getPaymentApiInstance(mRestAdapter);
        }
        // No auth header, game id or location is set on the main interceptor here. setAuthToken
        // supplies the Bearer value and refreshHeaders supplies the game id and location.
        mLanravoInterceptor.setDeviceId(deviceUtils.getDeviceId());
        mLanravoInterceptor.setFingerPrint(Fingerprint.fingerprint(context));
        mLanravoInterceptor.setAcceptLanguage(mPrefs.getAcceptLanguage());
        mLanravoInterceptor.setMACAddress(deviceUtils.getMACAddress());
    }

    public void setLogLevel(RestAdapter.LogLevel aLevel) {
        mRestAdapter.setLogLevel(aLevel);
    }

    protected void initPref() {
        mPrefs.initLanravoPref();
    }

    /**
     * Check to see if the access grant is expired, attempt to refresh token if necessary.
     */
    public void checkAuth() {
        // Does nothing before ApiSetup has set mPrefs. A still-valid login just reapplies the
        // Bearer header. Otherwise a refresh is attempted only when a refresh token is stored.
        if (mPrefs != null) {
            if (isLoggedIn()) {
                setAuthToken();
            } else if (hasRefreshToken()) {
                refreshToken();
            }
        }
    }

    void refreshHeaders(){
        mLanravoInterceptor.setGameId(prefGlobal.getGameId());
        mLanravoInterceptor.setLocation(locationUtils.getLocation());
    }

    /**
     * Re-reads the game id and location, so values changed since setup reach the OAuth requests.
     */
    void refreshOAuthHeaders(){
        mOAuthIntercepter.setGameId(prefGlobal.getGameId());
        mOAuthIntercepter.setLocation(locationUtils.getLocation());
    }

    void setBasicAuthToken(){
        String creds = prefGlobal.getGameId() + ":";
        String base64 = Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
        mOAuthIntercepter.setAuthHeader(String.format(BASIC, base64));
    }

    void setAuthToken() {
        mLanravoInterceptor.setAuthHeader(createAuthHeader());
    }

    String getAuthHeader() {
        return mLanravoInterceptor.getAuthHeader();
    }

    /**
     * Returns null when no grant is stored, and setAuthToken then puts null into the interceptor.
     */
    public String createAuthHeader() {
        OAuthApi.Grant grant = mPrefs.getGrant();
        return grant == null ? null : String.format(BEARER, grant.accessToken);
    }

    /**
     * Method to create the user with a generated password and then log in
     * via an OAuth v2 Password Credentials authentication grant type.
     *
     * @param callback called upon completion of call.
     */
    public void createUserAndLogIn(final LanravoCallback callback, FragmentActivity activity) {
        // The Basic header is rebuilt from the current game id before the account is created.
        setBasicAuthToken();

        final UserApi.UserPatch data = new UserApi.UserPatch();
        data.password = RandomHelper.generateTempPassword();

        mOAuthApi.createUser(data, new LanravoCallback<User>(activity) {
            @Override
            public void success(User user) {
                mPrefs.updateUser(user);
                // The generated password is stored before login. If login fails, the account's
                // password can still be read from preferences.
                mPrefs.setGeneratedPassword(data.password);
                // The success chain ends in OAuthUpdateCallback, which saves the grant and sets
                // the Bearer header before the caller's callback runs.
                login(user.getUsername(), data.password, callback);
            }

            @Override
            public void failure(LanravoError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Method to log in the user via an OAuth v2 Password Credentials
     * authentication grant type.
     *
     * @param username user name registered to the account
     * @param password user password registered to the account
     * @param callback called upon completion of call.
     */
    public void login(String username, final String password, LanravoCallback callback) {
        // Form fields for an OAuth password grant limited to the "sdk" scope. The response is
        // handled by OAuthUpdateCallback, which forwards to the caller.
        Map<String, String> data = new HashMap<String, String>();
        data.put("grant_type", "password");
        data.put("username", username);
        data.put("password", password);
        data.put("scope", "sdk");
        oauth().token(data, new OAuthUpdateCallback(this, callback));
    }

    /**
     * Method to refresh the access token for an active user.  This method
     * uses a refresh token to retrieve a new access grant from the server.
     */
    public synchronized void refreshToken() {
        // since this is a synchronized to avoid race conditions here
        // let's check again to see if we need to refresh the token
        // incase another thread tried to do that at the same time
        // if it's already done then we can just move on
        if ( !mPrefs.isLoggedIn()){
            // Refreshing needs only the stored grant. With no grant, the method returns without a
            // request.
            OAuthApi.Grant grant = mPrefs.getGrant();
            if (grant != null) {
                final Map<String, String> data = new HashMap<String, String>();
                data.put("grant_type", "refresh_token");
                data.put("refresh_token", grant.refreshToken);
                data.put("scope", "sdk");

                final ApiCommon common = this;
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            // A blocking token call on a separate thread. The join below makes the
                            // caller wait until the grant is saved or cleared.
                            OAuthApi.Grant g = oauth().token(data);

                            OAuthUpdateCallback callback = new OAuthUpdateCallback(common);
                            // There is no Response to pass, and this callback has no caller
                            // callback, so only the grant and the Bearer header are updated.
                            callback.success(g, null);
                        } catch (Exception e) {
                            if (e instanceof RetrofitError) {
                                RetrofitError re = (RetrofitError) e;
                                OAuthUpdateCallback callback = new OAuthUpdateCallback(common);
                                // Only Retrofit errors reach the failure path, where a 400 or 401
                                // clears the grant. Other exceptions are dropped silently.
                                callback.failure(re);
                            }
                        }
                    }
                });

                thread.start();
                try {
                    thread.join();
                } catch (InterruptedException ex) {
                    Timber.e("Could not refresh token", ex);
                }
            }
        }
    }

    public boolean isLoggedIn() {
        return mPrefs.isLoggedIn();
    }

    public boolean hasRefreshToken() {
        OAuthApi.Grant grant = mPrefs.getGrant();
        return (grant != null && grant.refreshToken != null);
    }

    public void updateUserMatches() {
        updateUserMatches(null);
    }

    public void updateUserMatches(CompletionCallback callback) {
        updateUserMatches(null, null, callback);
    }

    /**
     * With no stored user, nothing is requested and the callback is never called. The callback
     * runs with showDefaultErrorDialog false and allowSignOn true.
     */
    public void updateUserMatches(Context applicationContext, FragmentManager fragmentManager, final CompletionCallback callback) {
        final User user = mPrefs.getUser();

        if (user != null) {
            user().getMatches(user.getId(), new LanravoCallback<Match[]>(applicationContext, fragmentManager, false, true) {
                @Override
                public void success(Match[] matches) {
                    // reverse the list before storing it in the database
                    List<Match> matchList = Arrays.asList(matches);
                    // Arrays.asList wraps the array itself, so this also reverses matches. The
                    // player loop below therefore walks the matches in reversed order too.
                    Collections.reverse(matchList);

                    mData.bulkUpsert(matchList.toArray());

                    List<Player> bulk = new ArrayList<Player>();

                    for (Match match : matches) {
                        for (Player player : match.getPlayers()) {
                            // Each player gets a reference to its match before the players are
                            // upserted.
                            player.setMatch(match);
                        }

                        bulk.addAll(match.getPlayers());
                    }

                    mData.bulkUpsert(bulk.toArray(new Player[0]));

                    if (callback != null) {
                        // The completion callback runs before MatchesLoadedEvent is posted, so
                        // code such as MatchManager.fetchSummary reads the stored matches first.
                        callback.complete();
                    }

                    SingletonBus.INSTANCE.post(new MatchesLoadedEvent());
                }

                @Override
                public void failure(LanravoError error) {
                    error.printStackTrace();
                    if (callback != null) {
                        callback.error(error);
                    }
                }
            });
        }
    }

    public void deleteMatch(String id) {
        mData.deleteMatch(id);
    }

    public UserApi user() {
        return mUserApi;
    }

    public PaymentApi payment() {
        return mPaymentApi;
    }

    public OAuthApi oauth() {
        return mOAuthApi;
    }

    public LanravoApi api() {
        return mLanravoApi;
    }

    /**
     * On success, the grant is saved with the current time as its timestamp, and the Bearer header
     * is then rebuilt from it. On a 400 or 401, the grant is cleared, so isLoggedIn and
     * hasRefreshToken see no grant afterward. Either way, the optional caller callback is notified
     * last.
     */
    private class OAuthUpdateCallback implements Callback<OAuthApi.Grant> {

        private ApiCommon client;
        private LanravoCallback callback;

        public OAuthUpdateCallback(ApiCommon client) {
            this.client = client;
        }

        public OAuthUpdateCallback(ApiCommon client, LanravoCallback callback) {
            this.client = client;
            this.callback = callback;
        }

        @Override
        public void success(OAuthApi.Grant grant, Response resp) {
            client.mPrefs.updateGrant(grant, System.currentTimeMillis());
            client.setAuthToken();

            if (this.callback != null) {
                this.callback.success(resp);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // Update having failed with 400 or 401, delete access grant
            if ( error.getResponse() != null &&
                 (error.getResponse().getStatus() == 401 || error.getResponse().getStatus() == 400) ){
                ApiCommon.this.mPrefs.clearGrant();
            }
            if (this.callback != null) {
                this.callback.failure(error);
            }
        }
    }

    /**
     * Both methods are empty, so a caller overrides only the outcome it needs.
     */
    public static class CompletionCallback {
        public void complete() {
        }

        public void error(Exception e) {
        }
    }
    public static final String BASIC = "Basic %s";
    public static final String BEARER = "Bearer %s";
}
