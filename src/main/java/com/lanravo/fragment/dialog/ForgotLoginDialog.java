/*
 * Collects a username or email for a password reset, sends it through the OAuth reset endpoint,
 * and tells the host activity when the request succeeded. onAttach keeps the activity as listener
 * only if it implements ResetPasswordListener; onCreateDialog builds the alert and, once it is
 * shown, puts a click handler on the positive button that checks the input before sending. The
 * request callback then notifies the listener and dismisses the fragment.
 */
package com.lanravo.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.util.ViewUtils;

import retrofit.Callback;
import retrofit.LanravoError;
import retrofit.client.Response;

/**
 * Shows a dialog when a user wants to reset his/her password.  The main UI of
 * the dialog is a text box to get the user account name details.
 *
 */
public class ForgotLoginDialog extends DialogFragment
{

    public static final String FORGOT_LOGIN_DIALOG_KEY = "forgot_login_dialog";

    private ResetPasswordListener mListener;

    /**
     * Set inside the positive click handler just before sendResetPasswordRequest runs, which reads
     * its text; it stays null until the first press of the positive button.
     */
    private EditText usernameInput;

    public ForgotLoginDialog()
    {
    }

    public static ForgotLoginDialog newInstance()
    {
        return new ForgotLoginDialog();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (activity instanceof ResetPasswordListener) {
            mListener = (ResetPasswordListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setCancelable(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        LayoutInflater inflater = getActivity().getLayoutInflater();

        /* sets the custom view, title, and buttons for the dialog.
         * The positive button listener is set to null here and replaced once
         * the dialog is shown, so that a positive button press does not dismiss
         * the dialog on its own. After checking for validity the dialog is
         * dismissed manually.
         */
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setView(inflater.inflate(R.layout.forgot_login_dialog, null))
                .setTitle(R.string.sign_in_forgot_title).setNegativeButton(R.string.sign_in_forgot_cancel, null)
                .setPositiveButton(R.string.sign_in_forgot_submit, null).create();

        // The positive button can only be fetched after the dialog is shown, so its handler is
        // attached here rather than through the builder, which would close the dialog on every
        // press.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        usernameInput = (EditText) alertDialog.findViewById(R.id.username);
                        String userName = usernameInput.getText().toString();

                        // Only emptiness after trimming is checked: "   " trims to length 0 and
                        // shows a toast while the dialog stays open, but " bob " passes and is
                        // sent with its spaces kept.
                        if (userName.trim().length() > 0) {
                            sendResetPasswordRequest();
                            // Closes the alert right away without waiting for the reply; the
                            // callback below dismisses the fragment again when the request
                            // succeeds.
                            alertDialog.dismiss();
                        } else {
                            ViewUtils.placeholderToast(getActivity(), getString(R.string.skz_username_email_length_exceed_limit));
                        }
                    };
                });
            }
        });

        return alertDialog;
    }

    private void sendResetPasswordRequest()
    {
        UserApi.ResetData data = new UserApi.ResetData();
        data.email_or_username = usernameInput.getText().toString();
        ApiClient.getInstance(getActivity()).oauth().resetPassword(data, getResetRequestCallback());
    }

    private Callback<Response> getResetRequestCallback()
    {
        // Built with the activity present at request time; only success reaches the listener, and
        // failure runs no code here.
        return new LanravoCallback<Response>(getActivity())
        {
            @Override
            public void success(Response response)
            {
                if (mListener != null) {
                    mListener.resetPasswordRequestSent();
                }
                dismiss();
            }

            @Override
            public void failure(LanravoError error)
            {
            }
        };
    }

    /**
     * Implemented by the host activity to learn that a reset request was accepted.
     */
    public interface ResetPasswordListener
    {
        void resetPasswordRequestSent();
    }
}
