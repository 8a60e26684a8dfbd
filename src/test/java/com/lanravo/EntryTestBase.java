package com.lanravo;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.lanravo.activity.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.game.GameActivity;

import static org.robolectric.Shadows.shadowOf;

/** The entry tests: the game launches Lanravo, and the screens of WelcomeActivity. */
public abstract class EntryTestBase extends LanravoTestBase {

    protected GameActivity mGame;
    protected WelcomeActivity mWelcome;
    protected ActivityController<WelcomeActivity> mWelcomeController;

    /** The game calls Lanravo.launch; the activity it starts is built. */
    protected WelcomeActivity launch() {
        mGame = Robolectric.buildActivity(GameActivity.class).setup().get();
        Lanravo.launch(mGame);
        Intent intent = shadowOf(mGame).getNextStartedActivity();
        mWelcomeController = Robolectric.buildActivity(WelcomeActivity.class, intent).setup();
        mWelcome = mWelcomeController.get();
        idle();
        return mWelcome;
    }

    /** The fragment under the tag, or the welcome screen's content when the tag is null. */
    protected Fragment frag(String aTag) {
        return aTag == null ? mWelcome.getSupportFragmentManager().findFragmentById(R.id.contents_container)
                : mWelcome.getSupportFragmentManager().findFragmentByTag(aTag);
    }

    protected View view(String aTag, int aId) {
        Fragment f = frag(aTag);
        return f == null || !f.isAdded() || f.getView() == null ? null : f.getView().findViewById(aId);
    }

    protected void type(String aTag, int aId, String aText) {
        ((TextView) view(aTag, aId)).setText(aText);
    }

    protected void click(String aTag, int aId) {
        view(aTag, aId).performClick();
        idle();
    }

    /** The message of the shown GeneralAlertDialog, or null. */
    protected String alert() {
        TextView message = (TextView) view("alert", R.id.alert_message);
        return message == null ? null : message.getText().toString();
    }

    /** The class name of the activity aActivity started last, or null. */
    protected static String started(Activity aActivity) {
        Intent intent = shadowOf(aActivity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    protected String text(int aRes, Object... aArgs) {
        return mContext.getString(aRes, aArgs);
    }

    protected static boolean shown(FragmentActivity aActivity, String aTag) {
        Fragment f = aActivity.getSupportFragmentManager().findFragmentByTag(aTag);
        return f != null && f.isAdded();
    }
}
