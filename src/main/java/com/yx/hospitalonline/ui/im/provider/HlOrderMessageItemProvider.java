/*
 * Renders home-nursing order messages on the shared follow-up card layout. newView inflates it and
 * stores the title, content and two side markers in a ViewHolder on the view's tag. bindView reads
 * that holder back to show a fixed 上门护理 title above the IMExtraBean's product name. The card's
 * side marker and title shape follow the message direction.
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
import com.yx.hospitalonline.ui.im.message.HlOrderMessage;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * 护理上门清单
 */

@ProviderTag(messageContent = HlOrderMessage.class, showProgress = false, showReadState = true)
public class HlOrderMessageItemProvider extends IContainerItemProvider.MessageProvider<HlOrderMessage> {
    @Override
    public void bindView(View view, int i, HlOrderMessage hlOrderMessage, UIMessage uiMessage) {
        ViewHolder holder = (ViewHolder) view.getTag();
        IMExtraBean IMExtraBean = hlOrderMessage.getIMExtraBean();
        // The title is fixed text here rather than taken from the bean, unlike the follow-up cards
        // that share this layout.
        holder.tv_title.setText("上门护理");
        holder.tv_content.setText(IMExtraBean.getProductName());
        // SEND shows v_left with the left-top title shape, and every other direction shows v_right
        // with the right-top shape. Both markers are set in each branch so recycled views carry no
        // stale state.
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
    public Spannable getContentSummary(HlOrderMessage hlOrderMessage) {
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, HlOrderMessage hlOrderMessage) {
        return null;
    }

    @Override
    public void onItemClick(View view, int i, HlOrderMessage hlOrderMessage, UIMessage uiMessage) {

    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        // This is the same layout as the follow-up reminder and survey cards, so the ids below
        // must exist in it.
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
