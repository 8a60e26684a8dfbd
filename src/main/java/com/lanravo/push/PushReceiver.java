package com.lanravo.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.lanravo.Lanravo;

/**
 * The app's receiving end for the push service's message broadcast: the message's extras, named as
 * PushMessage's fields, become a PushMessage that PushRoutingService shows or stores.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context aContext, Intent aIntent) {
        JsonObject json = new JsonObject();
        Bundle extras = aIntent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                json.add(key, Lanravo.GSON.toJsonTree(extras.get(key)));
            }
        }
        PushRoutingService.onPushReceived(aContext, Lanravo.GSON.fromJson(json, PushMessage.class));
    }
}
