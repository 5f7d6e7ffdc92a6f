/*
 * Renders a medical record card for MedicalRecordMessage, showing patient name, gender, age and
 * tentative diagnosis from the message's IMExtraBean. newView inflates the layout and caches its
 * views in a holder stored as the view's tag. bindView reads that holder to fill the fields and
 * pick the bubble side by message direction.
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
import com.yx.hospitalonline.ui.im.message.MedicalRecordMessage;
import com.yx.hospitalonline.utils.TextViewUtilsKt;
import com.yx.hospitalonline.view.CircleTextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * Binds this provider to MedicalRecordMessage, with no send progress and read state shown.
 */
@ProviderTag(messageContent = MedicalRecordMessage.class, showProgress = false, showReadState = true)
public class MedicalMessageItemProvider extends IContainerItemProvider.MessageProvider<MedicalRecordMessage> {
    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_im_medical_provider_item, viewGroup, false);
        ViewHolder holder = new ViewHolder();
        holder.tv_user_name = (TextView) v.findViewById(R.id.tv_user_name);
        holder.tv_sex = (CircleTextView) v.findViewById(R.id.tv_sex);
        holder.tv_user_age = (TextView) v.findViewById(R.id.tv_user_age);
        holder.tv_tentative_diagnose_value = (TextView) v.findViewById(R.id.tv_tentative_diagnose_value);
        // Unlike the other ids, this one comes from IMKit's own resources, so the layout must
        // declare it.
        holder.tv_title = (TextView) v.findViewById(io.rong.imkit.R.id.tv_title);
        holder.v_left = v.findViewById(R.id.v_left);
        holder.v_right = v.findViewById(R.id.v_right);

        v.setTag(holder);
        return v;
    }

    @Override
    public void bindView(View view, int i, MedicalRecordMessage preMessage, UIMessage uiMessage) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // Every field below reads from this bean, so the message must carry one.
        IMExtraBean imExtraBean = preMessage.getIMExtraBean();

        holder.tv_user_name.setText(imExtraBean.getName());
        // The raw sex value is passed to the shared helper together with the circular badge view.
        TextViewUtilsKt.genderConver(holder.tv_sex, imExtraBean.getSex());
        // The age is concatenated with a years suffix, so an age of 30 shows as "30岁".
        holder.tv_user_age.setText(imExtraBean.getAge() + "岁");
        holder.tv_tentative_diagnose_value.setText(imExtraBean.getDiagnose());
        // Sent records show v_left and the left-top background; received ones show v_right and the
        // right-top one. Both views are set each time since recycled views keep their old
        // visibility.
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
    public Spannable getContentSummary(MedicalRecordMessage preMessage) {
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, MedicalRecordMessage preMessage) {
        return null;
    }

    @Override
    public void onItemClick(View view, int i, MedicalRecordMessage preMessage, UIMessage uiMessage) {

    }

    /**
     * Caches the lookups from newView so bindView makes no findViewById calls.
     */
    private class ViewHolder {
        TextView tv_user_name, tv_user_age, tv_tentative_diagnose_value, tv_title;
        CircleTextView tv_sex;
        View v_left,v_right;
    }
}
