/*
 * Builds the profile from the stored user, then asks the server for the user's profile stats and
 * fills in trophies and matches when they arrive. The edit button opens PickAvatarFragment with
 * this fragment as its target. When onPickComplete is called, the back stack is popped to return
 * here.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.model.User;
import com.lanravo.model.UserProfile;
import com.lanravo.util.LanravoUserPreferences;
import com.squareup.picasso.Picasso;

import retrofit.LanravoError;

/**
 * The user's profile: avatar, username, trophies and matches, with a button to change the avatar
 * or username.
 */
public class ProfileFragment extends BaseHomeFragment implements PickAvatarFragment.PickAvatarListener {

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedState) {
        super.onCreateView(aInflater, aContainer, aSavedState);
        final View view = aInflater.inflate(R.layout.fragment_profile, aContainer, false);
        User user = LanravoUserPreferences.instance(getActivity()).getUser();
        ImageView avatar = byId(view, R.id.profile_avatar);
        // Picasso loads the avatar in the background and sets it on the view when it arrives.
        Picasso.with(getActivity()).load(user.getAvatarUrl()).into(avatar);
        TextView username = byId(view, R.id.profile_username);
        username.setText(user.getUsername());

        byIdWithClick(view, R.id.profile_edit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickAvatarFragment edit = PickAvatarFragment.newInstance(R.layout.fragment_pick_avatar,
                        R.drawable.bg_unlocked, false);
                // Setting this fragment as the target lets the picker reach it as the
                // PickAvatarListener.
                edit.setTargetFragment(ProfileFragment.this, 0);
                navigateTo(edit);
            }
        });

        // The request is sent on every onCreateView, so coming back to the profile fetches the
        // stats again.
        ApiClient.getInstance(getActivity()).user().getUserProfile(user.getId(),
                new LanravoCallback<UserProfile>(getActivity(), false) {
                    @Override
                    public void success(UserProfile aProfile) {
                        // The reply can arrive after the fragment has left its activity. getString
                        // would then throw, so nothing is filled in.
                        if (isAdded()) {
                            TextView trophies = byId(view, R.id.profile_trophies);
                            trophies.setText(getString(R.string.profile_trophies, aProfile.getTrophiesEarned(),
                                    aProfile.getTrophiesTotal()));
                            TextView matches = byId(view, R.id.profile_matches);
                            matches.setText(getString(R.string.profile_matches, aProfile.getMatchesPlayed(),
                                    aProfile.getMatchesWon()));
                        }
                    }

                    // On failure, the trophies and matches views keep the text from the layout.
                    @Override
                    public void failure(LanravoError aError) {
                    }
                });
        return view;
    }

    /**
     * The avatar or username was changed: back to the profile, which shows the stored user.
     */
    @Override
    public void onPickComplete(User aUser) {
        // Once the fragment is detached there is no manager, and nothing is popped.
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.menu_profile);
    }
}
