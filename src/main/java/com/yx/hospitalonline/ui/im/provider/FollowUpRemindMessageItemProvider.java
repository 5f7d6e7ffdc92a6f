/*
 * Renders follow-up reminder messages in the chat list. newView inflates the card once and stores
 * a ViewHolder in the view's tag. bindView later reads that holder back, fills the title and
 * content from the message's IMExtraBean, and mirrors the card by message direction. Because the
 * list hands recycled views to bindView, only views built by this provider's newView may be passed
 * in, or the tag cast fails.
 */
package com.yx.hospitalonline.ui.im.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yx.hospitalonline.R;
import com.yx.hospitalonline.bean.info.IMExtraBean;
import com.yx.hospitalonline.ui.im.message.FollowUpRemindMessage;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * 随访提醒
 */

@ProviderTag(messageContent = FollowUpRemindMessage.class, showProgress = false, showReadState = true)
public class FollowUpRemindMessageItemProvider extends IContainerItemProvider.MessageProvider<FollowUpRemindMessage> {
    @Override
    public void bindView(View view, int i, FollowUpRemindMessage followUpRemindMessage, UIMessage uiMessage) {
        // The cast relies on newView having set this tag. The bean below is used without a null
        // check, so every message must carry one.
        ViewHolder holder = (ViewHolder) view.getTag();
        IMExtraBean IMExtraBean = followUpRemindMessage.getIMExtraBean();
        holder.tv_title.setText(IMExtraBean.getMsgTitle());
        holder.tv_content.setText(IMExtraBean.getMsgContent());
        // Both branches set both markers and the title background, so a view recycled from the
        // other direction never keeps stale visibility. Sent messages show v_left with the
        // left-top shape, and received ones show v_right with the right-top shape.
        if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.v_left.setVisibility(View.VISIBLE);
            holder.v_right.setVisibility(View.GONE);

            holder.tv_title.setBackgroundResource(R.drawable.shape_my_qr_left_top);
        } else {
            holder.v_left.setVisibility(View.GONE);
            holder.v_right.setVisibility(View.VISIBLE);
            holder.tv_title.setBackgroundResource(R.drawable.shape_my_qr_right_top);
        }
    }

    @Override
    public Spannable getContentSummary(FollowUpRemindMessage followUpRemindMessage) {
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, FollowUpRemindMessage followUpRemindMessage) {
        return null;
    }

    @Override
    public void onItemClick(View view, int i, FollowUpRemindMessage followUpRemindMessage, UIMessage uiMessage) {

    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_im_follow_up_provider_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tv_title = (TextView) view.findViewById(io.rong.imkit.R.id.tv_title);
        viewHolder.tv_content = (TextView) view.findViewById(io.rong.imkit.R.id.tv_content);
        viewHolder.v_left = view.findViewById(R.id.v_left);
        viewHolder.v_right = view.findViewById(R.id.v_right);

        view.setTag(viewHolder);
        return view;
    }

    private class ViewHolder {
        TextView tv_title, tv_content;
        View v_left;
        View v_right;
    }
}
