/*
 * Receives broadcasts without acting on them: onReceive ignores every delivered intent and
 * context.
 */
package com.yx.hospitalonline.ui.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MsgReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
