/*
 * Popup that lists instant-messaging conversations in a ListView and opens the one chosen in the
 * conversation screen. onViewCreated captures the context, sets a slide-in animation and bottom
 * gravity relative to an anchor, and builds the conversation adapter. Every other method uses that
 * adapter or context, so it needs onViewCreated to have run. Callers fill the list through
 * setData, or through clearData followed by addData and notifData. They then set the title with
 * setMessageViewTitle, which reads the adapter's count.
 */
package com.yx.hospitalonline.view.basepop;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yx.hospitalonline.R;
import com.yx.hospitalonline.bean.info.IMExtraBean;
import com.yx.hospitalonline.ui.im.IMManager;
import com.yx.hospitalonline.ui.im.adapter.ConversationListAdapterEx;
import com.yx.hospitalonline.ui.tab.MessageTabFragment;
import com.yx.hospitalonline.utils.RongIMExtraUtil;
import com.yx.hospitalonline.utils.TextViewUtilsKt;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

import java.util.List;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.SimpleAnimationUtils;

public class TabIMMessagePopView extends BasePopupWindow {

    TextView tvMessageTitle;
    ListView mListView;
    private Context mContext;
    /**
     * ListView adapter holding the UIConversation rows built from Conversation objects.
     */
    private ConversationListAdapterEx mCommonRecyclerAdapter;

    /**
     * Gravity is applied relative to the anchor that the popup is shown at, and is combined with
     * BOTTOM in onViewCreated.
     */
    private GravityMode gravityMode = GravityMode.RELATIVE_TO_ANCHOR;


    public TabIMMessagePopView(Context context) {
        super(context);

    }

    /**
     * Empties the adapter and redraws at once.
     */
    public void clearData() {
        mCommonRecyclerAdapter.removeAll();
        mCommonRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Appends one conversation without redrawing, so notifData must be called after a batch of
     * adds.
     */
    public void addData(Conversation data) {
        UIConversation uiConversation = UIConversation.obtain(mContext, data, false);
        mCommonRecyclerAdapter.add(uiConversation);
    }
    public void notifData() {
        mCommonRecyclerAdapter.notifyDataSetChanged();
    }
    /**
     * Rebuilds the list from scratch, wrapping each Conversation, and redraws once at the end; an
     * empty list leaves no rows.
     */
    public void setData(List<Conversation> data) {
        mCommonRecyclerAdapter.removeAll();

        for (Conversation item : data) {
            UIConversation uiConversation = UIConversation.obtain(mContext, item, false);

            mCommonRecyclerAdapter.addCollection(uiConversation);
        }

        mCommonRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View contentView) {
        // The context is taken from the inflated view here rather than in the constructor, so it
        // is null until this method runs.
        mContext = contentView.getContext();

        setShowAnimator(SimpleAnimationUtils.getDefaultSlideFromBottomAnimationSet(contentView));
        setPopupGravity(gravityMode, Gravity.BOTTOM);

        mListView = (ListView) contentView.findViewById(R.id.view_message_list);
        contentView.findViewById(R.id.iv_close_ppbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mCommonRecyclerAdapter = new ConversationListAdapterEx(mContext);
        // Swipe actions on the rows are turned off.
        mCommonRecyclerAdapter.setSwipeEnable(false);
        mListView.setAdapter(mCommonRecyclerAdapter);


        tvMessageTitle = contentView.findViewById(R.id.tv_message_title_im);


        mCommonRecyclerAdapter.setOnItemClick(new ConversationListAdapter.OnPortraitItemClick() {
            @Override
            public void onPortraitItemClick(View view, UIConversation uiConversation) {
                Conversation.ConversationType conversationType = uiConversation.getConversationType();
                // The row's unread count is zeroed before the conversation opens, so the row shows
                // as read when the list is next redrawn.
                uiConversation.setUnReadMessageCount(0);


                MessageContent content = uiConversation.getMessageContent();
                // Extra data derived from the last message content is passed along when the
                // conversation is opened.
                IMExtraBean imExtraBean = RongIMExtraUtil.INSTANCE.messageType(content);
                IMManager.Companion.getInstance().startConversationIM(mContext,
                        conversationType, uiConversation.getConversationTargetId(), uiConversation.getUIConversationTitle()
                        , imExtraBean);

                // The popup closes after launching the conversation.
                dismiss();
            }

            @Override
            public boolean onPortraitItemLongClick(View view, UIConversation uiConversation) {
                // Returning true consumes the long press, so no further handling takes place.
                return true;
            }
        });
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.pop_im_message_down);
    }

    /**
     * TO_TREAT shows the number of listed conversations straight away. Every other status asks the
     * IM client for the total unread count and sets the title in its callback.
     */
    public void setMessageViewTitle(MessageTabFragment.ORDER_STATUS status) {


        if (status == MessageTabFragment.ORDER_STATUS.TO_TREAT) {
            TextViewUtilsKt.setTextforegroundColor(tvMessageTitle,
                    mContext.getString(R.string.string_to_treat), mCommonRecyclerAdapter.getCount() + "", R.color.colorGreen);

        } else {
            // The request is asynchronous, and on error the title keeps its earlier text.
            RongIMClient.getInstance().getTotalUnreadCount(new RongIMClient.ResultCallback<Integer>() {
                @Override
                public void onSuccess(Integer count) {
                    TextViewUtilsKt.setTextforegroundColor(tvMessageTitle,
                            mContext.getString(R.string.string_to_reply), String.valueOf(count), R.color.colorGreen);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });

        }
    }
}
