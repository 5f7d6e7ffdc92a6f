// Stand-in for the Tencent TRTC call demo module (com.tencent.liteav): not part of the real module.
// The plain call screen shared by the audio and video call activities: it shows who is called and a
// hang-up button that ends the screen. No media is sent or received, and no IM message either (no
// screen of the app shows a call's end), so a call leaves no conversation behind.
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
            finish();
        });
        root.addView(hangUp);

        setContentView(root);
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
