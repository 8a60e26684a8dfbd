package com.lanravo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.R;

/**
 * The navigation drawer's menu. A tap on an item closes the drawer and reports the item's id to the
 * host activity.
 */
public class MenuDrawerFragment extends Fragment implements View.OnClickListener {

    private static final int[] ITEMS = {R.id.menu_home, R.id.menu_profile, R.id.menu_account, R.id.menu_help,
            R.id.menu_ticketz, R.id.menu_trophies, R.id.menu_friends, R.id.menu_exit};

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;

    /**
     * Implemented by the host activity to act on a chosen menu item.
     */
    public interface NavigationDrawerCallbacks {
        void onNavItemSelected(int itemId);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof NavigationDrawerCallbacks) {
            mCallbacks = (NavigationDrawerCallbacks) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedState) {
        View view = aInflater.inflate(R.layout.fragment_menu_drawer, aContainer, false);
        for (int id : ITEMS) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    /**
     * Gives the drawer this fragment lives in.
     *
     * @param fragmentId id of this fragment's view in the activity
     * @param drawerLayout the drawer that holds it
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    @Override
    public void onClick(View aView) {
        if (mDrawerLayout != null && mFragmentContainerView != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavItemSelected(aView.getId());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }
}
