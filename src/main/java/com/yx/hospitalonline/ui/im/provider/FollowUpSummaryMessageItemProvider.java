/*
 * Renders follow-up summary messages. newView inflates the summary card and keeps its title,
 * content, time and two side markers in a ViewHolder on the view's tag. On every bind, possibly of
 * a recycled view, bindView reads that holder back to show the IMExtraBean's title, content and
 * time. The card's orientation follows the message direction.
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
import com.yx.hospitalonline.ui.im.message.FollowUpSummaryMessage;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * 随访小结
 */
@ProviderTag(messageContent = FollowUpSummaryMessage.class, showProgress = false, showReadState = true)
public class FollowUpSummaryMessageItemProvider extends IContainerItemProvider.MessageProvider<FollowUpSummaryMessage> {
    @Override
    public void bindView(View view, int i, FollowUpSummaryMessage followUpSummaryMessage, UIMessage uiMessage) {
        ViewHolder holder = (ViewHolder) view.getTag();
        IMExtraBean IMExtraBean = followUpSummaryMessage.getIMExtraBean();
        holder.tv_title.setText(IMExtraBean.getMsgTitle());
        holder.tv_content.setText(IMExtraBean.getMsgContent());
        // Unlike the reminder and survey cards, this one also shows the message time, which is why
        // its holder has the extra tv_time field looked up in newView.
        holder.tv_time.setText(IMExtraBean.getMsgTime());
        // Each branch sets both markers and the title shape, so a view recycled from a message of
        // the other direction is fully reset. SEND shows v_left with the left-top shape, and
        // anything else shows v_right with the right-top shape.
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
    public Spannable getContentSummary(FollowUpSummaryMessage followUpSummaryMessage) {
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, FollowUpSummaryMessage followUpSummaryMessage) {
        return null;
    }

    @Override
    public void onItemClick(View view, int i, FollowUpSummaryMessage followUpSummaryMessage, UIMessage uiMessage) {

    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_im_summary_provider_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tv_title = (TextView) view.findViewById(io.rong.imkit.R.id.tv_title);
        viewHolder.tv_content = (TextView) view.findViewById(io.rong.imkit.R.id.tv_content);
        viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
        viewHolder.v_left = view.findViewById(R.id.v_left);
        viewHolder.v_right = view.findViewById(R.id.v_right);
        // The holder goes into the tag here so that bindView can skip the findViewById lookups on
        // every rebind.
        view.setTag(viewHolder);

        return view;
    }

    private class ViewHolder {
        TextView tv_title, tv_content, tv_time;
        View v_left;
        View v_right;
    }
}
