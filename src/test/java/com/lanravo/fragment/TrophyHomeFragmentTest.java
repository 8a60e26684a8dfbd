package com.lanravo.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanravo.R;
import com.lanravo.util.LanravoUserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** Job 25: the trophy list, its progress, the tutorial, claiming and the claimed dialog. */
@RunWith(RobolectricTestRunner.class)
public class TrophyHomeFragmentTest extends AccountTestBase {

    private RecyclerView list() {
        RecyclerView list = view(R.id.skz_trophy_recyclerview);
        later(0);
        return list;
    }

    private View claim(int aRow) {
        return list().getChildAt(aRow).findViewById(R.id.trophy_item_claim);
    }

    @Test
    public void claimsAwardedTrophies() {
        login("trophy1");
        mServer.awardTrophy("trophy1", "first-game");
        mServer.awardTrophy("trophy1", "first-win");
        start();
        click(view(R.id.menu_trophies));
        waitFor(() -> shown("tutorial") && "2/3".equals(text(view(R.id.skz_trophy_progress_lbl))));
        assertTrue(LanravoUserPreferences.instance(mContext).hasSeenTrophies());
        assertEquals(3, list().getAdapter().getItemCount());

        // The tutorial claims the first awarded trophy; its reward shows, OK drops it from upcoming.
        click(in("tutorial", R.id.trophy_tutorial_button));
        waitFor(() -> shown("claimed"));
        assertEquals("Winner", text(in("claimed", R.id.trophy_claimed_name)));
        assertEquals("$0.25, 20 Ticketz", text(in("claimed", R.id.trophy_claimed_reward)));
        click(in("claimed", R.id.trophy_claimed_ok));
        assertEquals(2, list().getAdapter().getItemCount());

        // A trophy still in progress cannot be claimed, even when its button is pressed.
        assertFalse(claim(1).isEnabled());
        click(claim(1));
        assertFalse(shown("claimed"));

        click(claim(0));
        waitFor(() -> shown("claimed"));
        assertEquals("50 Z, 10 Ticketz", text(in("claimed", R.id.trophy_claimed_reward)));
        click(in("claimed", R.id.trophy_claimed_ok));
        assertEquals(1, list().getAdapter().getItemCount());
        click(view(R.id.skz_trophy_completed_btn));
        assertEquals(2, list().getAdapter().getItemCount());
        assertTrue(mServer.user("trophy1").contains("\"cashBalance\":0.25"));
    }
}
