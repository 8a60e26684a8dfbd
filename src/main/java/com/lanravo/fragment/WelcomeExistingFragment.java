/*
 * Greets a user who already has an account, showing their avatar and name over a fixed background,
 * and offers two ways on. The user arrives through the arguments bundle and is read once in
 * onCreate, before the view is built. The main button opens HomeActivity and at the same time
 * reports a check-in for that user to the server, whose outcome is only logged. The underlined
 * text opens the sign-in screen for someone else.
 */
package com.lanravo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.model.User;
import com.lanravo.util.Timber;
import com.lanravo.util.ViewUtils;
import com.squareup.picasso.Picasso;

import retrofit.LanravoError;
import retrofit.client.Response;

public class WelcomeExistingFragment extends Fragment {
    private static final String ARG_USER = ".user";

    private User mUser;

    /**
     * The bundle is attached first and then filled through getArguments, under the same key
     * onCreate reads.
     */
    public static WelcomeExistingFragment newInstance(User user) {
        WelcomeExistingFragment frag = new WelcomeExistingFragment();
        frag.setArguments(new Bundle());
        frag.getArguments().putParcelable(ARG_USER, user);

        return frag;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUser = getArguments().getParcelable(ARG_USER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View result = inflater.inflate(R.layout.welcome_existing, container, false);

        ImageView bg = ViewUtils.byId(result, R.id.skz_fragment_welcome_existing_bg);
        // fit() scales the image to the ImageView's measured size, so Picasso waits for layout
        // before loading.
        Picasso.with(getActivity()).load(R.drawable.bg_unlocked).fit().into(bg);

        ImageView avatar = ViewUtils.byId(result, R.id.avatar);
        Picasso.with(getActivity()).load(mUser.getAvatarUrl()).fit().into(avatar);

        TextView username = ViewUtils.byId(result, R.id.username);
        username.setText(mUser.getUsername());

        TextView differentUser = ViewUtils.byId(result, R.id.different_user_sign_in);
        // The string resource takes the username as its format argument, and the underline makes
        // the text read as a link.
        differentUser.setText(getString(R.string.different_user_sign_in, mUser.getUsername()));
        differentUser.getPaint().setUnderlineText(true);
        ViewUtils.byIdWithClick(result, R.id.button, mNextListener);
        ViewUtils.byIdWithClick(result, R.id.different_user_sign_in, mSignInListener);
        return result;
    }

    private View.OnClickListener mNextListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Checked because the click can arrive after the fragment has left its activity; the
            // activity is also the context for the check-in callback.
            if (getActivity() != null) {
                getActivity().startActivity(new Intent(getActivity(), HomeActivity.class));
                ApiClient.getInstance(WelcomeExistingFragment.this.getActivity()).user()
                        .userCheckin(mUser.getId(), new UserApi.DummyRequest(),
                                new LanravoCallback<Response>(WelcomeExistingFragment.this.getActivity()) {
                                    @Override
                                    public void success(Response response) {
                                        Timber.i("getUserCheckin success");
                                    }

                                    @Override
                                    public void failure(LanravoError error) {
                                        Timber.e("getUserCheckin failure");
                                    }
                                });
            }
        }
    };

    private View.OnClickListener mSignInListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SignInFragment.show(getFragmentManager());
        }
    };
}
