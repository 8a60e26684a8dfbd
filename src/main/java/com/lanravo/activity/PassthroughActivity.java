package com.lanravo.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.lanravo.advertisement.interstitial.AdProviderMoPub;
import com.lanravo.util.Timber;

/**
 * Every activity launched from here receives this activity's extras. It is started for a result so
 * that result can be handed back up. navigateTo is a no-op.
 */
public abstract class PassthroughActivity extends LanravoActivity {

	@Override
	public void startActivity(Intent intent) {	
		// Put all of my extras onto the incoming intent.
		intent.putExtras(getIntent());
		
		// Start it for a result so the result can be passed back up.
		startActivityForResult(intent, 2455);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2455 marks activities launched through startActivity above. The result is forwarded, and
		// this activity finishes unless ads are ready to display.
		if(requestCode == 2455) {
			Timber.d("START_LANRAVO_CODE result: %s", resultCode);
			setResult(resultCode, data);

			if(!AdProviderMoPub.readyToDisplayAds) {
				AdProviderMoPub.readyToDisplayAds = false;
				finish();
			}
		}
	}

	@Override
	public void navigateTo(Fragment aFragment) {
		Timber.d("navigateTo(%s) -> NULL OP", aFragment.getClass().getSimpleName());
	}
}
