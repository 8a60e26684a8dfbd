/*
 * Dialog that signs the user in with two requests: a login with the typed credentials, then a
 * fetch of the user's record. A progress modal is shown before the login and dismissed on each
 * path that ends the chain. On success the user is stored in preferences, the match database is
 * cleared, and the activity is replaced by HomeActivity. On a failure the dialog stays open for
 * another try.
 */
package com.lanravo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.fragment.dialog.ForgotLoginDialog;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.User;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.ViewUtils;

import retrofit.LanravoError;
import retrofit.client.Response;

/**
 * Sign-in dialog: logs in with a username and password, stores that user and opens home.
 */
public class SignInFragment extends DialogFragment {

    private EditText mUsername;
    private EditText mPassword;

    public static void show(FragmentManager aManager) {
        // The dialog is added under the tag "sign in".
        new SignInFragment().show(aManager, "sign in");
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedState) {
        View result = aInflater.inflate(R.layout.fragment_sign_in, aContainer, false);
        // getDialog is null when the fragment is shown inline rather than as a dialog, and then no
        // title is set.
        if (getDialog() != null) {
            getDialog().setTitle(R.string.sign_in_title);
        }

        mUsername = ViewUtils.byId(result, R.id.sign_in_username);
        mPassword = ViewUtils.byId(result, R.id.sign_in_password);

        ViewUtils.byIdWithClick(result, R.id.sign_in_button, new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                signIn();
            }
        });
        ViewUtils.byIdWithClick(result, R.id.sign_in_forgot, new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                ForgotLoginDialog.newInstance().show(getFragmentManager(), ForgotLoginDialog.FORGOT_LOGIN_DIALOG_KEY);
            }
        });
        return result;
    }

    private void signIn() {
        final FragmentActivity activity = getActivity();
        // The modal lives in the activity's fragment manager. Taking the activity and manager here
        // lets the callbacks use them even if this dialog is detached by then.
        final FragmentManager manager = activity.getSupportFragmentManager();
        final ApiClient client = ApiClient.getInstance(activity);

        ProgressModalDialog.show(manager);
        // A refused login shows the server's error in the default dialog; no account switch.
        client.login(mUsername.getText().toString().trim(), mPassword.getText().toString(),
                new LanravoCallback<Response>(activity, true, false) {
                    @Override
                    public void success(Response aResponse) {
                        // The user record is fetched only after the login has succeeded.
                        client.user().getUser(new LanravoCallback<User>(activity, true, false) {
                            @Override
                            public void success(User aUser) {
                                ProgressModalDialog.dismiss(manager);
                                // The new user is stored before the database is cleared and home
                                // is started, so HomeActivity reads the new account.
                                LanravoUserPreferences.instance(activity).updateUser(aUser);
                                // The matches stored belong to the previous user.
                                LanravoDBHelper.getInstance(activity).clearDBOnExists();
                                goHome(activity);
                            }

                            @Override
                            public void failure(LanravoError aError) {
                                // If the login worked but the user fetch failed, the modal closes,
                                // no user is stored, and the dialog stays open.
                                ProgressModalDialog.dismiss(manager);
                            }
                        });
                    }

                    @Override
                    public void failure(LanravoError aError) {
                        ProgressModalDialog.dismiss(manager);
                    }
                });
    }

    /**
     * The dialog is dismissed only while it is still added. Home is started only if the activity
     * is not already finishing, and that activity is then finished.
     */
    private void goHome(FragmentActivity aActivity) {
        if (isAdded()) {
            dismiss();
        }
        if (!aActivity.isFinishing()) {
            aActivity.startActivity(new Intent(aActivity, HomeActivity.class));
            aActivity.finish();
        }
    }
}
