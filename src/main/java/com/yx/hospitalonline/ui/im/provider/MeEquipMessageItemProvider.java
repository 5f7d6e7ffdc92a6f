/*
 * Renders a chat bubble for MedicineEquipmentMessage in the RongCloud conversation list. newView
 * inflates the layout once and caches its views in a holder kept as the view's tag. bindView then
 * reads that holder and only switches the bubble side by message direction, filling no data from
 * the message itself.
 */
package com.yx.hospitalonline.ui.im.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yx.hospitalonline.R;
import com.yx.hospitalonline.ui.im.message.MedicineEquipmentMessage;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * The annotation ties this provider to MedicineEquipmentMessage, hides send progress and shows
 * read state.
 */
@ProviderTag(messageContent = MedicineEquipmentMessage.class, showProgress = false, showReadState = true)
public class MeEquipMessageItemProvider extends IContainerItemProvider.MessageProvider<MedicineEquipmentMessage> {
    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_im_me_equip_provider_item, viewGroup, false);
        ViewHolder holder = new ViewHolder();
        // The title id comes from the IMKit library's resources, not the app's, so the inflated
        // layout must declare that id.
        holder.tv_title = (TextView) v.findViewById(io.rong.imkit.R.id.tv_title);
        holder.v_left = v.findViewById(R.id.v_left);
        holder.v_right = v.findViewById(R.id.v_right);

        v.setTag(holder);
        return v;
    }

    @Override
    public void bindView(View view, int i, MedicineEquipmentMessage preMessage, UIMessage uiMessage) {
        // Relies on the tag set in newView; a view not made by newView would fail this cast.
        ViewHolder holder = (ViewHolder) view.getTag();

        // Both branches set both side views and the title background, because a recycled view may
        // still carry the other direction's state.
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
    public Spannable getContentSummary(MedicineEquipmentMessage preMessage) {
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, MedicineEquipmentMessage preMessage) {
        return null;
    }

    @Override
    public void onItemClick(View view, int i, MedicineEquipmentMessage preMessage, UIMessage uiMessage) {

    }
    private class ViewHolder {
        TextView tv_title;
        View v_left,v_right;
    }
}
