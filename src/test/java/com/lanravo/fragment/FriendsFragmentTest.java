/*
 * Tests the Friends tab's invitation reward and the share it starts.
 */
package com.lanravo.fragment;

import android.content.Intent;

import com.lanravo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The invitation reward shown on the Friends tab, and sharing the invitation. */
@RunWith(RobolectricTestRunner.class)
public class FriendsFragmentTest extends AccountTestBase {

    @Test
    public void showsTheRewardAndSharesTheInvitation() {
        login("buddy1");
        start();
        click(view(R.id.menu_friends));
        // The reward text fills in only after its request returns, so the test waits for the
        // formatted amount.
        waitFor(() -> "$5.00".equals(text(view(R.id.rewardValue))));
        assertEquals("in bonus cash", text(view(R.id.in_bonus_cash)));
        click(view(R.id.inviteButton));
        // The share goes through a chooser, whose EXTRA_INTENT carries the actual ACTION_SEND
        // intent.
        Intent chooser = shadowOf(mHome).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The invitation code in the text is the username in upper case.
        assertEquals("Play me in the game! Use my code BUDDY1 to get a bonus.", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
