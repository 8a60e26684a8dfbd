/*
 * Shows a welcome layout and, as soon as it is resumed, replaces itself in its container with a
 * new FTUEFragment kept on the back stack under "welcome".
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.R;
import com.lanravo.fragment.base.BaseLanravoFragment;

public class WelcomeFragment extends BaseLanravoFragment {
    public int mContainerId = -1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View result = inflater.inflate(R.layout.welcome_fragment, container, false);

        // Saved so onResume, which runs after this, knows which container to replace; the field
        // stays -1 until then.
        mContainerId = container.getId();
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getSupportFragmentManager().beginTransaction().replace(mContainerId, new FTUEFragment()).addToBackStack("welcome").commit();
    }
}
