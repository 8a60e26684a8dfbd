package com.lanravo.tracking;

import android.content.Context;

import com.kochava.android.tracker.Feature;
import com.lanravo.util.LanravoPreferences;

import java.util.HashMap;

public class TrackManager {

    private static Feature kTracker = null;

    private static String SKZ_KOCHAVA_EVENT_DEPOSIT = "deposit";

    private static String SKZ_KOCHAVA_IDENTITY_USERID = "lanravo_userId";

    private static String SKZ_KOCHAVA_PARTNER_NAME = "lanravo";

    private static String SKZ_KOCHAVA_GAME_ID = "partnerId";

    /**
     * Creates the Kochava tracker with the partner name and stored game id. This runs only on the
     * first call, so later calls keep the first game id.
     */
    public static void initTracker(Context context) {
        // the tracker is only created once
        if (kTracker == null) {

            HashMap<String, Object> data = new HashMap<>();
            data.put("partner_name", SKZ_KOCHAVA_PARTNER_NAME);
            data.put(SKZ_KOCHAVA_GAME_ID, LanravoPreferences.instance(context).getGameId());

            kTracker = new Feature(context, data);
        }
    }

    /**
     * Send identity of user to Kochava
     * @param userId String Lanravo id to send to Kochava
     */
    public static void sendIdentityLinkEvent(String userId) {
        // Requires initTracker to have run, because kTracker stays null until then.
        HashMap<String, String> data = new HashMap<>();
        data.put(SKZ_KOCHAVA_IDENTITY_USERID, userId);
        kTracker.linkIdentity(data);
    }

    /**
     * Send amount of deposit to Kochava
     * @param depositAmount String deposit amount to send
     */
    public static void sendDepositAmountEvent(String depositAmount) {
        // Also requires initTracker first. The amount is passed through as the given string.
        kTracker.event(SKZ_KOCHAVA_EVENT_DEPOSIT, depositAmount);
    }


}
