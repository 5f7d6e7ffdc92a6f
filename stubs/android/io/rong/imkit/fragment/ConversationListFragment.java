// Stand-in for the Rong Cloud IMKit (io.rong.imkit.fragment.ConversationListFragment): a plain list of
// the stored conversations, following the store. setUri takes
// rong://<package>/conversationlist?<type name>=<gathered>&..: the named types are shown, and a type
// whose value is "true" is folded into one row that opens rong://<package>/subconversationlist?type=..
// (no type named: all conversations one by one). Taps on a row or its portrait go to the
// ConversationListBehaviorListener and, when it does not handle them, open the conversation through
// RongIM.startConversation (a folded row opens its sub-list); an unhandled long press offers
// 置顶聊天 / 取消置顶 and 删除会话.
package io.rong.imkit.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.IMStore;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConversationListFragment extends Fragment implements IMStore.Observer {
    private static final String TAG = "ConversationList";

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Runnable mRefresh = this::refresh;
    private Conversation.ConversationType[] mTypes = new Conversation.ConversationType[0];
    private final Set<Conversation.ConversationType> mGathered = new HashSet<>();
    private ListView mListView;
    private ConversationListAdapter mAdapter;

    public void setUri(Uri uri) {
        mGathered.clear();
        List<Conversation.ConversationType> types = new ArrayList<>();
        readTypes(uri, types, mGathered);
        mTypes = types.toArray(new Conversation.ConversationType[0]);
        refresh();
    }

    /** Which types the URI names, and which of them are folded into one row. */
    protected void readTypes(Uri uri, List<Conversation.ConversationType> types,
                             Set<Conversation.ConversationType> gathered) {
        if (uri == null) {
            return;
        }
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            String value = uri.getQueryParameter(type.getName());
            if (value != null) {
                types.add(type);
                if ("true".equalsIgnoreCase(value)) {
                    gathered.add(type);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mListView = new ListView(inflater.getContext());
        return mListView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Context context = requireActivity();
        mAdapter = new ConversationListAdapter(context);
        mAdapter.setOnItemClick(new ConversationListAdapter.OnPortraitItemClick() {
            @Override
            public void onPortraitItemClick(View v, UIConversation data) {
                RongIM.ConversationListBehaviorListener listener =
                        RongContext.getInstance().getConversationListBehaviorListener();
                if (data.isGathered() || listener == null || !listener.onConversationPortraitClick(context,
                        data.getConversationType(), data.getConversationTargetId())) {
                    click(context, v, data);
                }
            }

            @Override
            public boolean onPortraitItemLongClick(View v, UIConversation data) {
                RongIM.ConversationListBehaviorListener listener =
                        RongContext.getInstance().getConversationListBehaviorListener();
                return listener != null && listener.onConversationPortraitLongClick(context,
                        data.getConversationType(), data.getConversationTargetId());
            }
        });
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener((parent, row, position, id) -> click(context, row, mAdapter.getItem(position)));
        mListView.setOnItemLongClickListener((parent, row, position, id) -> {
            UIConversation data = mAdapter.getItem(position);
            RongIM.ConversationListBehaviorListener listener =
                    RongContext.getInstance().getConversationListBehaviorListener();
            if (listener != null && listener.onConversationLongClick(context, row, data)) {
                return true;
            }
            if (data.isGathered()) {
                return false;
            }
            showOptions(context, data);
            return true;
        });
        IMStore.getInstance().addObserver(this);
        refresh();
    }

    /** A tap on a row (or its unhandled portrait): the listener's, else opening it; a folded row opens its sub-list. */
    private static void click(Context context, View row, UIConversation data) {
        RongIM.ConversationListBehaviorListener listener =
                RongContext.getInstance().getConversationListBehaviorListener();
        if (data.isGathered() || listener == null || !listener.onConversationClick(context, row, data)) {
            open(context, data);
        }
    }

    /** The default long-press menu: pin or unpin the conversation, or delete it. */
    private static void showOptions(Context context, UIConversation data) {
        final Conversation.ConversationType type = data.getConversationType();
        final String targetId = data.getConversationTargetId();
        final boolean top = data.isTop();
        new AlertDialog.Builder(context)
                .setTitle(data.getUIConversationTitle())
                .setItems(new String[]{top ? "取消置顶" : "置顶聊天", "删除会话"}, (dialog, which) -> {
                    if (which == 0) {
                        IMStore.getInstance().setConversationToTop(type, targetId, !top);
                    } else {
                        IMStore.getInstance().removeConversation(type, targetId);
                    }
                })
                .show();
    }

    private static void open(Context context, UIConversation data) {
        if (!data.isGathered()) {
            RongIM.getInstance().startConversation(context, data.getConversationType(),
                    data.getConversationTargetId(), data.getUIConversationTitle(), null);
            return;
        }
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("subconversationlist")
                .appendQueryParameter("type", data.getConversationType().getName())
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no activity for " + uri);
        }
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
        Activity activity = getActivity();
        if (mAdapter == null || activity == null) {
            return;
        }
        mAdapter.removeAll();
        Map<Conversation.ConversationType, UIConversation> gatheredRows = new LinkedHashMap<>();
        for (Conversation conversation : IMStore.getInstance().getConversationList(mTypes)) {
            Conversation.ConversationType type = conversation.getConversationType();
            if (!mGathered.contains(type)) {
                mAdapter.add(UIConversation.obtain(activity, conversation, false));
                continue;
            }
            UIConversation row = gatheredRows.get(type);
            if (row == null) {
                row = UIConversation.obtain(activity, conversation, true);
                gatheredRows.put(type, row);
                mAdapter.add(row);
            } else {
                row.setUnReadMessageCount(row.getUnReadMessageCount() + conversation.getUnreadMessageCount());
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        IMStore.getInstance().removeObserver(this);
        mMainHandler.removeCallbacks(mRefresh);
        super.onDestroyView();
    }
}
