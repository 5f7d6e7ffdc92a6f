/*
 * Renders a patient-location card. newView inflates the layout and stores its title and content
 * views in a tagged ViewHolder. bindView reads that holder back to show a fixed 患者位置 title over
 * the IMExtraBean's address name. Unlike the other cards in this package, it does not look at
 * message direction, so the card looks the same for sent and received messages.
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
import com.yx.hospitalonline.ui.im.message.LocationDetailMessage;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * 护理上门位置
 */
@ProviderTag(messageContent = LocationDetailMessage.class, showProgress = false, showReadState = true)
public class LocationDetailMessageItemProvider extends IContainerItemProvider.MessageProvider<LocationDetailMessage> {
    @Override
    public void bindView(View view, int i, LocationDetailMessage locationDetailMessage, UIMessage uiMessage) {
        ViewHolder holder = (ViewHolder) view.getTag();
        IMExtraBean IMExtraBean = locationDetailMessage.getIMExtraBean();
        holder.tv_title.setText("患者位置");
        // The address is written on every bind, replacing any text left in a recycled view. The
        // bean must be present, since it is used without a check.
        holder.tv_content.setText(IMExtraBean.getAddressName());
    }

    @Override
    public Spannable getContentSummary(LocationDetailMessage locationDetailMessage) {
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, LocationDetailMessage locationDetailMessage) {
        return null;
    }

    @Override
    public void onItemClick(View view, int i, LocationDetailMessage locationDetailMessage, UIMessage uiMessage) {

    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_im_hl_guidance_provider_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tv_title = (TextView) view.findViewById(io.rong.imkit.R.id.tv_title);
        viewHolder.tv_content = (TextView) view.findViewById(io.rong.imkit.R.id.tv_content);

        view.setTag(viewHolder);
        return view;
    }

    private class ViewHolder {
        TextView tv_title, tv_content;
    }
}
