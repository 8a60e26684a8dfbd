/*
 * Asks the user, in a cancelable alert, to create an account, and on the positive button opens the
 * email capture screen to save one. The alert is built in onCreateDialog from string resources;
 * the negative button has no listener, so pressing it only closes the alert.
 */
package com.lanravo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.lanravo.R;
import com.lanravo.fragment.CaptureEmailFragment;

public class AccountRequiredDialog extends DialogFragment
{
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
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.skz_contact_us_account_required)
                .setMessage(R.string.skz_contact_us_account_required_prompt).setNegativeButton(R.string.sign_in_forgot_cancel, null)
                .setPositiveButton(R.string.skz_contact_us_save_account, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        CaptureEmailFragment saveAccount = CaptureEmailFragment.newInstance(CaptureEmailFragment.UserType.ACCOUNT);
                        // Passes on this dialog's own target fragment, so whichever fragment asked
                        // for the account prompt becomes the capture screen's target as well.
                        saveAccount.setTargetFragment(getTargetFragment(), 0);
                        saveAccount.show(getFragmentManager(), "account");
                    }
                }).create();
    }

}
