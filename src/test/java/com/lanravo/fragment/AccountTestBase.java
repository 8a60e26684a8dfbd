package com.lanravo.fragment;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanravo.LanravoTestBase;
import com.lanravo.activity.HomeActivity;
import com.lanravo.util.LanravoUserPreferences;

import org.robolectric.Robolectric;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Account screens as a logged-in user reaches them from HomeActivity. */
public abstract class AccountTestBase extends LanravoTestBase {

    protected HomeActivity mHome;

    /** Logs the user in; the main tutorial counts as seen. */
    protected void login(String aName) {
        loginNewUser(aName, "secret1");
        LanravoUserPreferences.instance(mContext).setSeenMainTutorial(true);
    }

    protected void start() {
        mHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
    }

    protected <T extends View> T view(int aId) {
        return (T) mHome.findViewById(aId);
    }

    protected Fragment frag(String aTag) {
        return mHome.getSupportFragmentManager().findFragmentByTag(aTag);
    }

    /** A view of the dialog shown under the tag. */
    protected <T extends View> T in(String aTag, int aId) {
        Fragment f = frag(aTag);
        return f == null || f.getView() == null ? null : (T) f.getView().findViewById(aId);
    }

    protected void click(View aView) {
        aView.performClick();
        later(0);
    }

    /** Chooses a spinner item as a tap in its list does (a single selection event). */
    protected void pick(Spinner aSpinner, int aPosition) {
        aSpinner.setSelection(aPosition, false);
        later(0);
    }

    /** Idles the main looper, after moving its clock on. */
    protected void later(long aMillis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(aMillis + 50));
    }

    protected static String text(View aView) {
        return aView == null ? null : ((TextView) aView).getText().toString();
    }

    protected boolean shown(String aTag) {
        Fragment f = frag(aTag);
        return f instanceof DialogFragment && f.isAdded();
    }
}
