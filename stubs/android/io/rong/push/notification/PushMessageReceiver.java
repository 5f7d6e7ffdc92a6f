// Stand-in for the Rong Cloud push SDK (io.rong.push.notification.PushMessageReceiver): the app's
// push receiver base. There is no push service here; a broadcast with the push state action below
// (extras "pushType", "action" and "resultCode") is handed to onThirdPartyPushState.
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.rong.push.PushType;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_THIRD_PARTY_PUSH_STATE = "io.rong.push.intent.THIRD_PARTY_PUSH_STATE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_THIRD_PARTY_PUSH_STATE.equals(intent.getAction())) {
            return;
        }
        PushType type = PushType.RONG;
        String typeName = intent.getStringExtra("pushType");
        if (typeName != null) {
            try {
                type = PushType.valueOf(typeName);
            } catch (IllegalArgumentException ignored) {
                // unknown channel: treated as Rong's own
            }
        }
        onThirdPartyPushState(type, intent.getStringExtra("action"), intent.getLongExtra("resultCode", 0));
    }

    public void onThirdPartyPushState(PushType pushType, String action, long resultCode) {
    }
}
