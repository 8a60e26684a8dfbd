package com.lanravo.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;

/**
 * Help's contact checks: no email opens AccountRequiredDialog → CaptureEmailFragment,
 * an unverified one VerifyEmailDialog, which waits for the verification and opens Contact us.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyEmailDialogTest extends AccountTestBase {

    @Test
    public void savesAndVerifiesTheEmailBeforeContact() throws Exception {
        login("mail1");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        mHome = home.get();
        idle();
        click(view(R.id.menu_help));
        click(view(R.id.help_contact));
        AlertDialog required = (AlertDialog) ((DialogFragment) frag("dialog")).getDialog();
        click(required.getButton(DialogInterface.BUTTON_POSITIVE));
        // The server refuses a malformed address and saves nothing.
        this.<EditText>in("account", R.id.capture_email_input).setText("ella-at-example");
        click(in("account", R.id.capture_email_save));
        waitFor(() -> "That email is not valid.".equals(text(in("alert", R.id.alert_message))));
        assertFalse(mServer.user("mail1").contains("ella-at-example"));
        click(in("alert", R.id.alert_ok));
        this.<EditText>in("account", R.id.capture_email_input).setText("mail1@example.com");
        click(in("account", R.id.capture_email_save));
        waitFor(() -> in("dialog", R.id.skz_verify_email_input) != null);
        assertTrue(mServer.user("mail1").contains("\"email\":\"mail1@example.com\""));

        EditText email = in("dialog", R.id.skz_verify_email_input);
        View send = in("dialog", R.id.skz_verify_email_send);
        assertEquals("mail1@example.com", text(email));
        email.setText("not-an-email");
        assertFalse(send.isEnabled());
        // A changed address is saved, which sends its verification; the dialog then waits.
        email.setText("mail1@example.org");
        click(send);
        waitFor(() -> "Resend".equals(text(send)));
        assertEquals(View.VISIBLE, in("dialog", R.id.skz_verify_email_ok).getVisibility());
        later(10000);
        assertTrue(frag("dialog").isAdded());

        // Resent while a poll's reply waits: still one poll each ten seconds.
        synchronized (mServer) {
            later(10000);
        }
        Thread.sleep(300);
        send.performClick();
        settle();
        assertPolls(1, 10000);
        // Paused while a poll is on its way: none until resumed; resumed twice meanwhile: one chain.
        synchronized (mServer) {
            later(10000);
            home.pause();
        }
        settle();
        assertPolls(0, 20000);
        synchronized (mServer) {
            home.resume();
            home.pause().resume();
        }
        settle();
        assertPolls(1, 10000);

        assertTrue(mServer.verifyEmail("mail1"));
        waitFor(() -> {
            later(10000);
            return frag("item") instanceof ContactUsFragment;
        });
        assertFalse(shown("dialog"));
    }

    /** Checks how many polls of the user the next aMillis bring. */
    private void assertPolls(int aCount, long aMillis) throws InterruptedException {
        int polls = mServer.calls("GET /v1/user");
        later(aMillis);
        settle();
        assertEquals(polls + aCount, mServer.calls("GET /v1/user"));
    }
}
