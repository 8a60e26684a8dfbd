package com.lanravo.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.lanravo.fragment.AppDisabledFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.SwitchAccounts;
import com.lanravo.util.LanravoUserPreferences;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;

/**
 * Wraps a Retrofit callback. Success drops the Response, and failure shows at most one dialog,
 * then always calls failure(LanravoError).
 */
public abstract class LanravoCallback<T> implements Callback<T> {

    private final int LANRAVO_APP_BLOCK_HTTP_ERROR = 403;

    private final Context applicationContext;
    private final FragmentManager fragmentManager;

    private final boolean showDefaultErrorDialog;

    /**
     * If a conversion error occurs or there is no access grant, whether the dialog allowing
     * the user to switch accounts should be displayed instead of an error.
     */
    private final boolean allowSignOn;

    public LanravoCallback(Context applicationContext, FragmentManager fragmentManager, boolean showDefaultErrorDialog, boolean allowSignOn) {
        this.applicationContext = applicationContext;
        this.fragmentManager = fragmentManager;
        this.showDefaultErrorDialog = showDefaultErrorDialog;
        this.allowSignOn = allowSignOn;
    }

    /**
     * A null activity leaves no context or fragment manager, so no UI is shown but failure is
     * still delivered.
     */
    public LanravoCallback(FragmentActivity aActivity, boolean showDefaultErrorDialog, boolean allowSignOn) {
        if (aActivity != null) {
            applicationContext = aActivity.getApplicationContext();
            fragmentManager = aActivity.getSupportFragmentManager();
        } else {
            applicationContext = null;
            fragmentManager = null;
        }

        this.showDefaultErrorDialog = showDefaultErrorDialog;
        this.allowSignOn = allowSignOn;
    }

    public LanravoCallback(FragmentActivity aActivity) {
        // Defaults to showing the error dialog and allowing sign-on.
        this(aActivity, true);
    }

    public LanravoCallback(FragmentActivity aActivity, boolean showDefaultErrorDialog) {
        this(aActivity, showDefaultErrorDialog, true);
    }

    @Override
    public void success(T t, Response response) {
        success(t);
    }

    @Override
    public void failure(RetrofitError error) {
        com.lanravo.model.Error lanravoError = GeneralAlertDialog.errorFromRetrofitError(error);
        Response response = error.getResponse();

        // UI is shown only while the fragment manager exists and is not destroyed.
        if (fragmentManager != null && !fragmentManager.isDestroyed()) {
            LanravoUserPreferences preferences = LanravoUserPreferences.instance(applicationContext);

            try {
                // Checks run in order: a 403 with PERMISSION_DENIED wins over the sign-on dialog,
                // which wins over the generic error dialog.
                if (response != null && lanravoError != null && response.getStatus() == LANRAVO_APP_BLOCK_HTTP_ERROR && "PERMISSION_DENIED".equals(lanravoError.name)) {
                    AppDisabledFragment appDisabledFragment = new AppDisabledFragment();
                    fragmentManager.beginTransaction().add(appDisabledFragment, "appDisabledFragment").commit();
                } else if (allowSignOn && (RetrofitError.Kind.CONVERSION.equals(error.getKind()) || preferences.getGrant() == null)) { // if the kind is a conversion error, or we don't have a valid access grant
                    SwitchAccounts dialog = new SwitchAccounts();
                    // Cancelling the account switch exits.
                    dialog.setExitOnCancel(true);
                    fragmentManager.beginTransaction().add(dialog, "dialog").commit();
                } else if (showDefaultErrorDialog) {
                    GeneralAlertDialog loginErrorDialog = GeneralAlertDialog.newInstance(error);
                    loginErrorDialog.show(fragmentManager);
                }
            } catch (IllegalStateException e) {
                // The activity's state is already saved (it went to the background), so no
                // transaction can be committed; the failure below is still delivered.
            }
        }

        // Runs whether or not a dialog was shown.
        failure(new LanravoError(error));
    }

    public abstract void success(T t);

    public abstract void failure(LanravoError error);
}
