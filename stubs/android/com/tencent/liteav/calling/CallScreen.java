// Stand-in for the Tencent TRTC call demo module (com.tencent.liteav): not part of the real module.
// The plain call screen shared by the audio and video call activities: it shows who is called and a
// hang-up button that ends the screen. No media is sent or received. Hanging up records the call's
// end in each callee's private chat as the hang-up IM message (object name
// "YST:TRTCInvaiteMsghangup", when the app registered a type for it), as the real module signals it.
package com.tencent.liteav.calling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.liteav.login.model.UserModel;

import java.util.ArrayList;
import java.util.List;

public abstract class CallScreen extends Activity {

    public static final String EXTRA_USER_MODELS = "user_models";

    /** View id of the hang-up button. */
    public static final int ID_HANG_UP = 0x7e0a0001;
    /** View id of the text naming the called users. */
    public static final int ID_CALLEE = 0x7e0a0002;

    private List<UserModel> mCallees = new ArrayList<>();

    protected static void start(Context context, Class<? extends CallScreen> screen, List<UserModel> models) {
        Intent intent = new Intent(context, screen);
        intent.putExtra(EXTRA_USER_MODELS, new ArrayList<>(models == null ? new ArrayList<UserModel>() : models));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** "语音通话" or "视频通话". */
    protected abstract String callKind();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object extra = getIntent().getSerializableExtra(EXTRA_USER_MODELS);
        if (extra instanceof List) {
            mCallees = (List<UserModel>) extra;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);

        TextView callee = new TextView(this);
        callee.setId(ID_CALLEE);
        callee.setGravity(Gravity.CENTER);
        callee.setTextSize(20);
        callee.setText(callKind() + "\n" + calleeNames());
        root.addView(callee);

        Button hangUp = new Button(this);
        hangUp.setId(ID_HANG_UP);
        hangUp.setText("挂断");
        hangUp.setOnClickListener(v -> {
            recordHangUp();
            finish();
        });
        root.addView(hangUp);

        setContentView(root);
    }

    /** Object name of the IM message that tells the other side the call ended. */
    public static final String HANG_UP_OBJECT_NAME = "YST:TRTCInvaiteMsghangup";

    private final long mStartedAt = System.currentTimeMillis();
    private boolean mEnded;

    @Override
    public void onBackPressed() {
        recordHangUp();
        super.onBackPressed();
    }

    /** Sends the hang-up message (content "通话结束 mm:ss", extra {"dzId","callType"}) to each callee once. */
    private void recordHangUp() {
        if (mEnded) {
            return;
        }
        mEnded = true;
        io.rong.imlib.IMStore store = io.rong.imlib.IMStore.getInstance();
        if (store.getMessageType(HANG_UP_OBJECT_NAME) == null) {
            return;
        }
        long seconds = (System.currentTimeMillis() - mStartedAt) / 1000;
        for (UserModel model : mCallees) {
            if (model.userId == null || model.userId.isEmpty()) {
                continue;
            }
            try {
                org.json.JSONObject extra = new org.json.JSONObject();
                extra.put("dzId", model.mRoomDzId == null ? "" : model.mRoomDzId);
                extra.put("callType", callKind().startsWith("视频") ? "0" : "1");
                org.json.JSONObject json = new org.json.JSONObject();
                json.put("content", String.format(java.util.Locale.US, "通话结束 %02d:%02d", seconds / 60, seconds % 60));
                json.put("extra", extra.toString());
                io.rong.imlib.model.MessageContent content = store.decode(HANG_UP_OBJECT_NAME,
                        json.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
                io.rong.imlib.RongIMClient.getInstance().sendMessage(io.rong.imlib.model.Message.obtain(model.userId,
                        io.rong.imlib.model.Conversation.ConversationType.PRIVATE, content), null, null, null);
            } catch (org.json.JSONException e) {
                android.util.Log.w("CallScreen", "hang-up message: " + e);
            }
        }
    }

    public List<UserModel> getCallees() {
        return mCallees;
    }

    private String calleeNames() {
        StringBuilder names = new StringBuilder();
        for (UserModel model : mCallees) {
            if (names.length() > 0) {
                names.append("、");
            }
            String name = model.userName != null && !model.userName.isEmpty() ? model.userName : model.userId;
            names.append(name == null ? "" : name);
        }
        return names.toString();
    }
}
