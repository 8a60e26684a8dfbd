/*
 * Collects and saves the user's mailing details as a step toward withdrawing a given amount. The
 * amount arrives as a fragment argument, and the user and API client are read in onCreate.
 * onCreateView binds the seven form fields, then fills them from the server only on a first
 * creation. Pressing next builds a personal info object from the fields and sends it; only after a
 * successful save does it open the confirmation dialog for the same amount, while cancel hides the
 * keyboard and goes back.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.fragment.dialog.WithdrawConfirmationDialog;
import com.lanravo.model.User;
import com.lanravo.model.UserPersonalInfo;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.ViewUtils;

import retrofit.LanravoError;

/**
 * Second step of a withdrawal: shows and saves the user's personal info, then opens the
 * confirmation of the amount chosen in WithdrawalCashOutFragment.
 */
public class WithdrawalPersonalInfoFragment extends BaseHomeFragment {

    /**
     * Bundle key under which newInstance stores the amount and onCreate reads it back.
     */
    private static final String ARG_AMOUNT = ".amount";

    /**
     * Passed through unchanged to the amount text and to the confirmation dialog; it is never
     * parsed here.
     */
    private String mAmount;
    /**
     * Read from user preferences; its id keys both the load and the save request.
     */
    private User mUser;
    private UserApi mUserApi;

    private EditText mFirstName;
    private EditText mLastName;
    private EditText mAddress;
    private EditText mCity;
    private EditText mState;
    private EditText mZipCode;
    private EditText mCountry;

    /**
     * @param aAmount the amount to withdraw, a plain decimal number such as "20.00"
     */
    public static WithdrawalPersonalInfoFragment newInstance(String aAmount) {
        // The amount goes in the arguments rather than a field, so it comes back when the system
        // re-creates the fragment.
        WithdrawalPersonalInfoFragment frag = new WithdrawalPersonalInfoFragment();
        frag.setArguments(new Bundle());
        frag.getArguments().putString(ARG_AMOUNT, aAmount);
        return frag;
    }

    @Override
    public String getTitle() {
        return getString(R.string.withdrawal_personal_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so the amount is ready when the view formats it.
        mAmount = getArguments().getString(ARG_AMOUNT);
        mUser = LanravoUserPreferences.instance(getActivity()).getUser();
        mUserApi = ApiClient.getInstance(getActivity()).user();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_withdrawal_personal_info, container, false);

        TextView amount = byId(view, R.id.withdrawal_personal_amount);
        // The amount is the format's argument, so an amount of "20.00" appears inside the
        // localized text.
        amount.setText(getString(R.string.withdrawal_personal_amount_format, mAmount));
        mFirstName = byId(view, R.id.withdrawal_personal_first_name);
        mLastName = byId(view, R.id.withdrawal_personal_last_name);
        mAddress = byId(view, R.id.withdrawal_personal_address);
        mCity = byId(view, R.id.withdrawal_personal_city);
        mState = byId(view, R.id.withdrawal_personal_state);
        mZipCode = byId(view, R.id.withdrawal_personal_zip);
        mCountry = byId(view, R.id.withdrawal_personal_country);

        byIdWithClick(view, R.id.withdrawal_personal_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                // The keyboard is closed before going back, using the first name field as the
                // anchor view.
                ViewUtils.hideKeyboard(mFirstName);
                getActivity().onBackPressed();
            }
        });
        // The next listener is a field set when the fragment is constructed, so it already exists
        // here.
        byIdWithClick(view, R.id.withdrawal_personal_next, mNextListener);

        // Typed text survives a re-creation; only a fresh screen asks the server.
        if (savedInstanceState == null) {
            loadPersonalInfo();
        }
        return view;
    }

    private void loadPersonalInfo() {
        // The modal stays up until one of the two callbacks hides it.
        showProgressModal();
        mUserApi.getUserPersonalInfo(mUser.getId(), new LanravoCallback<UserPersonalInfo>(getActivity(), false) {
            @Override
            public void success(UserPersonalInfo aInfo) {
                hideProgressModal();
                // The request can finish after the view is gone; without this check the text would
                // be set on fields of a discarded layout.
                if (getView() != null) {
                    mFirstName.setText(aInfo.getFirstName());
                    mLastName.setText(aInfo.getLastName());
                    mAddress.setText(aInfo.getAddress());
                    mCity.setText(aInfo.getCity());
                    mState.setText(aInfo.getState());
                    mZipCode.setText(aInfo.getZipCode());
                    mCountry.setText(aInfo.getCountry());
                }
            }

            @Override
            public void failure(LanravoError aError) {
                // On failure the fields stay as they were, for the user to type in.
                hideProgressModal();
            }
        });
    }

    /**
     * Saves what the form holds, then asks to confirm the withdrawal.
     */
    private View.OnClickListener mNextListener = new View.OnClickListener() {
        @Override
        public void onClick(View aView) {
            ViewUtils.hideKeyboard(mFirstName);
            // Every field is sent as typed, including empty strings; nothing is checked here.
            UserPersonalInfo info = new UserPersonalInfo();
            info.setFirstName(mFirstName.getText().toString());
            info.setLastName(mLastName.getText().toString());
            info.setAddress(mAddress.getText().toString());
            info.setCity(mCity.getText().toString());
            info.setState(mState.getText().toString());
            info.setZipCode(mZipCode.getText().toString());
            info.setCountry(mCountry.getText().toString());

            showProgressModal();
            final FragmentActivity activity = getActivity();
            // The activity is captured before the call and handed to the callback.
            mUserApi.updateUserPersonalInfo(mUser.getId(), info, new LanravoCallback<UserPersonalInfo>(activity) {
                @Override
                public void success(UserPersonalInfo aInfo) {
                    hideProgressModal();
                    // The confirmation opens only after the server accepted the details, and it
                    // shows the same amount as this screen.
                    showDialog(WithdrawConfirmationDialog.newInstance(mAmount));
                }

                @Override
                public void failure(LanravoError aError) {
                    // Only the modal is closed, and the form keeps its text so next can be pressed
                    // again.
                    hideProgressModal();
                }
            });
        }
    };
}
