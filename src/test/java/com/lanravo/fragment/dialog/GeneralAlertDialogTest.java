/*
 * Checks the text of the alert that LanravoCallback shows when a login fails. failedLoginAlert
 * logs in ann with a wrong password through ApiClient, waits for the fragment tagged alert, reads
 * its message, dismisses it with OK and returns the text. The test calls it twice on one host:
 * first against the working server, then after moving the server URL to localhost port 1, where
 * the call fails at the network level.
 */
package com.lanravo.fragment.dialog;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.lanravo.LanravoTestBase;
import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.util.LanravoPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import retrofit.LanravoError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;

/** The error alert a failed call shows: the server's message, or the friendly text without one. */
@RunWith(RobolectricTestRunner.class)
public class GeneralAlertDialogTest extends LanravoTestBase {

    private String failedLoginAlert(FragmentActivity aHost) {
        // The callback's own success and failure do nothing, so the alert read below comes from
        // LanravoCallback itself, built with these constructor flags.
        ApiClient.getInstance(mContext).login("ann", "wrong", new LanravoCallback<Response>(aHost, true, false) {
            public void success(Response aResponse) { }
            public void failure(LanravoError aError) { }
        });
        waitFor(() -> aHost.getSupportFragmentManager().findFragmentByTag("alert") != null);
        Fragment alert = aHost.getSupportFragmentManager().findFragmentByTag("alert");
        String text = ((TextView) alert.getView().findViewById(R.id.alert_message)).getText().toString();
        // The alert is dismissed and the looper idled so that the next wait for the alert tag does
        // not return at once on this one.
        alert.getView().findViewById(R.id.alert_ok).performClick();
        idle();
        return text;
    }

    @Test
    public void serverErrorShowsItsMessageAndNetworkErrorTheFriendlyText() {
        mServer.createUser("ann", "pw1");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertEquals("Wrong username or password.", failedLoginAlert(host));

        LanravoPreferences.instance(mContext).setServerUrl("http://localhost:1");
        // refreshServerUrl is called so that ApiClient uses the URL just stored in the
        // preferences.
        ApiClient.getInstance(mContext).refreshServerUrl(host);
        assertEquals(mContext.getString(R.string.skz_friendly_error_msg), failedLoginAlert(host));
    }
}
