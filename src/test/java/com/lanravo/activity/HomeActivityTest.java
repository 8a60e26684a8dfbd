/*
 * Checks the home hub through the helpers of its base class. Each test logs a user in, seeds the
 * server with balances, trophies or a finished rival, and starts the home activity with an intent.
 * It then polls with waitFor until the asynchronous answers have reached the views before
 * asserting on them. The three tests cover what the hub stores and shows on first start, how
 * launch extras and deep links pick a store page or screen, and the order in which back closes
 * tabs, screens and finally the activity.
 */
package com.lanravo.activity;

import android.content.Intent;
import android.view.View;

import com.lanravo.HomeTestBase;
import com.lanravo.R;
import com.lanravo.api.MatchManager;
import com.lanravo.fragment.HomeFragment;
import com.lanravo.fragment.ProfileFragment;
import com.lanravo.fragment.TicketzHomeFragment;
import com.lanravo.fragment.TrophyHomeFragment;
import com.lanravo.fragment.TutorialOverlayFragment;
import com.lanravo.util.LanravoPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The hub, launch extras and deep link, and back and exit. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends HomeTestBase {

    @Test
    public void hubStoresSettingsChecksInShowsFooterToolbarAndFirstTutorial() {
        loginNewUser("hub1", "secret1");
        // The footer assertions below show the order of the three amounts: 3.5 becomes the cash
        // label "3.50", 0 the ticketz label and 120 the z label.
        mServer.setBalance("hub1", 3.5, 0, 120);
        mServer.awardTrophy("hub1", "first-game");
        start(new Intent());
        LanravoPreferences global = LanravoPreferences.instance(mContext);
        // Settings, the trophy badge and the check-in come from separate requests, so all four are
        // polled together; the badge reads 1 for the one trophy awarded above.
        waitFor(() -> global.getReplaySetting() != null && global.getSettings().get("coop.score.strategy") != null
                && "1".equals(text(view(R.id.skz_home_footer_tropy_badge_number)))
                && mServer.lastCheckin("hub1") != null);
        assertEquals("HIGHEST", global.getSettings().get("coop.score.strategy"));
        waitFor(() -> "3.50".equals(text(view(R.id.skz_home_footer_cash))));
        assertEquals("120", text(view(R.id.skz_home_footer_z)));
        assertEquals("0", text(view(R.id.skz_home_footer_ticketz)));
        assertTrue(showing(TutorialOverlayFragment.class));
        assertEquals(View.VISIBLE, view(R.id.logo).getVisibility());
        assertEquals(View.GONE, view(R.id.title).getVisibility());
        assertEquals(View.GONE, view(R.id.back).getVisibility());

        // With an awarded trophy, the avatar leads to the trophies; the toolbar shows their title.
        click(view(R.id.skz_home_footer_avatar_group));
        assertTrue(frag("item") instanceof TrophyHomeFragment);
        assertEquals(View.GONE, view(R.id.logo).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.title).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.back).getVisibility());
        assertEquals(mHome.getString(R.string.menu_trophies), text(view(R.id.title)));
        // The first start showed the tutorial overlay; a second start must not show it again.
        start(new Intent());
        assertFalse(showing(TutorialOverlayFragment.class));
    }

    /**
     * Returns false for a missing view, so waitFor keeps polling while the store page is not yet
     * laid out instead of failing on a null view.
     */
    private boolean selected(int aId) {
        View page = view(aId);
        return page != null && page.isSelected();
    }

    @Test
    public void launchExtrasAndDeepLinkOpenStorePagesOrTicketz() {
        login("extras1");
        // isLaunchStore with "z" selects the all page, while "z" alone (below) selects the z page;
        // the showStore deep link picks the cash page, and any other deep link leaves the home
        // tab.
        start(new Intent().putExtra("isLaunchStore", true).putExtra("tag_balance", "z"));
        waitFor(() -> selected(R.id.skz_btn_store_all));
        start(new Intent().putExtra("tag_balance", "CASH"));
        waitFor(() -> selected(R.id.skz_btn_store_cash));
        start(new Intent().putExtra("tag_balance", "z"));
        waitFor(() -> selected(R.id.skz_btn_store_z));
        start(new Intent().putExtra(HomeActivity.EXTRA_DEEP_LINK, "lanravo://showStore"));
        waitFor(() -> selected(R.id.skz_btn_store_cash));
        start(new Intent().putExtra(HomeActivity.EXTRA_DEEP_LINK, "lanravo://other"));
        assertEquals(HomeFragment.Tab.HOME, home().mCurrentTab);
        // Without an awarded trophy, the footer's avatar leads to the profile.
        later(0);
        click(view(R.id.skz_home_footer_avatar_group));
        assertTrue(frag("item") instanceof ProfileFragment);
        start(new Intent().putExtra("tag_balance", "ticketz"));
        assertTrue(frag("item") instanceof TicketzHomeFragment);
        // The extra is used once: back at home, a later resume stays there.
        mHome.onBackPressed();
        // Pausing and resuming runs the resume path again; an empty item slot proves the ticketz
        // extra was not applied a second time.
        mController.pause().resume();
        idle();
        assertNull(frag("item"));
    }

    @Test
    public void backClosesTabsAndScreensThenMarksCompletedSeenAndExits() {
        login("back1");
        String id = join("z-practice", 40).getId();
        mServer.finishOpponent(id, 25);
        startAfterMatch();
        MatchManager manager = new MatchManager(mContext);
        // The new completed match is stored once the app has fetched it; the back presses below
        // depend on it being there.
        waitFor(() -> manager.getNewMatches("COMPLETED").containsKey(id));

        click(view(R.id.play));
        mHome.onBackPressed();
        assertEquals(HomeFragment.Tab.HOME, home().mCurrentTab);
        click(view(R.id.menu_profile));
        click(view(R.id.back));
        assertNull(frag("item"));
        assertFalse(mHome.isFinishing());
        assertTrue(manager.getNewMatches("COMPLETED").containsKey(id));

        // Only a back press on the bare home tab, with no screen open, clears the unseen completed
        // matches, finishes the activity and starts the game activity.
        mHome.onBackPressed();
        assertTrue(manager.getNewMatches("COMPLETED").isEmpty());
        assertTrue(mHome.isFinishing());
        assertEquals("standin.game.GameActivity",
                shadowOf(mHome).getNextStartedActivity().getComponent().getClassName());
    }
}
