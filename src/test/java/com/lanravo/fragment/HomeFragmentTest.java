/*
 * Tests HomeFragment's tab bar: the screen each tab opens, the indicator's position, keeping the
 * tab across recreate, the store's filters and footer shortcuts, and back returning home. A
 * finished match against an opponent gives the rankings two rows to check.
 */
package com.lanravo.fragment;

import android.view.View;
import android.widget.ListView;

import com.lanravo.HomeTestBase;
import com.lanravo.R;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lanravo.fragment.HomeFragment.Tab.*;
import static org.junit.Assert.*;

/** The Play, Friends, Store and Rankings tabs, the footer's store shortcuts and back. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest extends HomeTestBase {

    private ListView list(int aId) {
        return view(aId);
    }

    /**
     * Adapter items are display strings, so rows are compared as text.
     */
    private String row(int aId, int aRow) {
        return (String) list(aId).getItemAtPosition(aRow);
    }

    @Test
    public void tabsShowTheirScreensAndTheCurrentTabReturnsHome() {
        login("tabs1");
        // The player's match scores 40 and the opponent finishes with 25, giving the two ranking
        // rows below.
        mServer.finishOpponent(join("z-practice", 40).getId(), 25);
        startAfterMatch();
        click(view(R.id.rankings));
        waitFor(() -> list(R.id.leaderboard_list).getCount() == 2);
        // The indicator bar settles centred under the tab's button.
        later(1000);
        View bar = view(R.id.tab_indicator);
        View button = view(R.id.rankings);
        // The expected x is the button's centre minus half the bar's width, with 1 pixel of
        // tolerance; for example, a button at left 100 and 80 wide with a 40-wide bar gives 120.
        assertEquals(button.getLeft() + button.getWidth() / 2 - bar.getWidth() / 2, bar.getX(), 1);
        // A configuration change keeps the tab and its rankings.
        mHome = mController.recreate().get();
        waitFor(() -> list(R.id.leaderboard_list).getCount() == 2);
        assertEquals("1. tabs1: 40", row(R.id.leaderboard_list, 0));
        assertEquals("2. rival: 25", row(R.id.leaderboard_list, 1));
        assertEquals(RANKINGS, home().mCurrentTab);
        // Tapping the tab already showing switches back to HOME and closes its screen.
        click(view(R.id.rankings));
        assertEquals(HOME, home().mCurrentTab);
        assertFalse(showing(LeaderboardFragment.class));

        click(view(R.id.play));
        assertTrue(showing(TournamentListFragment.class));
        click(view(R.id.friends));
        assertTrue(showing(FriendsFragment.class));
        waitFor(() -> LanravoPreferences.instance(mContext).getFriendInvitation() != null);
        assertFalse(showing(TournamentListFragment.class));

        // The Store opens on all products; its pages and the footer's Z shortcut filter them.
        click(view(R.id.store));
        // The all-products page lists four: two cash and two Z products, as the filtered counts
        // below show.
        waitFor(() -> list(R.id.store_products).getCount() == 4);
        assertTrue(view(R.id.skz_btn_store_all).isSelected());
        assertTrue(LanravoUserPreferences.instance(mContext).hasSeenTab(STORE));
        click(view(R.id.skz_btn_store_cash));
        assertEquals("$10 deposit for $10.00", row(R.id.store_products, 0));
        click(view(R.id.skz_home_footer_z));
        assertTrue(view(R.id.skz_btn_store_z).isSelected());
        assertEquals("1,000 Z for $0.99", row(R.id.store_products, 0));
        assertEquals(2, list(R.id.store_products).getCount());

        // Back from the store returns to the home tab rather than finishing the activity.
        mHome.onBackPressed();
        assertEquals(HOME, home().mCurrentTab);
        assertFalse(showing(StoreFragment.class));
        assertFalse(mHome.isFinishing());
        click(view(R.id.skz_home_footer_cash));
        waitFor(() -> list(R.id.store_products).getCount() == 2);
        assertTrue(view(R.id.skz_btn_store_cash).isSelected());
    }
}
