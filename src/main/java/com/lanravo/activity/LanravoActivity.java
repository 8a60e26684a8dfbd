package com.lanravo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;

import com.lanravo.R;
import com.lanravo.fragment.DebugMenuFragment;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.util.KeySequence;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.ViewUtils;

/**
 * Base activity for Lanravo screens.
 */
public abstract class LanravoActivity extends ActionBarActivity {

	protected LanravoUserPreferences mPrefs;
	/**
	 * Holds the last 8 key-ups, the same length as the volume sequence checked in onKeyUp.
	 */
	private KeySequence lastKeySequence = new KeySequence(8);
	@Override
	public void onCreate(Bundle aState) {
		super.onCreate(aState);
		
		setContentView(R.layout.lanravo_activity);
		mPrefs = LanravoUserPreferences.instance(this);
		// Orientation is applied on every create, including recreation.
		LanravoPreferences.instance(this).applyOrientation(this);
		
	}
	
	/**
	 * Subclasses decide how fragments are shown. PassthroughActivity makes this a no-op.
	 */
	public abstract void navigateTo(Fragment aFragment);
	
	/**
	 * Shared convenience method to simplify our various access to our various user-oriented preferences.
	 */
	public LanravoUserPreferences prefs() {
		return mPrefs;
	}
	
	/**
	 * Automatically cast down results from a view (via {@link ViewUtils}) because it's just a huge pain to include that in your code EVERYWHERE, you know?
	 * @param aRes The ID for the view to search for.
	 * @return A <T> view.
	 */
	public <T extends View> T byId(int aRes) {
		// The caller's variable type picks T. No type check happens in this method.
		return ViewUtils.byId(this, aRes);
	}
	
	public <T extends View> T byId(View aView, int aRes) {
		return ViewUtils.byId(aView, aRes);
	}
	
	public void placeholderToast(String aToast) {
		ViewUtils.placeholderToast(this, aToast);
	}
	
	public void showProgressModal() {
		ProgressModalDialog.show(getSupportFragmentManager());
	}
	
	public void hideProgressModal() {
		ProgressModalDialog.dismiss(getSupportFragmentManager());
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Every key-up is recorded, and the event is always passed to super, even when the debug
		// menu opens.
		lastKeySequence.addKeyPress(keyCode);
		// Volume key sequence opens the debug menu.
		if (lastKeySequence.equals(new Integer[]{
				KeyEvent.KEYCODE_VOLUME_UP,
				KeyEvent.KEYCODE_VOLUME_UP,
				KeyEvent.KEYCODE_VOLUME_DOWN,
				KeyEvent.KEYCODE_VOLUME_DOWN,
				KeyEvent.KEYCODE_VOLUME_UP,
				KeyEvent.KEYCODE_VOLUME_DOWN,
				KeyEvent.KEYCODE_VOLUME_UP,
				KeyEvent.KEYCODE_VOLUME_DOWN})) {
			Fragment fragment = new DebugMenuFragment();
			// The debug menu replaces the current contents and goes on the back stack, so Back
			// leaves it.
			getSupportFragmentManager().beginTransaction().replace(R.id.contents_container, fragment, "item").addToBackStack("item").commit();
		}
		return super.onKeyUp(keyCode, event);
	}
}
