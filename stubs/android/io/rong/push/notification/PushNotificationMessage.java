// Stand-in for the Rong Cloud push SDK (io.rong.push.notification.PushNotificationMessage): the
// content of one push notification, carried in the broadcast's extras.
package io.rong.push.notification;

import android.os.Bundle;

public class PushNotificationMessage {
    public static final String EXTRA_TARGET_ID = "targetId";
    public static final String EXTRA_TITLE = "pushTitle";
    public static final String EXTRA_CONTENT = "pushContent";
    public static final String EXTRA_DATA = "pushData";

    private String targetId;
    private String pushTitle;
    private String pushContent;
    private String pushData;

    public static PushNotificationMessage fromBundle(Bundle extras) {
        PushNotificationMessage message = new PushNotificationMessage();
        if (extras != null) {
            message.targetId = extras.getString(EXTRA_TARGET_ID);
            message.pushTitle = extras.getString(EXTRA_TITLE);
            message.pushContent = extras.getString(EXTRA_CONTENT);
            message.pushData = extras.getString(EXTRA_DATA);
        }
        return message;
    }

    public String getTargetId() { return targetId; }
    public void setTargetId(String targetId) { this.targetId = targetId; }
    public String getPushTitle() { return pushTitle; }
    public void setPushTitle(String pushTitle) { this.pushTitle = pushTitle; }
    public String getPushContent() { return pushContent; }
    public void setPushContent(String pushContent) { this.pushContent = pushContent; }
    public String getPushData() { return pushData; }
    public void setPushData(String pushData) { this.pushData = pushData; }
}
