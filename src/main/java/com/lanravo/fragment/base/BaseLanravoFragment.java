package com.lanravo.fragment.base;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.lanravo.activity.LanravoActivity;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.util.ViewUtils;

/**
 * Base fragment used for navigation between pages. Navigation requests are passed on to the hosting
 * {@link LanravoActivity}, and shortcuts are provided for showing dialogs, progress modals and looking up views.
 */
public abstract class BaseLanravoFragment extends Fragment
{
    /**
     * Shortcut method to wrap up repetitive code in fragment navigation.
     *
     * @param aFragment fragment to switch to
     */
    public void navigateTo(Fragment aFragment) {
        // Navigation is dropped without effect when detached or when the host activity is not a
        // LanravoActivity.
        if (!isDetached() && getActivity() instanceof LanravoActivity) {
            ((LanravoActivity)getActivity()).navigateTo(aFragment);
        }
    }

    /**
     * Shortcut method to wrap up repetitive code in showing dialogs.
     *
     * @param aFragment dialog to show
     */
    public void showDialog(DialogFragment aFragment)
    {
        FragmentActivity activity = getActivity();
        // getActivity() is null when not attached, leaving no fragment manager to show the dialog
        // with.
        if (activity != null && !isDetached()) {
            // Every dialog shown this way shares the "dialog" tag.
            aFragment.show(activity.getSupportFragmentManager(), "dialog");
        }
    }

    public <T extends View> T byId(View view, int res){
        return ViewUtils.byId(view,res);
    }

    public <T extends View> T byIdWithClick(View view, int res, View.OnClickListener listener){
        return ViewUtils.byIdWithClick(view,res,listener);
    }

    public void placeholderToast(String aToast) {
        ViewUtils.placeholderToast(getActivity(),aToast);
    }

    /**
     * Shows a full screen modal with an indeterminate progress spinner
     */
    public void showProgressModal() {
        ProgressModalDialog.show(getFragmentManager());
    }

    /**
     * Removes the full screen modal with an indeterminate progress spinner
     */
    public void hideProgressModal() {
        FragmentManager fm = getFragmentManager();
        // Dismissal is skipped when there is no manager or it is already destroyed, since no
        // transaction can be committed then.
        if (fm != null && !fm.isDestroyed()) {
            ProgressModalDialog.dismiss(fm);
        }
    }

    /**
     * The toolbar title while this screen is on top; null keeps the current one.
     */
    public String getTitle() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (activity != null && getTitle() != null) {
            activity.setTitle(getTitle());
        }
    }
}
