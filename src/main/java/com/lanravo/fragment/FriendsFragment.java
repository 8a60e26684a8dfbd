/*
 * Shows the friend-invite reward and lets the user share an invitation message through the system
 * share chooser. Once the activity exists, it reads the stored user, shows a progress modal and
 * asks the user API for that user's FriendInvitation. On success the callback fills in the reward
 * amount and texts and caches the invitation in preferences. On failure the cached invitation is
 * restored instead, so the share button can still work. The button does nothing until an
 * invitation is held.
 */
package com.lanravo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.model.FriendInvitation;
import com.lanravo.model.User;
import com.lanravo.util.AutoResizeTextView;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.widget.FontButton;

import java.text.DecimalFormat;

import retrofit.LanravoError;

public class FriendsFragment extends BaseHomeFragment implements View.OnClickListener {

    /**
     * Argument key under which newInstance stores the hasSeenInvite flag.
     */
    private static final String ARG_SEEN = ".seenInvite";
    private TextView rewardValue;
    private FontButton inviteButton;
    private FriendInvitation friendInvitation;
    private UserApi userApi;
    private User user;
    private View rootView;
    private LanravoPreferences prefs;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment {@link FriendsFragment}
     */
    public static FriendsFragment newInstance(boolean hasSeenInvite) {
        FriendsFragment frag = new FriendsFragment();
        frag.setArguments(new Bundle());
        frag.getArguments().putBoolean(ARG_SEEN, hasSeenInvite);
        return frag;
    }


    public FriendsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_friends_invitation, container, false);
        inviteButton = (FontButton)rootView.findViewById(R.id.inviteButton);
        rewardValue = (TextView)rootView.findViewById(R.id.rewardValue);
        // The fragment itself handles the invite button's click in onClick.
        inviteButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // prefs is set before the request starts, so both callback branches can use it to save or
        // restore the invitation.
        prefs = LanravoPreferences.instance(getActivity());
        ApiClient apiClient = ApiClient.getInstance(getActivity());
        // The user id for the request comes from the user stored in preferences.
        user = LanravoUserPreferences.instance(getActivity().getBaseContext()).getUser();
        userApi = apiClient.user();
        // The modal is hidden in both callback branches and again in onDetach, so leaving the
        // screen mid-request does not leave it showing.
        showProgressModal();
        userApi.getFriendInvitation(user.getId(), getFriendInviteCallback());
    }

    @Override public void onDetach()
    {
        super.onDetach();
        hideProgressModal();
    }

    private LanravoCallback<FriendInvitation> getFriendInviteCallback() {
        return new LanravoCallback<FriendInvitation>(getActivity()){
            @Override
            public void success(FriendInvitation friendInvite) {

                hideProgressModal();
                friendInvitation = friendInvite;
                // get sender amount and dislpay
                DecimalFormat decimalFormat = new DecimalFormat("$##.00");
                String amount = decimalFormat.format(friendInvite.getSenderAmount());

                rewardValue.setText(amount);

                // Both extra texts are looked up by id and null-checked, so the callback still
                // completes on a layout that lacks them.
                AutoResizeTextView textView = byId(rootView, R.id.in_bonus_cash);
                if (textView != null) {
                    textView.setText(getString(R.string.skz_friend_invitation_in_bonus_cash));
                }

                AutoResizeTextView description = byId(rootView, R.id.description);
                if (description != null) {
                    // A minimum size of 8 lets the auto-resizing view shrink the longer
                    // description further to fit.
                    description.setMinTextSize(8.0F);
                    description.setText(getString(R.string.skz_friend_invitation_for_each_friend));
                }

                // Save this invitation to the preferences. so that in case the user cannot get one, at least we have something to show.
                if (prefs != null) {
                    prefs.saveFriendInvitation(friendInvite);
                }
            }

            @Override
            public void failure(LanravoError error) {
                hideProgressModal();
                // look to see if we have a friend invitation in the cache, if so, then show that
                if (prefs != null) {
                    // The reward text is not changed on failure. Only the invitation used by the
                    // share button is restored, and it stays null if none was ever cached.
                    friendInvitation = prefs.getFriendInvitation();
                }
            }

        };
    }


    @Override
    public void onClick(View v) {
        if(friendInvitation !=null) {           // just in case the user cannot connect to our servers and we aren't able to get one
            Intent inviteFriend = new Intent(Intent.ACTION_SEND);
            inviteFriend.setType("text/plain");
            // The shared text is the invitation's getImessage value, and the chooser title reuses
            // an existing string resource.
            inviteFriend.putExtra(Intent.EXTRA_TEXT, friendInvitation.getImessage());
            startActivity(Intent.createChooser(inviteFriend, getString(R.string.capture_age_prompt_your)));
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.menu_friends);
    }


}
