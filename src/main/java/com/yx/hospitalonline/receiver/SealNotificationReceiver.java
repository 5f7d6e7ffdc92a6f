package com.yx.hospitalonline.receiver;

import io.rong.push.PushType;
import io.rong.push.notification.PushMessageReceiver;

/**
 * Receives the IM push SDK's reports. When Huawei push reports that its HMS core must be updated,
 * needUpdate is set and MainActivity asks RongPushClient to resolve it.
 */
public class SealNotificationReceiver extends PushMessageReceiver {

    /** Set by onThirdPartyPushState; MainActivity resets it after asking for the update. */
    public static boolean needUpdate = false;

    /** HMS status code "resolution required" (the HMS core must be installed or updated). */
    private static final long HMS_RESOLUTION_REQUIRED = 6;

    @Override
    public void onThirdPartyPushState(PushType pushType, String action, long resultCode) {
        super.onThirdPartyPushState(pushType, action, resultCode);
        if (pushType == PushType.HUAWEI && resultCode == HMS_RESOLUTION_REQUIRED) {
            needUpdate = true;
        }
    }
}
