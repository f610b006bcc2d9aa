// Stand-in for the push SDK's PushMessageReceiver: hands the message of a received
// MiPushClient.ACTION_RECEIVE_MESSAGE intent to the callback that its EXTRA_TYPE names.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reads EXTRA_TYPE and EXTRA_MESSAGE from the broadcast and calls the matching callback; a
 * "register" command calls onReceiveRegisterResult, then onCommandResult. Unknown types do
 * nothing, and every callback is empty until overridden.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    /** Extra: which callback the intent is for, one of the TYPE_ values. */
    public static final String EXTRA_TYPE = "mipush.type";
    /** Extra: the MiPushMessage or MiPushCommandMessage (Serializable). */
    public static final String EXTRA_MESSAGE = "mipush.message";
    public static final String TYPE_PASS_THROUGH = "passThrough";
    public static final String TYPE_NOTIFICATION_CLICKED = "notificationClicked";
    public static final String TYPE_NOTIFICATION_ARRIVED = "notificationArrived";
    public static final String TYPE_COMMAND = "command";

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra(EXTRA_TYPE);
        Object message = intent.getSerializableExtra(EXTRA_MESSAGE);
        if (TYPE_PASS_THROUGH.equals(type)) {
            onReceivePassThroughMessage(context, (MiPushMessage) message);
        } else if (TYPE_NOTIFICATION_CLICKED.equals(type)) {
            onNotificationMessageClicked(context, (MiPushMessage) message);
        } else if (TYPE_NOTIFICATION_ARRIVED.equals(type)) {
            onNotificationMessageArrived(context, (MiPushMessage) message);
        } else if (TYPE_COMMAND.equals(type)) {
            MiPushCommandMessage command = (MiPushCommandMessage) message;
            if (MiPushClient.COMMAND_REGISTER.equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            }
            onCommandResult(context, command);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
