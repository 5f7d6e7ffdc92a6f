/*
 * Shows a first-diagnosis message as a single line of text. newView inflates the layout and keeps
 * its only TextView in a ViewHolder stored as the view's tag. bindView puts the handle suggestion
 * from the message's IMExtraBean into that TextView. Both summary methods return null, item click
 * does nothing, and long click is not overridden here.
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
import com.yx.hospitalonline.ui.im.message.FirstDiagnosisMessage;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

@ProviderTag(messageContent = FirstDiagnosisMessage.class, showReadState = true, showProgress = false)
public class FirstDiagnosisMessageItemProvider extends IContainerItemProvider.MessageProvider<FirstDiagnosisMessage> {

    private class ViewHolder {
        TextView tv_first_diagnose_value;
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_im_first_dis_provider_item, viewGroup, false);
        ViewHolder holder = new ViewHolder();
        holder.tv_first_diagnose_value = (TextView) view.findViewById(R.id.tv_first_diagnose_value);
        // The holder is kept in the tag so that bindView, which runs again each time the row is
        // recycled, reuses the lookup.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int i, FirstDiagnosisMessage firstDiagnosisMessage, UIMessage uiMessage) {
        ViewHolder holder = (ViewHolder) view.getTag();
        IMExtraBean imExtraBean = firstDiagnosisMessage.getIMExtraBean();
        // Set on every bind, so a recycled row always shows the current message's text and never
        // the previous one's.
        holder.tv_first_diagnose_value.setText(imExtraBean.getHandleSuggestion());
    }

    @Override
    public Spannable getContentSummary(FirstDiagnosisMessage firstDiagnosisMessage) {
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, FirstDiagnosisMessage firstDiagnosisMessage) {
        return null;
    }

    @Override
    public void onItemClick(View view, int i, FirstDiagnosisMessage firstDiagnosisMessage, UIMessage uiMessage) {

    }
}
