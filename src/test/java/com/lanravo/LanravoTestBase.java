package com.lanravo;

import android.content.Context;
import android.os.Looper;

import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.model.User;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import retrofit.LanravoError;
import retrofit.client.Response;
import standin.server.StandInServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: a fresh stand-in server state, cleared preferences, the server URL set.
 */
public abstract class LanravoTestBase {

    protected StandInServer mServer;
    protected Context mContext;

    @Before
    public void setUpLanravo() throws Exception {
        mServer = StandInServer.start();
        mServer.reset();
        StandInServer.sPaid = false;
        mContext = RuntimeEnvironment.getApplication();
        // LanravoPreferences keeps the first context it saw; a new test has a new application.
        Field instance = LanravoPreferences.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        mContext.getSharedPreferences("lanravo", Context.MODE_PRIVATE).edit().clear().commit();
        LanravoUserPreferences.instance(mContext).clearPrefs();
        LanravoPreferences.instance(mContext).setServerUrl("http://localhost");
    }

    /** Idles the main looper until the condition holds; fails after 10 s. */
    protected void waitFor(Callable<Boolean> aCondition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                idle();
                if (aCondition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("Condition not met within 10 s");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper for half a second, so the answers on their way reach the app. */
    protected void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            idle();
        }
    }

    /** Creates the user on the server and logs in through the app, so the user prefs hold user and grant. */
    protected User loginNewUser(String aUsername, String aPassword) {
        mServer.createUser(aUsername, aPassword);
        final AtomicReference<Object> result = new AtomicReference<>();
        ApiClient client = ApiClient.getInstance(mContext);
        client.login(aUsername, aPassword, new LanravoCallback<Response>(null, null, false, false) {
            @Override
            public void success(Response aResponse) {
                result.set(aResponse);
            }

            @Override
            public void failure(LanravoError aError) {
                result.set(aError);
            }
        });
        waitFor(() -> result.get() != null);
        if (result.get() instanceof LanravoError) {
            throw new AssertionError("Login failed", (LanravoError) result.get());
        }
        final AtomicReference<User> user = new AtomicReference<>();
        client.user().getUser(new LanravoCallback<User>(null, null, false, false) {
            @Override
            public void success(User aUser) {
                LanravoUserPreferences.instance(mContext).updateUser(aUser);
                user.set(aUser);
            }

            @Override
            public void failure(LanravoError aError) {
                throw new AssertionError("Reading the user failed", aError);
            }
        });
        waitFor(() -> user.get() != null);
        assertNotNull(LanravoUserPreferences.instance(mContext).getGrant());
        return user.get();
    }
}
