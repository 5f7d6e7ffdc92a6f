/*
 * Renders a follow-up plan message as a card with a title and content taken from the message's
 * IMExtraBean. newView inflates the follow-up layout and caches the title, content and two side
 * views in a ViewHolder stored as the view's tag. bindView fills the text and then chooses the
 * left or right decoration and title background by message direction. Summary methods return null
 * and item click is a no-op.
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
import com.yx.hospitalonline.ui.im.message.FollowUpPlanMessage;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * 随访计划
 */
@ProviderTag(messageContent = FollowUpPlanMessage.class, showReadState = true, showProgress = false)
public class FollowUpPlanMessageItemProvider extends IContainerItemProvider.MessageProvider<FollowUpPlanMessage> {

    private class ViewHolder {
        TextView tv_title;
        TextView tv_content;
        View v_left, v_right;
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_im_follow_up_provider_item, viewGroup, false);
        ViewHolder holder = new ViewHolder();
        // tv_title and tv_content are looked up by the IM library's ids and the side views by the
        // app's ids, so the inflated layout must contain all four.
        holder.tv_title = view.findViewById(io.rong.imkit.R.id.tv_title);
        holder.tv_content = view.findViewById(io.rong.imkit.R.id.tv_content);
        holder.v_left = view.findViewById(R.id.v_left);
        holder.v_right = view.findViewById(R.id.v_right);
        view.setTag(holder);
        return view;
    }


    @Override
    public void bindView(View view, int i, FollowUpPlanMessage followUpPlanMessage, UIMessage uiMessage) {

        ViewHolder holder = (ViewHolder) view.getTag();

        IMExtraBean imExtraBean = followUpPlanMessage.getIMExtraBean();

        holder.tv_title.setText(imExtraBean.getMsgTitle());
        holder.tv_content.setText(imExtraBean.getMsgContent());
        // 判断背景
        if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND){
            holder.v_left.setVisibility(View.VISIBLE);
            holder.v_right.setVisibility(View.GONE);
            holder.tv_title.setBackgroundResource(R.drawable.shape_my_qr_left_top);
        }else {
            holder.v_left.setVisibility(View.GONE);
            holder.v_right.setVisibility(View.VISIBLE);
            holder.tv_title.setBackgroundResource(R.drawable.shape_my_qr_right_top);
        }
    }

    @Override
    public Spannable getContentSummary(FollowUpPlanMessage followUpPlanMessage) {
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, FollowUpPlanMessage followUpPlanMessage) {
        return null;
    }

    @Override
    public void onItemClick(View view, int i, FollowUpPlanMessage followUpPlanMessage, UIMessage uiMessage) {

    }
}
