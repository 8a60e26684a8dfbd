/*
 * Fills the account screen once, from the user stored in preferences, and links to the transaction
 * history and cash out screens through navigateTo. Values are read only when the view is created,
 * so a change to the stored user shows only after the view is built again.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.model.User;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.NumberUtils;

/**
 * The user's account: username, email and balances, with the balance history and cash out.
 */
public class MyAccountFragment extends BaseHomeFragment {

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedState) {
        super.onCreateView(aInflater, aContainer, aSavedState);
        View view = aInflater.inflate(R.layout.fragment_my_account, aContainer, false);
        User user = LanravoUserPreferences.instance(getActivity()).getUser();

        TextView username = byId(view, R.id.account_username);
        username.setText(user.getUsername());
        TextView email = byId(view, R.id.account_email);
        // The email line has three forms: no email, verified or unverified. The last two pass the
        // address as the format argument.
        if (TextUtils.isEmpty(user.getEmail())) {
            email.setText(R.string.account_no_email);
        } else {
            email.setText(getString(user.isEmailVerified() ? R.string.account_email_verified
                    : R.string.account_email_unverified, user.getEmail()));
        }
        TextView cash = byId(view, R.id.account_cash);
        // The cash and bonus balances are the two arguments of a single string resource.
        cash.setText(getString(R.string.account_cash, user.getCashBalance(), user.getBonusBalance()));
        TextView z = byId(view, R.id.account_z);
        z.setText(getString(R.string.account_z, user.getZBalance()));
        TextView ticketz = byId(view, R.id.account_ticketz);
        // A user without ticketz info shows "0", so getBalance is only called when the info
        // exists.
        ticketz.setText(getString(R.string.account_ticketz, user.getTicketzInfo() == null ? "0"
                : NumberUtils.formatTicketz(user.getTicketzInfo().getBalance())));

        byIdWithClick(view, R.id.account_history, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new history fragment.
                navigateTo(UserTransactionsFragment.newInstance());
            }
        });
        byIdWithClick(view, R.id.account_cash_out, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(new WithdrawalCashOutFragment());
            }
        });
        return view;
    }

    @Override
    public String getTitle() {
        return getString(R.string.menu_account);
    }
}
