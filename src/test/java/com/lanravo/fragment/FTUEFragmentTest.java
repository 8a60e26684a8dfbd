package com.lanravo.fragment;

import android.widget.TextView;

import com.lanravo.EntryTestBase;
import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.context.LanravoContext;
import com.lanravo.util.LanravoUserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The first run, with the username rules on PickAvatarFragment. */
@RunWith(RobolectricTestRunner.class)
public class FTUEFragmentTest extends EntryTestBase {

    private static final String PICK = "pick avatar";

    /** Launches, taps Next on the intro and waits for the avatar picker; returns the new user's name. */
    private String next() {
        launch();
        assertTrue(frag(null) instanceof FTUEFragment);
        click(null, R.id.skz_ftue_next);
        waitFor(() -> view(PICK, R.id.skz_username) != null);
        String name = LanravoUserPreferences.instance(mContext).getUser().getUsername();
        assertNotNull(mServer.user(name));
        assertEquals(name, ((TextView) view(PICK, R.id.skz_username)).getText().toString());
        return name;
    }

    private void rename(String aName) {
        type(PICK, R.id.skz_username, aName);
        click(PICK, R.id.skz_btn_next);
    }

    /** The alert the rename shows; OK closes it. */
    private String refused(String aName) {
        rename(aName);
        waitFor(() -> alert() != null);
        String message = alert();
        click("alert", R.id.alert_ok);
        return message;
    }

    @Test
    public void aNewPlayerPicksAFreeNameAndPlaysTheCheapestZTournament() {
        mServer.createUser("taken", "pw");
        // A later Z category's dearer tournament does not win over the cheapest one.
        mServer.addCategory("Z", "More Z", "z-pro");
        String name = next();

        assertEquals(text(R.string.skz_username_length_exceed_limit), refused("abcdefghijklmnopqrstuvwxyz1"));
        assertNotNull(mServer.user(name));
        assertEquals(text(R.string.skz_username_already_exists), refused("taken"));

        rename("abcdefghijklmnopqrstuvwxyz");
        waitFor(() -> shown(mWelcome, "game_image_url"));
        assertNotNull(mServer.user("abcdefghijklmnopqrstuvwxyz"));
        assertEquals("abcdefghijklmnopqrstuvwxyz", LanravoUserPreferences.instance(mContext).getUser().getUsername());
        assertEquals(1, mServer.matchIds("abcdefghijklmnopqrstuvwxyz").size());
        assertEquals("z-practice", LanravoContext.getCurrentTournament().getId());
    }

    @Test
    public void aPlayerWhoLeftBeforePickingIsBackInThePickerAndWithoutZGoesHome() throws Exception {
        loginNewUser("dan", "secret1");
        mServer.setBalance("dan", 0, 0, 5);
        launch();
        waitFor(() -> view(PICK, R.id.skz_btn_next) != null);
        // The join's refusal arrives after the picker is rebuilt.
        view(PICK, R.id.skz_btn_next).performClick();
        Thread.sleep(300); // the categories' answer is queued
        synchronized (mServer) { // the server answers once the lock is let go
            idle(); // the categories' answer sends the join
            mWelcome = mWelcomeController.recreate().get();
        }
        settle();
        click(PICK, R.id.skz_btn_next);
        waitFor(() -> mWelcome.isFinishing());
        assertEquals(HomeActivity.class.getName(), started(mWelcome));
        assertEquals(0, mServer.matchIds("dan").size());
    }

    @Test
    public void aRefusedNameThatArrivesAfterThePickerIsRebuiltIsDropped() throws Exception {
        mServer.createUser("taken", "pw");
        next();
        synchronized (mServer) { // the server answers once the lock is let go
            rename("taken");
            mWelcome = mWelcomeController.recreate().get();
        }
        settle();
    }
}
