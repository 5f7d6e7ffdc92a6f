// Stand-in for the Rong Cloud IMKit (io.rong.imkit.fragment.ConversationFragment): the chat view of
// one conversation. The conversation comes from the hosting activity's intent data
// (rong://<package>/conversation/<type>?targetId=..). The view is the app's layout
// "rc_fr_conversation" when it has one (its ListView and RongExtension are used), else a plain
// list above a RongExtension. The list shows the stored messages through the registered item
// providers and follows the store; opening the conversation clears its unread count.
package io.rong.imkit.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.IMStore;
import io.rong.imlib.model.Conversation;

import java.util.Locale;

public class ConversationFragment extends Fragment implements IMStore.Observer {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Runnable mRefresh = this::refresh;
    private Conversation.ConversationType mConversationType;
    private String mTargetId;
    private ListView mListView;
    private MessageListAdapter mAdapter;
    private RongExtension mExtension;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        int layout = context.getResources().getIdentifier("rc_fr_conversation", "layout", context.getPackageName());
        View inflated = layout != 0 ? inflater.inflate(layout, container, false) : null;
        ViewGroup root;
        if (inflated instanceof ViewGroup) {
            root = (ViewGroup) inflated;
        } else {
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            if (inflated != null) {
                column.addView(inflated);
            }
            root = column;
        }
        // This stub finds the message list and the input bar by type, taking the first ListView
        // and the first RongExtension in the layout, not by their view ids. Any ListView placed
        // earlier in "rc_fr_conversation" would be used as the message list.
        mListView = findFirst(root, ListView.class);
        if (mListView == null) {
            mListView = new ListView(context);
            root.addView(mListView, 0, root instanceof LinearLayout
                    ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)
                    : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mExtension = findFirst(root, RongExtension.class);
        if (mExtension == null) {
            mExtension = new RongExtension(context);
            int id = context.getResources().getIdentifier("rc_extension", "id", context.getPackageName());
            if (id != 0) {
                mExtension.setId(id);
            }
            root.addView(mExtension, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readConversation();
        mAdapter = new MessageListAdapter(requireActivity());
        mListView.setAdapter(mAdapter);
        mExtension.setFragment(this);
        mExtension.setConversation(mConversationType, mTargetId);
        IMStore.getInstance().addObserver(this);
        refresh();
    }

    private void readConversation() {
        Activity activity = getActivity();
        Uri uri = activity == null || activity.getIntent() == null ? null : activity.getIntent().getData();
        if (uri == null) {
            return;
        }
        mTargetId = uri.getQueryParameter("targetId");
        String type = uri.getLastPathSegment();
        if (type != null) {
            try {
                mConversationType = Conversation.ConversationType.valueOf(type.toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                mConversationType = Conversation.ConversationType.PRIVATE;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onStoreChanged() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            refresh();
        } else {
            mMainHandler.post(mRefresh);
        }
    }

    private void refresh() {
        if (mAdapter == null || mConversationType == null || mTargetId == null) {
            return;
        }
        IMStore store = IMStore.getInstance();
        if (isResumed() && store.getUnreadCount(mConversationType, mTargetId) > 0) {
            store.clearUnread(mConversationType, mTargetId); // tells observers again, with nothing unread
            return;
        }
        mAdapter.setMessages(store.getMessages(mConversationType, mTargetId));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (mExtension == null || !mExtension.onActivityPluginResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        IMStore.getInstance().removeObserver(this);
        mMainHandler.removeCallbacks(mRefresh);
        if (mExtension != null) {
            mExtension.onDestroy();
        }
        super.onDestroyView();
    }

    static <T extends View> T findFirst(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findFirst(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
