/*
 * Shows a blocking alert on a rooted device with only an OK button, and tapping OK finishes this
 * activity.
 */
package com.lanravo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;

import com.lanravo.R;
import com.lanravo.fragment.dialog.GeneralAlertDialog;

public class RootedDeviceDetected extends ActionBarActivity {

	@Override
	public void onCreate(Bundle aState) {
		super.onCreate(aState);
		GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_block_root_device_title, R.string.skz_block_root_device_message, R.string.ok);

		// Button visibility and the listener are set through static setters on GeneralAlertDialog,
		// after the instance is made and before it is shown.
		GeneralAlertDialog.setShowCancelButton(false);

		GeneralAlertDialog.setListener(new GeneralAlertDialog.NoticeDialogListener() {
			@Override
			public void onDialogPositiveClick(DialogFragment dialog) {
				RootedDeviceDetected.this.getSelf().finish();
			}

			@Override
			public void onDialogNegativeClick(DialogFragment dialog) {

			}
		});
		dialog.show(getSupportFragmentManager());
	}


	public Activity getSelf(){
		return this;
	}
}
