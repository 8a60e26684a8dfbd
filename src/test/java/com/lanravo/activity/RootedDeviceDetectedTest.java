package com.lanravo.activity;

import android.view.View;
import android.widget.TextView;

import com.lanravo.LanravoTestBase;
import com.lanravo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rooted-device block: its alert, and OK closes it. */
@RunWith(RobolectricTestRunner.class)
public class RootedDeviceDetectedTest extends LanravoTestBase {

    @Test
    public void alertShowsAndOkCloses() {
        RootedDeviceDetected activity = Robolectric.buildActivity(RootedDeviceDetected.class).setup().get();
        idle();
        View alert = activity.getSupportFragmentManager().findFragmentByTag("alert").getView();
        assertEquals("Rooted device", ((TextView) alert.findViewById(R.id.alert_title)).getText().toString());
        assertEquals("Lanravo cannot run on a rooted device.",
                ((TextView) alert.findViewById(R.id.alert_message)).getText().toString());
        assertEquals(View.GONE, alert.findViewById(R.id.alert_cancel).getVisibility());
        alert.findViewById(R.id.alert_ok).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
