// Stand-in for the Tencent TRTC call demo module (com.tencent.liteav): the video call screen, a plain
// screen naming the callee with a hang-up button (no camera or video).
package com.tencent.liteav.trtcvideocalldemo.ui;

import android.content.Context;

import com.tencent.liteav.calling.CallScreen;
import com.tencent.liteav.login.model.UserModel;

import java.util.List;

public class TRTCVideoCallActivity extends CallScreen {

    public static void startCallSomeone(Context context, List<UserModel> models) {
        start(context, TRTCVideoCallActivity.class, models);
    }

    @Override
    protected String callKind() {
        return "视频通话";
    }
}
