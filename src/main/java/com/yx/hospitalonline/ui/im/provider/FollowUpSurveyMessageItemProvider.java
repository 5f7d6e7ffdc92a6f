/*
 * Renders follow-up questionnaire messages with the same card layout as the reminder provider.
 * newView inflates it and caches the title, content and two side-marker views in a tagged
 * ViewHolder. bindView takes that holder back to show the IMExtraBean's title and content, picking
 * the side marker and title shape from the message direction.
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
import com.yx.hospitalonline.ui.im.message.FollowUpSurveyMessage;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * 随访问卷
 */
@ProviderTag(messageContent = FollowUpSurveyMessage.class, showProgress = false, showReadState = true)
public class FollowUpSurveyMessageItemProvider extends IContainerItemProvider.MessageProvider<FollowUpSurveyMessage> {
    @Override
    public void bindView(View view, int i, FollowUpSurveyMessage followUpSurveyMessage, UIMessage uiMessage) {
        // Only views built by this provider's newView carry this holder, so the cast fails on any
        // other view.
        ViewHolder holder = (ViewHolder) view.getTag();
        IMExtraBean IMExtraBean = followUpSurveyMessage.getIMExtraBean();
        holder.tv_title.setText(IMExtraBean.getMsgTitle());
        holder.tv_content.setText(IMExtraBean.getMsgContent());
        // SEND shows v_left and the left-top title shape, and any other direction shows v_right
        // and the right-top shape. Setting both markers in each branch matters because the list
        // reuses views across messages.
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
    public Spannable getContentSummary(FollowUpSurveyMessage followUpSurveyMessage) {
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, FollowUpSurveyMessage followUpSurveyMessage) {
        return null;
    }

    @Override
    public void onItemClick(View view, int i, FollowUpSurveyMessage followUpSurveyMessage, UIMessage uiMessage) {

    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        // This layout is shared with the reminder and order cards, so it must contain every id
        // looked up below.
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
