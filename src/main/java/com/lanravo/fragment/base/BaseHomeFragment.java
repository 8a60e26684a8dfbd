package com.lanravo.fragment.base;

/**
 * Base of the screens shown in the home activity; each names its title, which the activity shows
 * in its toolbar while the screen is on top.
 */
public abstract class BaseHomeFragment extends BaseLanravoFragment {

    public BaseHomeFragment() {
    }

    @Override
    public abstract String getTitle();
}
