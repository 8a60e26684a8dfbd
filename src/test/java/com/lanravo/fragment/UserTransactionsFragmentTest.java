package com.lanravo.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.util.LanravoUserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Transaction categories, the paged history and the footer's balances. */
@RunWith(RobolectricTestRunner.class)
public class UserTransactionsFragmentTest extends AccountTestBase {

    @Test
    public void pagesAndFiltersTheHistory() throws Exception {
        login("ledger1");
        for (int i = 1; i <= 55; i++) {
            mServer.setBalance("ledger1", i, 0, 500);
        }
        start();
        waitFor(() -> LanravoUserPreferences.instance(mContext).getUser().getCashBalance() == 55);
        click(view(R.id.menu_account));
        click(view(R.id.account_history));
        ListView list = view(R.id.balanceListView);
        waitFor(() -> list.getCount() == 50 && list.getVisibility() == View.VISIBLE);
        assertEquals("Balance history", text(view(R.id.title)));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("DEPOSIT", text(row.findViewById(R.id.balance_item_title)));
        assertEquals("Cash", text(row.findViewById(R.id.balance_item_type)));
        assertEquals("$1.00", text(row.findViewById(R.id.balance_item_amount)));
        assertEquals("$55.00", text(row.findViewById(R.id.balance_item_balance)));

        // A next page that fails keeps the rows; reaching the last row again asks anew.
        mServer.disableUser("ledger1");
        list.setSelection(49);
        settle();
        mServer.enableUser("ledger1");
        assertEquals(50, list.getCount());
        Spinner categories = view(R.id.spinnerTransactions);
        assertEquals("Bonuses", categories.getItemAtPosition(5));
        // A category chosen while that page is on its way shows its own rows alone.
        synchronized (mServer) {
            list.setSelection(0);
            later(0);
            list.setSelection(49);
            later(0);
            pick(categories, 5);
        }
        waitFor(() -> list.getCount() == 1 && list.getVisibility() == View.VISIBLE);
        settle();
        assertEquals(1, list.getCount());
        assertEquals("Z", text(list.getAdapter().getView(0, null, list).findViewById(R.id.balance_item_type)));

        // Reaching the last row asks for the next page, which continues after it.
        pick(categories, 0);
        waitFor(() -> list.getCount() == 50);
        list.setSelection(49);
        waitFor(() -> list.getCount() == 56);
        later(100);
        assertEquals("BONUS", text(list.getAdapter().getView(55, null, list).findViewById(R.id.balance_item_title)));
        // A category without transactions hides the list.
        pick(categories, 4);
        waitFor(() -> list.getVisibility() == View.INVISIBLE);

        assertEquals("55.00", text(view(R.id.skz_home_footer_cash)));
        click(view(R.id.skz_home_footer_cash));
        Intent next = shadowOf(mHome).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("cash", next.getStringExtra("tag_balance"));

        // A page that arrives after the screen was left is dropped.
        synchronized (mServer) {
            pick(categories, 5);
            mHome.onBackPressed();
        }
        settle();
        assertNull(view(R.id.balanceListView));
    }
}
