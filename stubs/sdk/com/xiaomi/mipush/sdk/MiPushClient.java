// Stand-in for the push SDK's MiPushClient. registerPush makes a registration id (kept for the
// app) and delivers the "register" result to the app's receiver as a broadcast.
// messageIntent builds the broadcast for a pushed message, so a test can drive the receiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String COMMAND_REGISTER = "register";

    private MiPushClient() {
    }

    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences preferences = context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
        String regId = preferences.getString("regId", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("regId", regId).apply();
        }
        MiPushCommandMessage result = new MiPushCommandMessage(COMMAND_REGISTER,
                Collections.singletonList(regId), 0);
        context.sendBroadcast(intent(context, PushMessageReceiver.TYPE_COMMAND, result));
    }

    /** The broadcast that delivers a message; type is one of PushMessageReceiver's TYPE_ values. */
    public static Intent messageIntent(Context context, String type, MiPushMessage message) {
        return intent(context, type, message);
    }

    private static Intent intent(Context context, String type, Serializable message) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_TYPE, type);
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
        return intent;
    }
}
