/*
 * Dialog that lets the user confirm or change their email address, sends a verification mail and
 * then polls the user record until the address is verified. The send button is enabled only for
 * input matching the platform email pattern. Pressing it either resends verification for the
 * stored address or saves a new address through a user update. Either success switches the dialog
 * to its sent state and starts polling, which continues every ten seconds while the dialog is
 * resumed. On verification, the target fragment is notified if it implements VerifyEmailListener,
 * and the dialog closes.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialogType;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.User;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;
import com.lanravo.util.ViewUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;

public class VerifyEmailDialog extends OverlayDialogFragment {

    /**
     * Delay between user fetches while waiting for verification.
     */
    private static final long TEN_SECONDS = 10000L;

    /**
     * Implemented by the target fragment to learn that verification finished; the dialog dismisses
     * itself right after the call.
     */
    public interface VerifyEmailListener {
        void onEmailVerified();
    }

    private VerifyEmailListener mListener;

    private LanravoUserPreferences mPrefs;
    private UserApi mUserApi;
    private User mUser;
    private EditText mEmailInput;
    private Button mSendButton;
    private Button mOkayButton;
    /**
     * Set once a mail was sent or the address saved; from then on onResume restarts polling.
     */
    private boolean mEmailSent;

    /**
     * Registered before the setText in onCreateView, so it also runs for the stored address, and a
     * valid one starts with send enabled.
     */
    private TextWatcher mEmailWatcher = new ViewUtils.TextChangedListener() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mSendButton.setEnabled(
                    Patterns.EMAIL_ADDRESS.matcher(mEmailInput.getText()).matches()
            );
        }
    };

    private View.OnClickListener mSendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Pending polls are cancelled, and a new chain starts only if this request succeeds.
            ViewUtils.hideKeyboard(mEmailInput);
            if (mEmailPoll != null) {
                mSendButton.removeCallbacks(mEmailPoll);
            }
            ProgressModalDialog.show(getFragmentManager());
            // TextUtils.equals compares characters, so the typed Editable can match the stored
            // String. An unchanged, non-empty stored address only gets a new verification mail;
            // anything else is saved first.
            if (mUser.getEmail() != null && mUser.getEmail().length() > 0 &&
                    TextUtils.equals(mEmailInput.getText(), mUser.getEmail())) {
                sendEmailVerification();
            } else {
                UserApi.UserPatch emailUpdate = new UserApi.UserPatch();
                emailUpdate.email = mEmailInput.getText().toString();
                // A successful update goes straight to the sent state without calling
                // sendEmailVerification.
                mUserApi.updateUser(mUser.getId(), emailUpdate, new Callback<User>() {
                    @Override
                    public void success(User user, Response response) {
                        ProgressModalDialog.dismiss(getFragmentManager());
                        switchToEmailSent();
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        ProgressModalDialog.dismiss(getFragmentManager());
                        try {
                            com.lanravo.model.Error lanravoError =
                                    GeneralAlertDialog.errorFromRetrofitError(retrofitError);
                            GeneralAlertDialog dialog;
                            // Errors on the email parameter get the validation-error alert; any
                            // other error shows its message.
                            if (isEmailError(lanravoError)) {
                                dialog = GeneralAlertDialog.newInstance(
                                        retrofitError, GeneralAlertDialogType.EMAIL_VALIDATION_ERROR);
                            } else {
                                dialog = GeneralAlertDialog.newInstance(lanravoError.message);
                            }
                            if (dialog != null) {
                                // The button flags are set through static setters before show, so
                                // the alert shows only an OK button.
                                GeneralAlertDialog.setShowCancelButton(false);
                                GeneralAlertDialog.setShowOkButton(true);
                                dialog.show(getActivity().getSupportFragmentManager());
                            }
                        } catch (Exception e) {
                            Timber.e("Verifying email failed");
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    };

    private Callback<User> mUserCallback = new Callback<User>() {
        @Override
        public void success(User user, Response response) {
            mPrefs.updateUser(user);
            // Read back from preferences, so later sends compare against the stored copy.
            mUser = mPrefs.getUser();
            if (mUser.isEmailVerified()) {
                if (mListener != null) {
                    mListener.onEmailVerified();
                }
                dismiss();
            } else if (isResumed()) {
                // Not verified yet, so poll again later. The failure path reschedules too, so
                // polling continues until verified or paused; onResume starts it again.
                mSendButton.postDelayed(mEmailPoll, TEN_SECONDS);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            if (isResumed()) {
                mSendButton.postDelayed(mEmailPoll, TEN_SECONDS);
            }
        }
    };

    /**
     * One fetch per run. Rescheduling is done only by mUserCallback, and posts go through
     * mSendButton so removeCallbacks on it cancels them: each run drops the others, so a fetch
     * that was in flight when a new chain started leaves a single chain.
     */
    private Runnable mEmailPoll = new Runnable() {
        @Override public void run() {
            mSendButton.removeCallbacks(this);
            mUserApi.getUser(mUserCallback);
        }
    };

    /**
     * The target fragment is read here, so it must be set before the dialog is created for
     * onEmailVerified to reach it.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrefs = LanravoUserPreferences.instance(getActivity());
        mUser = mPrefs.getUser();
        mUserApi = ApiClient.getInstance(getActivity()).user();
        if (getTargetFragment() instanceof VerifyEmailListener) {
            mListener = ((VerifyEmailListener) getTargetFragment());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setFullscreen(true);
        View view = inflater.inflate(R.layout.skz_fragment_verify_email, container, false);
        mEmailInput = byId(view, R.id.skz_verify_email_input);
        mEmailInput.addTextChangedListener(mEmailWatcher);
        mSendButton = byIdWithClick(view, R.id.skz_verify_email_send, mSendListener);
        mOkayButton = byIdWithClick(view, R.id.skz_verify_email_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // With no stored email the input stays empty and send is disabled until a valid address is
        // typed.
        if (mUser.getEmail() != null) {
            mEmailInput.setText(mUser.getEmail());
        } else {
            mSendButton.setEnabled(false);
        }
        return view;
    }

    private boolean isEmailError(com.lanravo.model.Error e) {
        return "email".equals(e.param);
    }

    /**
     * Asks the server to send verification for the stored address. Failure only closes the
     * progress dialog and leaves the dialog in its unsent state.
     */
    private void sendEmailVerification() {
        mUserApi.sendEmailVerification(mUser.getId(), new UserApi.DummyRequest(), new LanravoCallback<Response>(getActivity()) {
            @Override
            public void success(Response response) {
                ProgressModalDialog.dismiss(getFragmentManager());
                switchToEmailSent();
            }

            @Override
            public void failure(LanravoError error) {
                ProgressModalDialog.dismiss(getFragmentManager());
            }
        });
    }

    /**
     * Enters the sent state and fetches the user at once, so the first check does not wait ten
     * seconds.
     */
    private void switchToEmailSent() {
        mEmailSent = true;
        mSendButton.setText(R.string.skz_verify_email_resend);
        mOkayButton.setVisibility(View.VISIBLE);
        mEmailPoll.run();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts with an immediate fetch after a pause. Before anything was sent there is
        // nothing to poll.
        if (mEmailSent) {
            mSendButton.removeCallbacks(mEmailPoll);
            mEmailPoll.run();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the scheduled poll. A fetch already in flight still updates the stored user, and
        // verification still closes the dialog, but otherwise its callback does not reschedule.
        mSendButton.removeCallbacks(mEmailPoll);
    }
}
