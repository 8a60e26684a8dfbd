/*
 * Robolectric tests that drive the home screen's navigation drawer and the profile, account and
 * ticketz screens it opens. Each test signs in a user under its own name through the HomeTestBase
 * helpers and opens home with startAfterMatch. It then clicks drawer entries on mHome and checks
 * the fragment shown in the "item" slot, its texts and the server's stored state in mServer.
 */
package com.lanravo.fragment;

import android.widget.ListView;
import android.widget.TextView;

import com.lanravo.HomeTestBase;
import com.lanravo.R;
import com.lanravo.fragment.dialog.TicketzTutorial1Dialog;
import com.lanravo.util.LanravoUserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The navigation drawer, profile, my account and ticketz. */
@RunWith(RobolectricTestRunner.class)
public class MenuDrawerFragmentTest extends HomeTestBase {

    @Test
    public void drawerItemsOpenTheirScreensHomeFriendsAndExit() {
        login("menu1");
        startAfterMatch();
        // Each row holds a drawer entry's view id, the fragment class expected in the "item" slot
        // and the title string it must show. All three are needed per row, since the loop casts
        // items 0 and 2 to Integer.
        Object[][] items = {{R.id.menu_profile, ProfileFragment.class, R.string.menu_profile},
                {R.id.menu_account, MyAccountFragment.class, R.string.menu_account},
                {R.id.menu_help, HelpFragment.class, R.string.menu_help},
                {R.id.menu_ticketz, TicketzHomeFragment.class, R.string.menu_ticketz},
                {R.id.menu_trophies, TrophyHomeFragment.class, R.string.menu_trophies}};
        for (Object[] item : items) {
            click(view((Integer) item[0]));
            assertEquals(item[1], frag("item").getClass());
            assertEquals(mHome.getString((Integer) item[2]), text(view(R.id.title)));
            // The back stack count must be 2 after every entry, so going from one drawer screen to
            // the next replaces the screen rather than stacking it.
            assertEquals(2, mHome.getSupportFragmentManager().getBackStackEntryCount());
        }
        // Home removes the "item" fragment entirely instead of showing a home fragment in that
        // slot.
        click(view(R.id.menu_home));
        assertNull(frag("item"));
        click(view(R.id.menu_friends));
        assertTrue(showing(FriendsFragment.class));
        assertFalse(mHome.isFinishing());
        // The activity is not finishing before exit is clicked (checked just above), so finishing
        // can only come from exit. The next started activity is compared by class-name string.
        click(view(R.id.menu_exit));
        assertTrue(mHome.isFinishing());
        assertEquals("standin.game.GameActivity",
                shadowOf(mHome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileShowsTrophiesAndMatchesAndChangesTheUsernameOnce() {
        login("prof1");
        // The joined match is finished before home starts, so the profile can report it: one
        // played, one won.
        mServer.finishOpponent(join("z-practice", 40).getId(), 25);
        startAfterMatch();
        click(view(R.id.menu_profile));
        // The match counts arrive asynchronously, so the test waits for them before checking the
        // fields that follow.
        waitFor(() -> "Matches: 1 played, 1 won".equals(text(view(R.id.profile_matches))));
        assertEquals("Trophies: 2 of 3", text(view(R.id.profile_trophies)));
        assertEquals("prof1", text(view(R.id.profile_username)));
        click(view(R.id.profile_edit));
        ((TextView) view(R.id.skz_username)).setText("prof2");
        click(view(R.id.skz_btn_next));
        waitFor(() -> frag("item") instanceof ProfileFragment);
        assertEquals("prof2", text(view(R.id.profile_username)));
        // The rename reaches the server, not only the screen.
        assertNotNull(mServer.user("prof2"));
        // The username can be changed once: the next edit shows it read-only.
        click(view(R.id.profile_edit));
        assertFalse(view(R.id.skz_username).isEnabled());
    }

    @Test
    public void myAccountShowsUserAndBalancesAndOpensHistoryAndCashOut() {
        login("acct1");
        // With these values the account screen shows 3.5 as "Cash: $3.50 (bonus $1.00)" and 120 as
        // "Z: 120".
        mServer.setBalance("acct1", 3.5, 1, 120);
        startAfterMatch();
        // Waiting for the footer to show 3.50 makes sure the balance is loaded before the account
        // screen reads it.
        waitFor(() -> "3.50".equals(text(view(R.id.skz_home_footer_cash))));
        click(view(R.id.menu_account));
        assertEquals("acct1", text(view(R.id.account_username)));
        assertEquals("No email saved", text(view(R.id.account_email)));
        assertEquals("Cash: $3.50 (bonus $1.00)", text(view(R.id.account_cash)));
        assertEquals("Z: 120", text(view(R.id.account_z)));
        assertEquals("Ticketz: 0", text(view(R.id.account_ticketz)));
        click(view(R.id.account_history));
        assertTrue(frag("item") instanceof UserTransactionsFragment);
        waitFor(() -> ((ListView) view(R.id.balanceListView)).getCount() > 0);
        mHome.onBackPressed();
        later(0);
        click(view(R.id.account_cash_out));
        assertTrue(frag("item") instanceof WithdrawalCashOutFragment);
    }

    @Test
    public void ticketzShowsBalanceAndItsTutorialOnceByItself() {
        login("tick1");
        startAfterMatch();
        click(view(R.id.menu_ticketz));
        assertEquals("0", text(view(R.id.ticketz_balance)));
        assertTrue(shown(TicketzTutorial1Dialog.TAG));
        // The seen flag is already set while the first tutorial is still on screen.
        assertTrue(LanravoUserPreferences.instance(mContext).hasSeenTicketz());
        click(in(TicketzTutorial1Dialog.TAG, R.id.ticketz_tutorial_ok));
        assertFalse(shown(TicketzTutorial1Dialog.TAG));
        // A second visit shows no tutorial, but "how it works" still opens it on demand.
        click(view(R.id.menu_ticketz));
        assertFalse(shown(TicketzTutorial1Dialog.TAG));
        click(view(R.id.ticketz_how_it_works));
        assertTrue(shown(TicketzTutorial1Dialog.TAG));
    }
}
