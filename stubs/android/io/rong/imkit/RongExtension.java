// Stand-in for the Rong Cloud IMKit (io.rong.imkit.RongExtension): the input bar under a
// conversation — an EditText with a send button (sends a TextMessage through RongIM) and a row of
// buttons, one per plugin of the registered extension modules, each calling plugin.onClick.
// Results of startActivityForPluginResult come back to the plugin through the conversation fragment.
// The voice button stands in for hold-to-talk: the phone's sound recorder (RECORD_SOUND_ACTION)
// records, and the file it hands back is sent as a VoiceMessage of its length in seconds.
package io.rong.imkit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RongExtension extends LinearLayout {
    private static final String TAG = "RongExtension";
    private static final int FIRST_PLUGIN_REQUEST = 0x8000;

    private final EditText mInput;
    private final Button mSend;
    private final Button mVoice;
    private final HorizontalScrollView mPluginScroll;
    private final LinearLayout mPluginRow;
    private final List<IPluginModule> mPlugins = new ArrayList<>();
    private final List<IExtensionModule> mAttachedModules = new ArrayList<>();
    private final Map<Integer, Object[]> mPendingRequests = new HashMap<>();
    private int mNextRequest = FIRST_PLUGIN_REQUEST;
    private Fragment mFragment;
    private Conversation.ConversationType mConversationType;
    private String mTargetId;
    private InputBar.Style mStyle = InputBar.Style.STYLE_SWITCH_CONTAINER_EXTENSION;

    public RongExtension(Context context) {
        this(context, null);
    }

    public RongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout inputRow = new LinearLayout(context);
        inputRow.setOrientation(HORIZONTAL);
        mVoice = new Button(context);
        mVoice.setText("语音");
        mVoice.setOnClickListener(v -> recordVoice());
        inputRow.addView(mVoice, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mInput = new EditText(context);
        mInput.setHint("输入消息");
        inputRow.addView(mInput, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        mSend = new Button(context);
        mSend.setText("发送");
        mSend.setOnClickListener(v -> sendText());
        inputRow.addView(mSend, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(inputRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mPluginScroll = new HorizontalScrollView(context);
        mPluginRow = new LinearLayout(context);
        mPluginRow.setOrientation(HORIZONTAL);
        mPluginScroll.addView(mPluginRow);
        addView(mPluginScroll, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    public Fragment getFragment() {
        return mFragment;
    }

    /** Attaches the registered extension modules and shows their plugins for this conversation. */
    public void setConversation(Conversation.ConversationType conversationType, String targetId) {
        mConversationType = conversationType;
        mTargetId = targetId;
        detachModules();
        mPlugins.clear();
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            module.onAttachedToExtension(this);
            mAttachedModules.add(module);
            List<IPluginModule> plugins = module.getPluginModules(conversationType);
            if (plugins != null) {
                for (IPluginModule plugin : plugins) {
                    if (plugin != null) {
                        mPlugins.add(plugin);
                    }
                }
            }
        }
        renderPlugins();
    }

    /** Detaches the extension modules (called when the conversation view goes away). */
    public void onDestroy() {
        detachModules();
    }

    private void detachModules() {
        for (IExtensionModule module : mAttachedModules) {
            module.onDetachedFromExtension();
        }
        mAttachedModules.clear();
    }

    public Conversation.ConversationType getConversationType() {
        return mConversationType;
    }

    public String getTargetId() {
        return mTargetId;
    }

    public List<IPluginModule> getPluginModules() {
        return new ArrayList<>(mPlugins);
    }

    public void addPlugin(IPluginModule plugin) {
        if (plugin != null && !mPlugins.contains(plugin)) {
            mPlugins.add(plugin);
            renderPlugins();
        }
    }

    public void removePlugin(IPluginModule plugin) {
        if (plugin != null && mPlugins.remove(plugin)) {
            renderPlugins();
        }
    }

    public void setInputBarStyle(InputBar.Style style) {
        // Only the plugin row follows the style in this stub: hasExtension() shows or hides it.
        // The voice button and the input field stay visible whatever the style, whereas in IMKit
        // the style also decides which input controls appear.
        mStyle = style;
        mPluginScroll.setVisibility(style.hasExtension() ? VISIBLE : GONE);
    }

    public InputBar.Style getInputBarStyle() {
        return mStyle;
    }

    /** Starts the intent from the conversation fragment; the result goes to plugin.onActivityResult. */
    public void startActivityForPluginResult(Intent intent, int requestCode, IPluginModule plugin) {
        int code = mNextRequest;
        mNextRequest = mNextRequest >= 0xFFFF ? FIRST_PLUGIN_REQUEST : mNextRequest + 1;
        mPendingRequests.put(code, new Object[]{plugin, requestCode});
        if (mFragment != null && mFragment.isAdded()) {
            mFragment.startActivityForResult(intent, code);
        } else {
            mPendingRequests.remove(code);
            getContext().startActivity(intent);
        }
    }

    /** Routes a result of startActivityForPluginResult to its plugin; false when it is not one. */
    public boolean onActivityPluginResult(int requestCode, int resultCode, Intent data) {
        Object[] pending = mPendingRequests.remove(requestCode);
        if (pending == null) {
            return false;
        }
        if (pending[0] == null) { // the sound recorder of the voice button
            if (resultCode == android.app.Activity.RESULT_OK && data != null && data.getData() != null) {
                sendVoice(data.getData());
            }
            return true;
        }
        ((IPluginModule) pending[0]).onActivityResult((Integer) pending[1], resultCode, data);
        return true;
    }

    public void showRequestPermissionFailedAlter(String content) {
        try {
            new AlertDialog.Builder(getContext()).setMessage(content)
                    .setPositiveButton(android.R.string.ok, null).show();
        } catch (RuntimeException e) {
            Log.w(TAG, "showRequestPermissionFailedAlter: " + content);
        }
    }

    private void recordVoice() {
        if (mFragment == null || !mFragment.isAdded() || mConversationType == null) {
            return;
        }
        Intent intent = new Intent(android.provider.MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        if (intent.resolveActivity(getContext().getPackageManager()) == null) {
            android.widget.Toast.makeText(getContext(), "无法录音", android.widget.Toast.LENGTH_SHORT).show();
            return;
        }
        int code = mNextRequest;
        mNextRequest = mNextRequest >= 0xFFFF ? FIRST_PLUGIN_REQUEST : mNextRequest + 1;
        mPendingRequests.put(code, new Object[]{null, 0});
        mFragment.startActivityForResult(intent, code);
    }

    private void sendVoice(android.net.Uri uri) {
        int seconds = voiceSeconds(uri);
        if (seconds < 1) {
            android.widget.Toast.makeText(getContext(), "录音时间太短", android.widget.Toast.LENGTH_SHORT).show();
            return;
        }
        Message message = Message.obtain(mTargetId, mConversationType, io.rong.message.VoiceMessage.obtain(uri, seconds));
        RongIM.getInstance().sendMessage(message, null, null, null);
    }

    /** The clip's length in whole seconds: from the media's metadata, or a WAV file's header; 0 if unknown. */
    private int voiceSeconds(android.net.Uri uri) {
        try {
            android.media.MediaMetadataRetriever r = new android.media.MediaMetadataRetriever();
            r.setDataSource(getContext(), uri);
            String ms = r.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
            r.release();
            if (ms != null) {
                return (int) Math.round(Long.parseLong(ms) / 1000.0);
            }
        } catch (RuntimeException | java.io.IOException e) {
            Log.w(TAG, "no metadata for " + uri);
        }
        try (java.io.InputStream in = "file".equals(uri.getScheme()) ? new java.io.FileInputStream(uri.getPath())
                : getContext().getContentResolver().openInputStream(uri)) {
            byte[] h = new byte[44];
            if (in == null || in.read(h) != 44 || !"RIFF".equals(new String(h, 0, 4, "US-ASCII"))
                    || !"WAVE".equals(new String(h, 8, 4, "US-ASCII"))) {
                return 0;
            }
            java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(h).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            int byteRate = b.getInt(28);
            long dataBytes = b.getInt(40) & 0xFFFFFFFFL;
            return byteRate <= 0 ? 0 : (int) Math.round((double) dataBytes / byteRate);
        } catch (java.io.IOException e) {
            return 0;
        }
    }

    private void sendText() {
        String text = mInput.getText().toString();
        if (TextUtils.isEmpty(text.trim()) || mConversationType == null || TextUtils.isEmpty(mTargetId)) {
            return;
        }
        Message message = Message.obtain(mTargetId, mConversationType, TextMessage.obtain(text));
        RongIM.getInstance().sendMessage(message, null, null, null);
        mInput.setText("");
    }

    private void renderPlugins() {
        mPluginRow.removeAllViews();
        Context context = getContext();
        int icon = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,
                context.getResources().getDisplayMetrics());
        for (final IPluginModule plugin : mPlugins) {
            Button button = new Button(context);
            String title;
            try {
                title = plugin.obtainTitle(context);
            } catch (RuntimeException e) {
                title = null;
            }
            button.setText(title != null ? title : plugin.getClass().getSimpleName());
            try {
                Drawable drawable = plugin.obtainDrawable(context);
                if (drawable != null) {
                    drawable.setBounds(0, 0, icon, icon);
                    button.setCompoundDrawables(null, drawable, null, null);
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "no icon for " + plugin.getClass().getSimpleName());
            }
            button.setOnClickListener(v -> {
                if (mFragment != null) {
                    plugin.onClick(mFragment, RongExtension.this);
                }
            });
            mPluginRow.addView(button);
        }
    }
}
