package com.lanravo.fragment.base;

import android.app.Activity;

/**
 * Base of the screens shown in the home activity; each names its title, which the activity shows
 * in its toolbar while the screen is on top.
 */
public abstract class BaseHomeFragment extends BaseLanravoFragment {

    public BaseHomeFragment() {
    }

    public abstract String getTitle();

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (activity != null && getTitle() != null) {
            activity.setTitle(getTitle());
        }
    }
}
