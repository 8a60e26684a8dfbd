/*
 * Shows a first-run intro screen with the app's own icon and label and two ways forward. Sign-in
 * opens SignInFragment as a dialog. Start creates a user and logs in through ApiClient, then
 * clears the database and opens PickAvatarFragment with this fragment as its target. A network
 * failure offers a retry through an alert dialog. When a grant and user are already stored on
 * first launch, the avatar picker opens at once, and a finished pick leads to HomeActivity.
 */
package com.lanravo.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialogType;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.User;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.ViewUtils;

import retrofit.RetrofitError;
import retrofit.LanravoError;

public class FTUEFragment extends Fragment implements PickAvatarFragment.PickAvatarListener {

    Button mSignIn, mStart;
    /**
     * Set in onCreate so that the stored-state check in onCreateView can read it.
     */
    private LanravoUserPreferences mPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPref = LanravoUserPreferences.instance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View result = inflater.inflate(R.layout.skz_fragment_ftue_intro, container,false);

        mSignIn  =  (Button) ViewUtils.byId(result, R.id.skz_ftue_sign_in_btn);
        mStart   = (Button) ViewUtils.byId(result, R.id.skz_ftue_next);

        // Icon and label come from the package manager, so the screen shows whichever app embeds
        // this code.
        Drawable appIcon = getActivity().getPackageManager().getApplicationIcon(getActivity().getApplicationInfo());
        String appName = getActivity().getPackageManager().getApplicationLabel(getActivity().getApplicationInfo()).toString();

        ImageView ftueGameLogo =  (ImageView) ViewUtils.byId(result, R.id.ftue_game_logo);
        TextView ftueGameName = (TextView) ViewUtils.byId(result, R.id.ftue_game_name);
        ftueGameLogo.setImageDrawable(appIcon);
        ftueGameName.setText(appName);

        // The activity and manager are captured as finals for the click listeners and the network
        // callbacks below.
        final FragmentActivity activity = getActivity();
        final FragmentManager  manager = getFragmentManager();

        mSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SignInFragment frag = new SignInFragment();
                frag.show(manager,"sign in");
            }
        });

        mStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both callback branches dismiss this modal through the same manager.
                ProgressModalDialog.show(manager);
                ApiClient client = ApiClient.getInstance(activity);
                client.createUserAndLogIn(getCompletionCallback(activity, manager), activity);
            }
        });

        // Runs the same database clear and avatar picker as a successful start, skipping the user
        // creation.
        if(mPref.getGrant() != null && mPref.getUser() != null && mPref.isFirstLaunch()) {
            LanravoDBHelper lanravoDBHelper = LanravoDBHelper.getInstance(activity);
            lanravoDBHelper.clearDBOnExists();
            PickAvatarFragment frag = PickAvatarFragment.newInstance(R.layout.fragment_pick_avatar, R.drawable.bg_unlocked,true);
            frag.setStartGameOnFinish(true);
            // This fragment implements PickAvatarListener and is set as the picker's target, with
            // request code 0.
            frag.setTargetFragment(FTUEFragment.this,0);
            frag.show(manager,"pick avatar");


        }
        return result;
    }

    private LanravoCallback getCompletionCallback(final FragmentActivity activity, final FragmentManager manager){

        return  new LanravoCallback(activity) {
            @Override
            public void success(Object o) {
                ProgressModalDialog.dismiss(manager);
                // Guards against showing the picker into an activity that is null or already
                // finishing.
                if(activity != null && !activity.isFinishing()) {
                    LanravoDBHelper lanravoDBHelper = LanravoDBHelper.getInstance(activity);
                    lanravoDBHelper.clearDBOnExists();
                    PickAvatarFragment frag = PickAvatarFragment.newInstance(R.layout.fragment_pick_avatar, R.drawable.bg_unlocked, true);
                    frag.setStartGameOnFinish(true);
                    frag.setTargetFragment(FTUEFragment.this, 0);
                    frag.show(manager, "pick avatar");
                }
            }

            @Override
            public void failure(LanravoError error) {
                error.printStackTrace();
                ProgressModalDialog.dismiss(manager);
                // Only RetrofitError failures of kind NETWORK get the retry dialog; any other
                // failure is printed and the modal is dismissed.
                if (error instanceof RetrofitError && error.getKind() == RetrofitError.Kind.NETWORK) {
                    GeneralAlertDialog.NoticeDialogListener listener;
                    listener = new GeneralAlertDialog.NoticeDialogListener() {
                        @Override
                        public void onDialogPositiveClick(DialogFragment dialog) {
                            // A retry builds a fresh callback with the same activity and manager,
                            // so a failed retry can offer the dialog again.
                            ApiClient.getInstance(activity).createUserAndLogIn(getCompletionCallback(activity, manager), activity );
                        }

                        @Override
                        public void onDialogNegativeClick(DialogFragment dialog) {}
                    };

                    GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(null,
                            GeneralAlertDialogType.HTTP_CONNECTION_ERROR, listener);
                    GeneralAlertDialog.setShowCancelButton(false);
                    dialog.show( activity.getSupportFragmentManager());
                }
            }
        };
    }

    @Override
    public void onPickComplete(User user) {
        // Inside HomeActivity it navigates home in place; otherwise it starts HomeActivity and
        // finishes the current activity.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).navigateHome();
        } else {
            startActivity(new Intent(getActivity(), HomeActivity.class));
            getActivity().finish();
        }
    }
}
