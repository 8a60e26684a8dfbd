/*
 * Shows a confirmation dialog for withdrawing an amount and, on confirm, sends a withdrawal
 * transaction for the stored user to the payment API. newInstance puts the amount into the
 * arguments as a string. onCreate turns it into the transaction once and also makes the request
 * identifier. The view shows the user's bonus balance and wires two buttons. After a successful
 * reply, the dialog closes, shows a success alert and, when the host is HomeActivity, returns to
 * home.
 */
package com.lanravo.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.api.ApiTransactions;
import com.lanravo.api.LanravoCallback;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.model.Transaction;
import com.lanravo.model.User;
import com.lanravo.util.LanravoUserPreferences;

import java.util.UUID;

import retrofit.LanravoError;

public class WithdrawConfirmationDialog extends OverlayDialogFragment {

    /**
     * Bundle key for the amount, which is kept as a string so onCreate can parse it.
     */
    private static final String ARG_AMOUNT = ".amount";

    private User user;
    private Transaction transaction;
    private String transactionId;

    /**
     * Factory method to create a new instance of this dialog.
     *
     * @param anAmount   The dollar amount to withdraw.
     * @return A new instance of fragment WithdrawConfirmationDialog.
     */
    public static WithdrawConfirmationDialog newInstance(String anAmount) {
        WithdrawConfirmationDialog frag = new WithdrawConfirmationDialog();
        frag.setArguments(new Bundle());
        // The amount must be a decimal string: onCreate passes it to Double.parseDouble, so
        // "25.50" becomes 25.5 and text such as "abc" throws NumberFormatException there.
        frag.getArguments().putString(ARG_AMOUNT, anAmount);
        return frag;
    }

    /**
     * Default, empty constructor.  Use newInstance().
     */
    public WithdrawConfirmationDialog() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user is read once here. onCreateView takes the bonus balance from it and
        // submitWithdrawal takes the id from it.
        user = LanravoUserPreferences.instance(getActivity()).getUser();
        Double amount = Double.parseDouble(getArguments().getString(ARG_AMOUNT));
        // The transaction is built once per dialog instance, so every confirm tap sends this same
        // object.
        transaction = Transaction.createWithdrawalTransaction(amount, null);
        // Made once too, so a second tap sends the same identifier and the server takes the
        // withdrawal once.
        transactionId = UUID.randomUUID().toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_withdraw_confirm, container, false);

        TextView userBonus = byId(view, R.id.bonusValue);
        // The format string from resources receives the bonus balance as its only argument.
        userBonus.setText(String.format(getString(R.string.skz_withdrawal_confirm_format), user.getBonusBalance()));
        Button confirm = byId(view, R.id.confirm);
        Button cancel = byId(view, R.id.cancel);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitWithdrawal();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog, and no request is sent.
                dismiss();
            }
        });

        return view;
    }

    private void submitWithdrawal() {
        // Every tap sends the identifier made in onCreate() with the request.
        ApiTransactions.getInstance(getActivity()).payment()
                .createNewTransaction(user.getId(), transactionId, transaction, new LanravoCallback<Transaction[]>(getActivity()) {
                    @Override
                    public void success(Transaction[] responseTransactions) {
                        // A second tap's reply finds this dialog already gone.
                        if (!isAdded()) {
                            return;
                        }
                        // The dialog closes first, and the alert is then shown on this fragment's
                        // manager.
                        WithdrawConfirmationDialog.this.dismiss();
                        GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.user_balance_withdrawal_successful, false, true, false);
                        dialog.show(WithdrawConfirmationDialog.this.getFragmentManager());

                        // Only a HomeActivity host is sent home, and any other host stays on its
                        // current screen.
                        if (WithdrawConfirmationDialog.this.getActivity() instanceof HomeActivity) {
                            ((HomeActivity) WithdrawConfirmationDialog.this.getActivity()).navigateHome();
                        }
                    }

                    // Nothing happens here, so the dialog stays open and a new tap resends the
                    // same identifier.
                    @Override
                    public void failure(LanravoError lanravoError) {
                    }
                });
    }
}
