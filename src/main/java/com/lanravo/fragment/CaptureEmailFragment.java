/*
 * Edits the account email in a dialog. The field is prefilled from the stored user. Save sends a
 * UserPatch holding the trimmed email through updateUser while a progress dialog is up. On
 * success, the returned user replaces the stored one, the dialog closes, and a target fragment
 * implementing CaptureEmailListener is told. On failure only the progress dialog goes away, so the
 * dialog stays open for another try.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.User;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.ViewUtils;

import retrofit.LanravoError;

/**
 * Dialog that saves an email on the user's account, then tells the target fragment.
 */
public class CaptureEmailFragment extends DialogFragment {

    /**
     * Key of the UserType argument; it is stored as a Serializable and read back in onCreateView.
     */
    private static final String ARG_USER_TYPE = ".userType";

    private EditText mEmail;

    /**
     * What the email is captured for; each gives the dialog its title.
     */
    public enum UserType {
        ACCOUNT(R.string.capture_email_account_title);

        /**
         * String resource id used as the dialog title.
         */
        private final int mTitle;

        UserType(@StringRes int aTitle) {
            mTitle = aTitle;
        }
    }

    public interface CaptureEmailListener {
        void onAccountSaved();
    }

    public static CaptureEmailFragment newInstance(UserType aType) {
        CaptureEmailFragment frag = new CaptureEmailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER_TYPE, aType);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedState) {
        View result = aInflater.inflate(R.layout.fragment_capture_email, aContainer, false);
        if (getDialog() != null) {
            // Assumes the arguments were set by newInstance. If the fragment was built otherwise,
            // getArguments is null and this line throws.
            getDialog().setTitle(((UserType) getArguments().getSerializable(ARG_USER_TYPE)).mTitle);
        }

        mEmail = ViewUtils.byId(result, R.id.capture_email_input);
        // With no stored user or no email, the field starts empty.
        User user = LanravoUserPreferences.instance(getActivity()).getUser();
        if (user != null && user.getEmail() != null) {
            mEmail.setText(user.getEmail());
        }

        ViewUtils.byIdWithClick(result, R.id.capture_email_save, new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                saveEmail();
            }
        });
        return result;
    }

    private void saveEmail() {
        // Captured as finals so the callback can still reach them after the fragment is detached.
        final FragmentActivity activity = getActivity();
        final FragmentManager manager = activity.getSupportFragmentManager();
        final LanravoUserPreferences prefs = LanravoUserPreferences.instance(activity);

        UserApi.UserPatch patch = new UserApi.UserPatch();
        // Only email is set on the patch; surrounding spaces are dropped before sending.
        patch.email = mEmail.getText().toString().trim();

        ProgressModalDialog.show(manager);
        // A refused email (taken or malformed) shows the server's error in the default dialog.
        ApiClient.getInstance(activity).user().updateUser(prefs.getUser().getId(), patch,
                new LanravoCallback<User>(activity) {
                    @Override
                    public void success(User aUser) {
                        ProgressModalDialog.dismiss(manager);
                        prefs.updateUser(aUser);
                        // The response can arrive after the dialog was closed or its activity was
                        // destroyed. Calling dismiss on a fragment that is no longer added would
                        // fail, so it is skipped then.
                        if (isAdded()) {
                            dismiss();
                        }
                        // The target is still told even when this dialog was no longer attached.
                        if (getTargetFragment() instanceof CaptureEmailListener) {
                            ((CaptureEmailListener) getTargetFragment()).onAccountSaved();
                        }
                    }

                    @Override
                    public void failure(LanravoError aError) {
                        ProgressModalDialog.dismiss(manager);
                    }
                });
    }
}
