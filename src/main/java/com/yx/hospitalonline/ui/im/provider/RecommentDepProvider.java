/*
 * Renders a recommended-department card for RecommendDepMessage, showing the department name from
 * the message's IMExtraBean. newView inflates the layout and keeps its views in a holder stored as
 * the view's tag. bindView reads that holder, sets the name and picks the bubble side by message
 * direction.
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
import com.yx.hospitalonline.ui.im.message.RecommendDepMessage;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * 功能：<自定义推荐科室item>
 */
@ProviderTag(messageContent = RecommendDepMessage.class, showProgress = false, showReadState = true)
public class RecommentDepProvider extends IContainerItemProvider.MessageProvider<RecommendDepMessage> {

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_im_recommend_dep_provider_item, viewGroup, false);
        ViewHolder holder = new ViewHolder();
        holder.tv_dep_name = (TextView) v.findViewById(R.id.tv_dep_name);
        holder.v_left = v.findViewById(R.id.v_left);
        holder.v_right = v.findViewById(R.id.v_right);
        // The title id comes from IMKit's resources, so the layout must define it.
        holder.tv_title = (TextView) v.findViewById(io.rong.imkit.R.id.tv_title);

        v.setTag(holder);
        return v;
    }

    @Override
    public void bindView(View view, int i, RecommendDepMessage preMessage, UIMessage uiMessage) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // The message must carry this bean, because the name is read from it with no check.
        IMExtraBean imExtraBean = preMessage.getIMExtraBean();
        holder.tv_dep_name.setText(imExtraBean.getDepName());

        // Both side views and the title background are set in each branch, so a recycled row never
        // keeps the other direction's look.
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

    /**
     * Returns no summary text for this message type; both overloads do the same.
     */
    @Override
    public Spannable getContentSummary(RecommendDepMessage recommendDepMessage) {
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, RecommendDepMessage recommendDepMessage) {
        return null;
    }

    /**
     * Empty, so a tap on this card does nothing here.
     */
    @Override
    public void onItemClick(View view, int i, RecommendDepMessage preMessage, UIMessage uiMessage) {

    }

    private class ViewHolder {
        TextView tv_dep_name;
        TextView tv_title;
        View v_left,v_right;
    }
}
