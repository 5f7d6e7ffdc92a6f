package com.yx.hospitalonline.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.yx.hospitalonline.MainActivity;
import com.yx.hospitalonline.bean.info.IMExtraBean;
import com.yx.hospitalonline.bean.result.StaffInfoResult;
import com.yx.hospitalonline.pharmacist.YSMainActivity;
import com.yx.hospitalonline.ui.WelcomeActivity;
import com.yx.hospitalonline.ui.im.IMManager;
import com.yx.hospitalonline.utils.UserUtilsKt;

import io.rong.imlib.model.Conversation;
import io.rong.push.PushType;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

/**
 * Receives the IM push notifications. Arrived notifications are shown by the push SDK as usual;
 * a tapped one opens the chat it belongs to (its target id; one containing "_" is a group), or the
 * signed-in user's main screen when it names no chat, or the launcher route when nobody is signed
 * in. When Huawei push reports that its HMS core must be updated, needUpdate is set and
 * MainActivity asks RongPushClient to resolve it.
 */
public class SealNotificationReceiver extends PushMessageReceiver {

    /** Set by onThirdPartyPushState; MainActivity resets it after asking for the update. */
    public static boolean needUpdate = false;

    /** HMS status code "resolution required" (the HMS core must be installed or updated). */
    private static final long HMS_RESOLUTION_REQUIRED = 6;

    @Override
    public boolean onNotificationMessageArrived(Context context, PushType pushType,
                                                PushNotificationMessage message) {
        // false: the push SDK shows the notification itself
        return false;
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushType pushType,
                                                PushNotificationMessage message) {
        String targetId = message == null ? null : message.getTargetId();
        String title = message == null ? null : message.getPushTitle();
        if (!UserUtilsKt.isLogin()) {
            start(context, WelcomeActivity.class);
        } else if (!TextUtils.isEmpty(targetId)) {
            Conversation.ConversationType type = targetId.contains("_")
                    ? Conversation.ConversationType.GROUP : Conversation.ConversationType.PRIVATE;
            IMManager.getInstance().startConversationIM(context, type, targetId,
                    title == null ? "" : title, new IMExtraBean());
        } else {
            StaffInfoResult.StaffInfoBean user = UserUtilsKt.getUser();
            boolean pharmacist = user != null && "4".equals(user.getEXPERT_TYPE());
            start(context, pharmacist ? YSMainActivity.class : MainActivity.class);
        }
        return true;
    }

    @Override
    public void onThirdPartyPushState(PushType pushType, String action, long resultCode) {
        super.onThirdPartyPushState(pushType, action, resultCode);
        if (pushType == PushType.HUAWEI && resultCode == HMS_RESOLUTION_REQUIRED) {
            needUpdate = true;
        }
    }

    private static void start(Context context, Class<?> screen) {
        Intent intent = new Intent(context, screen);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
