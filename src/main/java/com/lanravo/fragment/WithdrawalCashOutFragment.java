/*
 * Lets the user enter how much cash to withdraw, checking each keystroke and keeping the amount
 * within the withdrawable balance before moving on to the personal-details step. onCreateView
 * computes the available funds and attaches a text watcher. The watcher rejects badly formed text,
 * updates the whole-number amount and turns the Next button on or off. Next passes the formatted
 * amount on to WithdrawalPersonalInfoFragment.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.model.User;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;
import com.lanravo.util.ViewUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WithdrawalCashOutFragment extends BaseHomeFragment {

    private User mUser;
    private double mAvailableFunds;
    /**
     * Whole dollars only: the watcher drops any cents when parsing, so "12.99" becomes 12.
     */
    private Integer mWithdrawalAmount;
    private Button mNextButton;
    private EditText mAmountInput;
    private DecimalInputTextWatcher textWatcher;

    @Override
    public String getTitle() {
        return getString(R.string.skz_withdrawal_funds);
    }

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mUser = LanravoUserPreferences.instance(getActivity()).getUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.skz_fragment_withdrawal_cash_out, container, false);

        TextView balance = (TextView) byId(view, R.id.skz_withdrawal_account_balance);

        balance.setText(getString(R.string.skz_withdrawal_format, mUser.getCashBalance()));

        TextView available = (TextView) byId(view, R.id.skz_withdrawal_available_withdrawal);
        // The bonus balance is subtracted and the rest rounded down, so a cash balance of 25.75
        // with 5 in bonus gives 20.
        mAvailableFunds = Math.floor(mUser.getCashBalance() - mUser.getBonusBalance());
        mWithdrawalAmount = 0;

        available.setText(getString(R.string.skz_withdrawal_format, mAvailableFunds));

        mAmountInput = (EditText) byId(view, R.id.skz_withdrawal_withdrawal_amount);
        mAmountInput.setText(getString(R.string.skz_withdrawal_format2, (float)mWithdrawalAmount));

        textWatcher = new DecimalInputTextWatcher(mAmountInput, 2);

        mAmountInput.addTextChangedListener(textWatcher);

        mAmountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the done action to the keyboard's default handling.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    Timber.d("DONE");
                }
                return false;
            }
        });

        byIdWithClick(view, R.id.skz_withdrawal_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtils.hideKeyboard(mAmountInput);
                getActivity().onBackPressed();
            }
        });

        mNextButton = (Button)byIdWithClick(view, R.id.skz_withdrawal_next, mNextListener);
        // Setting a click listener makes a view clickable, so Next is made unclickable and dimmed
        // afterwards, until the watcher sees a usable amount.
        mNextButton.setClickable(false);
        mNextButton.setAlpha(0.5f);


        return view;
    }

    private View.OnClickListener mNextListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ViewUtils.hideKeyboard(mAmountInput);
            Timber.d("Withdrawal Amount: $%.2f", (float)mWithdrawalAmount);
            // The field is rewritten in the display format, and that text, not the number, is what
            // the next screen receives.
            mAmountInput.setText(getString(R.string.skz_withdrawal_format, (float) mWithdrawalAmount));
            navigateTo(WithdrawalPersonalInfoFragment.newInstance(mAmountInput.getText().toString()));
        }
    };

    /**
     * Validates every edit against a pattern and undoes any edit that breaks it, restoring both
     * the text and the cursor position.
     */
    public class DecimalInputTextWatcher implements TextWatcher {
        private int mDigitsAfterDot;
        private EditText mEditText;

        private String mPreviousValue;
        /**
         * Set while the watcher writes the previous text back, so the callbacks that write
         * triggers neither record it as the previous value nor validate it; the afterTextChanged
         * of that write clears the flag.
         */
        private boolean mRestoringPreviousValueFlag;
        private int mCursorPosition;

        public DecimalInputTextWatcher (EditText editText, int digitsAfterDot) {
            mDigitsAfterDot = digitsAfterDot;
            mEditText = editText;
            mPreviousValue = "";
            mRestoringPreviousValueFlag = false;
        }


        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
            if (!mRestoringPreviousValueFlag) {
                mPreviousValue = s.toString();
                mCursorPosition = mEditText.getSelectionStart();
            }
        }

        public void afterTextChanged(Editable s) {
            if (!mRestoringPreviousValueFlag) {
                // An invalid edit is undone; the restore re-enters this method, which then only
                // clears the flag.
                if (!isValid(s.toString())) {
                    mRestoringPreviousValueFlag = true;
                    restorePreviousValue();
                } else if (mAmountInput.getText().toString().length()!=0){
                    // A leading dot such as ".5" keeps Next disabled and avoids parsing the text.
                    if (mAmountInput.getText().charAt(0) == '.' && !(mAmountInput.getText().toString().equals(""))){
                        mNextButton.setClickable(false);
                        mNextButton.setAlpha(0.5f);
                    } else {
                        String val = mAmountInput.getText().toString();
                        mWithdrawalAmount = (int) Double.parseDouble(val.toString());
                        if(mWithdrawalAmount != 0){
                            // Amounts above mAvailableFunds are capped, so typing 50 with 20
                            // available makes 20 the amount, puts the formatted 20 in the field and
                            // still enables Next.
                            if (mWithdrawalAmount > mAvailableFunds) {
                                mWithdrawalAmount = (int) mAvailableFunds;
                                // The watcher is removed while the capped text is written, so this
                                // method is not re-entered by its own change.
                                mAmountInput.removeTextChangedListener(textWatcher);
                                mAmountInput.setText(getString(R.string.skz_withdrawal_format2, mAvailableFunds));
                                val = mAmountInput.getText().toString();

                                // The cursor goes three characters before the end of the capped
                                // text.
                                mAmountInput.setSelection(val.length() - 3);
                                mAmountInput.addTextChangedListener(textWatcher);

                                //Enable the Next button
                                mNextButton.setClickable(true);
                                mNextButton.setAlpha(1f);

                            } else {
                                //Enable the Next button
                                mNextButton.setClickable(true);
                                mNextButton.setAlpha(1f);
                            }
                        }else{
                            mNextButton.setClickable(false);
                            mNextButton.setAlpha(0.5f);
                        }
                    }
                } else {
                    mNextButton.setClickable(false);
                    mNextButton.setAlpha(0.5f);
                }
            } else {
                mRestoringPreviousValueFlag = false;
            }
        }

        private void restorePreviousValue() {

            mEditText.setText(mPreviousValue);
            mEditText.setSelection(mCursorPosition);
        }

        /**
         * Accepts digits with an optional dot followed by at most mDigitsAfterDot digits, the
         * empty string, or a lone dot. With two digits allowed, "12.3" and "." pass while "12.345"
         * and "1.2.3" fail.
         */
        private boolean isValid(String s) {

            Pattern patternWithDot = Pattern.compile("[0-9]*((\\.[0-9]{0,"
                    + mDigitsAfterDot + "})?)||(\\.)?");

            Matcher matcherDot = patternWithDot.matcher(s);

            return matcherDot.matches();
        }
    }
}
