/*
 * Walks a cash-out by payee1 end to end. It opens the withdrawal screen from the account menu and
 * checks how the amount field caps and trims input. It then fills in the personal details,
 * confirms in a dialog, and checks the alert, the lowered balance on mServer and the return to
 * home. Each screen is reached only by clicks, so the waits guard views that appear later.
 */
package com.lanravo.fragment;

import android.widget.EditText;

import com.lanravo.R;
import com.lanravo.util.LanravoUserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** Cash out from the amount through personal info and confirmation to the payment server. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawalTest extends AccountTestBase {

    @Test
    public void cashesOutWholeDollarsUpToTheWithdrawableFunds() throws Exception {
        login("payee1");
        mServer.setBalance("payee1", 35.75, 5, 500);
        start();
        waitFor(() -> LanravoUserPreferences.instance(mContext).getUser().getCashBalance() == 35.75);
        click(view(R.id.menu_account));
        click(view(R.id.account_cash_out));
        // 35.75 cash minus the 5.00 bonus leaves 30.75, shown as 30.00 because only whole dollars
        // can be withdrawn.
        assertEquals("30.00", text(view(R.id.skz_withdrawal_available_withdrawal)));
        EditText amount = view(R.id.skz_withdrawal_withdrawal_amount);
        assertFalse(view(R.id.skz_withdrawal_next).isClickable());

        // More than the withdrawable funds is capped to them; a third decimal is refused.
        amount.setText("50");
        // 50 is above the 30.00 limit, so the field is rewritten to 30.00 and Next becomes
        // clickable; 0 then disables Next again.
        assertEquals("30.00", text(amount));
        assertTrue(view(R.id.skz_withdrawal_next).isClickable());
        amount.setText("0");
        assertFalse(view(R.id.skz_withdrawal_next).isClickable());
        amount.setText("12.5");
        amount.setText("12.555");
        // 12.555 has three decimals and is refused, so the field keeps the earlier 12.5.
        assertEquals("12.5", text(amount));
        click(view(R.id.skz_withdrawal_next));

        // 12.5 is cut to whole dollars, so $12.00 is the amount carried forward.
        assertEquals("Withdrawal amount: $12.00", text(view(R.id.withdrawal_personal_amount)));
        waitFor(() -> !shown("progressModal"));
        this.<EditText>view(R.id.withdrawal_personal_first_name).setText("Ada");
        this.<EditText>view(R.id.withdrawal_personal_last_name).setText("Lovelace");
        this.<EditText>view(R.id.withdrawal_personal_country).setText("UK");
        click(view(R.id.withdrawal_personal_next));
        waitFor(() -> in("dialog", R.id.confirm) != null);
        assertEquals("Bonus cash of $5.00 cannot be withdrawn and stays in your account.",
                text(in("dialog", R.id.bonusValue)));
        // A second tap before the reply takes nothing more.
        in("dialog", R.id.confirm).performClick();
        click(in("dialog", R.id.confirm));
        waitFor(() -> shown("alert"));
        assertEquals("Your withdrawal request has been sent.", text(in("alert", R.id.alert_message)));
        settle();
        // 35.75 minus one withdrawal of 12.00 is 23.75; had both taps gone through, the balance
        // would be 11.75.
        assertTrue(mServer.user("payee1").contains("\"cashBalance\":23.75"));
        assertTrue(frag("home").isVisible());
    }
}
