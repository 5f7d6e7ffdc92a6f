/*
 * Renders a recommended-doctor card for RecommendDoctorMessage, showing avatar, doctor name and
 * job title from the message's IMExtraBean. newView inflates the layout and caches its views in a
 * holder stored as the view's tag. bindView reads the holder, loads the avatar through the shared
 * image extension, sets the text and picks the bubble side by message direction.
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
import com.yx.hospitalonline.ui.im.message.RecommendDoctorMessage;
import com.yx.hospitalonline.utils.ImageViewExtKt;
import com.yx.hospitalonline.view.CircleImageView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * 功能：<自定义推荐医生item>
 */
@ProviderTag(messageContent = RecommendDoctorMessage.class, showProgress = false, showReadState = true)
public class RecommentDoctorProvider extends IContainerItemProvider.MessageProvider<RecommendDoctorMessage> {

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_im_recommend_doctor_provider_item, viewGroup, false);
        ViewHolder holder = new ViewHolder();
        // No cast is written because findViewById is generic here; the field's type fixes the view
        // as a CircleImageView.
        holder.circleImageView = v.findViewById(R.id.iv_head);
        holder.tv_doc_name = (TextView) v.findViewById(R.id.tv_doc_name);
        holder.tv_staff_type = (TextView) v.findViewById(R.id.tv_staff_type);
        // The title id comes from IMKit's resources, so the layout must define it.
        holder.tv_title = (TextView) v.findViewById(io.rong.imkit.R.id.tv_title);
        holder.v_left = v.findViewById(R.id.v_left);
        holder.v_right = v.findViewById(R.id.v_right);
        v.setTag(holder);
        return v;
    }

    @Override
    public void bindView(View view, int i, RecommendDoctorMessage preMessage, UIMessage uiMessage) {
        ViewHolder holder = (ViewHolder) view.getTag();
        IMExtraBean imExtraBean = preMessage.getIMExtraBean();
        // ic_sc_default is passed for both drawable arguments; the remaining flags and the 0 go to
        // the extension as they stand.
        ImageViewExtKt.load(holder.circleImageView, imExtraBean.getStaffIconUrl(), R.drawable.ic_sc_default, R.drawable.ic_sc_default,
                true, false, 0, false, false);
        holder.tv_doc_name.setText(imExtraBean.getStaffName());
        holder.tv_staff_type.setText(imExtraBean.getJobTitle());
        // Sent cards show v_left and the left-top title background, and received ones v_right and
        // the right-top one; each branch sets both views because rows are recycled.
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
    public Spannable getContentSummary(RecommendDoctorMessage recommendDepMessage) {
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, RecommendDoctorMessage recommendDepMessage) {
        return null;
    }

    /**
     * Empty, so a tap on this card runs no code here.
     */
    @Override
    public void onItemClick(View view, int i, RecommendDoctorMessage preMessage, UIMessage uiMessage) {

    }

    private class ViewHolder {
        CircleImageView circleImageView;
        TextView tv_doc_name, tv_staff_type;
        View v_left, v_right;
        TextView tv_title;
    }
}
