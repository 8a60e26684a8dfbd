/*
 * Robolectric tests of signing in from the entry flow, built on the EntryTestBase helpers. Each
 * test creates a user on mServer, launches the welcome screen and reaches the fragment tagged
 * "sign in", either from the intro or from the avatar picker. A success leaves mWelcome finishing,
 * HomeActivity started and the user stored in the preferences. A failure shows an alert and stores
 * nothing.
 */
package com.lanravo.fragment;

import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.lanravo.EntryTestBase;
import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.fragment.dialog.ForgotLoginDialog;
import com.lanravo.util.LanravoUserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Signing in from the intro and the avatar picker, and the forgotten login. */
@RunWith(RobolectricTestRunner.class)
public class SignInFragmentTest extends EntryTestBase {

    /**
     * Fragment tag passed to the type and click helpers so they act inside the sign-in fragment.
     */
    private static final String SIGN_IN = "sign in";

    /**
     * Only fills in and submits the form; callers wait for the outcome themselves.
     */
    private void signIn(String aName, String aPassword) {
        type(SIGN_IN, R.id.sign_in_username, aName);
        type(SIGN_IN, R.id.sign_in_password, aPassword);
        click(SIGN_IN, R.id.sign_in_button);
    }

    private void goesHomeAs(String aName) {
        waitFor(() -> mWelcome.isFinishing());
        assertEquals(HomeActivity.class.getName(), started(mWelcome));
        assertEquals(aName, LanravoUserPreferences.instance(mContext).getUser().getUsername());
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndTheRightOneGoesHome() {
        mServer.createUser("alice", "secret1");
        launch();
        click(null, R.id.skz_ftue_sign_in_btn);
        signIn("alice", "secret2");
        waitFor(() -> alert() != null);
        assertEquals("Wrong username or password.", alert());
        // A rejected attempt must leave no stored user behind.
        assertNull(LanravoUserPreferences.instance(mContext).getUser());
        click("alert", R.id.alert_ok);

        // Spaces around the name still sign in as "alice", as checked by goesHomeAs.
        signIn(" alice ", "secret1");
        goesHomeAs("alice");
    }

    @Test
    public void thePlayerOfAnAnonymousAccountSignsInFromTheAvatarPicker() {
        mServer.createUser("bob", "secret1");
        launch();
        click(null, R.id.skz_ftue_next);
        // The avatar picker appears asynchronously after "next", so the test waits for its sign-in
        // button.
        waitFor(() -> view("pick avatar", R.id.skz_btn_sign_in) != null);
        click("pick avatar", R.id.skz_btn_sign_in);
        signIn("bob", "secret1");
        goesHomeAs("bob");
    }

    @Test
    public void forgotLoginSendsAResetForANonBlankName() {
        mServer.createUser("alice", "secret1");
        launch();
        click(null, R.id.skz_ftue_sign_in_btn);
        click(SIGN_IN, R.id.sign_in_forgot);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) frag(ForgotLoginDialog.FORGOT_LOGIN_DIALOG_KEY)).getDialog();
        EditText name = (EditText) dialog.findViewById(R.id.username);

        // A name of only spaces counts as blank. It shows the length toast and keeps the dialog
        // open. idle lets the toast post before it is read.
        name.setText("  ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(text(R.string.skz_username_email_length_exceed_limit), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        name.setText("alice");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> alert() != null);
        assertEquals(text(R.string.skz_password_reset_sent), alert());
        // Only one reset is recorded, so the blank attempt sent nothing to the server.
        assertEquals(Arrays.asList("alice"), mServer.passwordResets());
    }
}
