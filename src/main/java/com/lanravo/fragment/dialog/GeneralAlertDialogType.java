/*
 * Fixed configurations for a general alert: each constant pairs a message string resource with
 * whether a cancel button and an ok button are shown. JOIN_MATCH_ERROR reuses the password
 * verification message, with only a cancel button.
 */
package com.lanravo.fragment.dialog;

import com.lanravo.R;

/**
 * Custom alert dialog configurations.
 */
public enum GeneralAlertDialogType
{
    /**
     * Constructor arguments are, in order, the message resource, showCancel and showOk.
     */
    HTTP_CONNECTION_ERROR(R.string.skz_friendly_error_msg, true, false),

    TIMEOUT_ON_SUBMIT_SCORE(R.string.skz_timeout_on_submit_score, false, false),

    TIMEOUT_ON_JOIN_MATCH(R.string.skz_timeout_on_join_match, true, false),

    TIMEOUT_ON_DEPOSIT(R.string.skz_timeout_on_deposit, false, false),

    PASSWORD_VERIFICATION_ERROR(R.string.skz_password_verification_error, true, true),

    EMAIL_VALIDATION_ERROR(R.string.skz_email_validation_error, false, true),

    JOIN_MATCH_ERROR(R.string.skz_password_verification_error, true, false);

    private boolean showCancel;
    private boolean showOk;

    private int errorMessage;

    GeneralAlertDialogType(int errorMessage, boolean showCancel, boolean showOk){
        this.errorMessage = errorMessage;
        this.showCancel = showCancel;
        this.showOk = showOk;
    }

    public int getErrorMessage()
    {
        return errorMessage;
    }

    /**
     * Enum constants are single shared instances, so any setter here changes that configuration
     * for every later user of the constant in the process, not just for one alert.
     */
    public void setErrorMessage(int errorMessage)
    {
        this.errorMessage = errorMessage;
    }


    public boolean isShowCancel()
    {
        return showCancel;
    }

    public void setShowCancel(boolean showCancel)
    {
        this.showCancel = showCancel;
    }

    public boolean isShowOk()
    {
        return showOk;
    }

    public void setShowOk(boolean showOk)
    {
        this.showOk = showOk;
    }

}
