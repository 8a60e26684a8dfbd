package com.lanravo.fragment;

import android.os.Bundle;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.util.LanravoUserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;

/** The trophy list, its progress, the tutorial, claiming and the claimed dialog. */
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

    @Test
    public void keepsTrophiesWhenTheScreenIsRebuilt() {
        login("trophy2");
        mServer.awardTrophy("trophy2", "first-game");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        mHome = home.get();
        idle();
        // Turned before the trophies arrive: the rebuilt screen fetches them itself.
        synchronized (mServer) {
            click(view(R.id.menu_trophies));
            mHome = home.recreate().get();
        }
        waitFor(() -> "1/3".equals(text(view(R.id.skz_trophy_progress_lbl))) && list().getAdapter().getItemCount() == 3);

        // Killed in the background: the saved list comes back from a parcel, and a trophy can be claimed.
        Bundle state = new Bundle();
        home.pause().stop().saveInstanceState(state).destroy();
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        mHome = Robolectric.buildActivity(HomeActivity.class).setup(parcel.readBundle(getClass().getClassLoader())).get();
        idle();
        assertEquals(3, list().getAdapter().getItemCount());
        click(claim(0));
        waitFor(() -> shown("claimed"));
    }
}
