// Stand-in for the Tencent TRTC call demo module (com.tencent.liteav): the audio call screen, a plain
// screen naming the callee with a hang-up button (no audio).
package com.tencent.liteav.trtcaudiocalldemo.ui;

import android.content.Context;

import com.tencent.liteav.calling.CallScreen;
import com.tencent.liteav.login.model.UserModel;

import java.util.List;

public class TRTCAudioCallActivity extends CallScreen {

    public static void startCallSomeone(Context context, List<UserModel> models) {
        start(context, TRTCAudioCallActivity.class, models);
    }

    @Override
    protected String callKind() {
        return "语音通话";
    }
}
