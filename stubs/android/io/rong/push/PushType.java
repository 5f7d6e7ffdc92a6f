// Stand-in for the Rong Cloud push SDK (io.rong.push.PushType): which push channel delivered a
// notification.
package io.rong.push;

public enum PushType {
    RONG, HUAWEI, XIAOMI, MEIZU, VIVO, OPPO, GOOGLE_FCM
}
