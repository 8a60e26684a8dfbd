/*
 * Shows a read-only debug summary: a fixed API version, the app version, the environment, the game
 * id, the stored user's name and id, the push token, a device fingerprint and build details. The
 * OK button goes back through the activity. The register button sets the push token state, starts
 * push registration and rebuilds the text.
 */
package com.lanravo.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravo.R;
import com.lanravo.fragment.base.BaseLanravoFragment;
import com.lanravo.model.User;
import com.lanravo.push.PushRegistrationService;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.Fingerprint;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;

/**
 * This class represents the Debug menu screen
 */
public class DebugMenuFragment extends BaseLanravoFragment {

    /**
     * A fixed string shown as the first value of the summary; nothing else in this screen reads
     * it.
     */
    private static final String LANRAVO_API_VERSION = "2.1.2.95";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_debug_menu, container, false);

        // The text is filled once when the view is built and again after each register click.
        updateDebugText(view);

        byIdWithClick(view, R.id.debug_menu_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        byIdWithClick(view, R.id.debug_menu_register, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is stored before registration starts, and the refreshed text reads the
                // token from the same preferences.
                LanravoPreferences.instance(getActivity()).savePushTokenState(true);

                PushRegistrationService.register(getActivity().getApplicationContext());

                // Show that we are trying to register a push
                Toast.makeText(getActivity(), "Registered Push", Toast.LENGTH_SHORT).show();

                // getView returns the layout made in onCreateView, so this refreshes the same text
                // view.
                updateDebugText(getView());
            }
        });

        return view;
    }

    private void updateDebugText(View view) {
        LanravoUserPreferences prefs =
                LanravoUserPreferences.instance(getActivity().getApplicationContext());

        LanravoPreferences prefGlobal =
                LanravoPreferences.instance(getActivity().getApplicationContext());

        DeviceUtils deviceUtils = new DeviceUtils(getActivity().getApplicationContext());

        TextView textView = byId(view, R.id.debug_menu_text);

        User user = prefs.getUser();
        // With no stored user, the name and id appear as empty strings rather than failing.
        String userName = user == null ? "" : user.getUsername();
        String userId = user == null ? "" : user.getId();

        // Two format resources are joined: the first takes nine arguments and the second three, in
        // exactly this order, so any resource change must keep the placeholders aligned.
        textView.setText(getString(R.string.skz_debug_menu_message_1,
                LANRAVO_API_VERSION,
                prefGlobal.getApplicationVersion(),
                prefGlobal.getEnvironmentName(),
                prefGlobal.getGameId(),
                userName,
                userId,
                (prefGlobal.getPushToken() == null ? "(NONE)"
                        : prefGlobal.getPushToken().token),
                Fingerprint.fingerprint(view.getContext()),
                Build.MANUFACTURER)
                + getString(R.string.skz_debug_menu_message_2,
                Build.MODEL,
                Build.VERSION.RELEASE,
                deviceUtils.getDeviceId()));

    }
}
