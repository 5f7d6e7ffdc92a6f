/*
 * Renders the pre-consultation bubble for PreMessage. newView inflates the layout and caches the
 * title and both side views in a holder kept as the view's tag. bindView only switches the bubble
 * side and title background by direction and reads nothing from the message.
 */
package com.yx.hospitalonline.ui.im.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yx.hospitalonline.R;
import com.yx.hospitalonline.ui.im.message.PreMessage;
import com.yx.hospitalonline.view.CircleTextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * 功能：&lt;自定义预问诊消息item&gt;
 */
@ProviderTag(messageContent = PreMessage.class, showProgress = false, showReadState = true)
public class PreMessageItemProvider extends IContainerItemProvider.MessageProvider<PreMessage> {

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_im_pre_provider_item, viewGroup, false);
        ViewHolder holder = new ViewHolder();
        // This id comes from IMKit's resources, not the app's, so the layout must use that id.
        holder.tv_title = (TextView) v.findViewById(io.rong.imkit.R.id.tv_title);
        holder.v_left = v.findViewById(R.id.v_left);
        holder.v_right = v.findViewById(R.id.v_right);

        v.setTag(holder);
        return v;
    }

    @Override
    public void bindView(View view, int i, PreMessage preMessage, UIMessage uiMessage) {
        ViewHolder holder = (ViewHolder) view.getTag();

        // Sent messages show v_left with the left-top background, and received ones v_right with
        // the right-top background; both branches set both views since the row view is recycled.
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
     * Returns no summary text for this message type; the overload below does the same.
     */
    @Override
    public Spannable getContentSummary(PreMessage preMessage) {
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, PreMessage preMessage) {
        return null;
    }

    @Override
    public void onItemClick(View view, int i, PreMessage preMessage, UIMessage uiMessage) {

    }

    /**
     * newView fills only tv_title, v_left and v_right; the other fields stay null.
     */
    private class ViewHolder {
        TextView tv_title;
        View v_left,v_right;
        TextView tv_user_name, tv_user_age, tv_tentative_diagnose_value;
        CircleTextView tv_sex;
    }
}
