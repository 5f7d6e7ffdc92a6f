/*
 * Renders a patient consultation card for PatientMessage, showing consult type, patient name,
 * gender, age, illness description and up to three image slots from the message's IMExtraBean.
 * newView inflates the layout and caches its views in a holder kept as the view's tag. bindView
 * resets the image slots, fills the text, then shows one slot per image, with the third slot
 * showing a count label. Tapping a slot opens the image preview on the full list.
 */
package com.yx.hospitalonline.ui.im.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yx.hospitalonline.R;
import com.yx.hospitalonline.bean.info.IMExtraBean;
import com.yx.hospitalonline.ui.im.message.PatientMessage;
import com.yx.hospitalonline.utils.TextViewUtilsKt;
import com.yx.hospitalonline.view.CircleTextView;
import com.yx.hospitalonline.view.preview.ImageViewPreviewActivity;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds this provider to PatientMessage, with no send progress and read state shown.
 */
@ProviderTag(messageContent = PatientMessage.class, showProgress = false, showReadState = true)
public class PatientMessageItemProvider extends IContainerItemProvider.MessageProvider<PatientMessage> {
    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_im_consult_patient_provider_item, viewGroup, false);
        ViewHolder holder = new ViewHolder();
        holder.tv_consult_type = (TextView) v.findViewById(R.id.tv_consult_type);
        holder.tv_first_diagnose = (TextView) v.findViewById(R.id.tv_first_diagnose);
        holder.tv_user_name = (TextView) v.findViewById(R.id.tv_user_name);
        holder.tv_sex = (CircleTextView) v.findViewById(R.id.tv_sex);
        holder.tv_user_age = (TextView) v.findViewById(R.id.tv_user_age);
        holder.tv_symptom = (TextView) v.findViewById(R.id.tv_symptom);
        holder.tv_illness_description_value = (TextView) v.findViewById(R.id.tv_illness_description_value);
        // ll_imgs holds the slots by position: children 0 and 1 are image views and child 2 is a
        // FrameLayout whose child 1 is the count label; bindView depends on that order.
        holder.mImgsLayout = v.findViewById(R.id.ll_imgs);
        holder.tv_illness_image = (TextView) v.findViewById(R.id.tv_illness_image);
        holder.asyncImageView1 = v.findViewById(R.id.aiv_img);
        holder.asyncImageView2 = v.findViewById(R.id.aiv_img1);
        holder.asyncImageView3 = v.findViewById(R.id.aiv_img2);
        v.setTag(holder);
        return v;
    }

    @Override
    public void bindView(View view, int i, PatientMessage preMessage, UIMessage uiMessage) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // The click listeners below capture this context to start the preview.
        Context context = view.getContext();
        IMExtraBean imExtraBean = preMessage.getIMExtraBean();
        // Only "fz" selects the internet follow-up label; any other source type gets the health
        // consultation label.
        if (imExtraBean.getSrcType().equals("fz")) {
            holder.tv_consult_type.setText("互联网复诊");
        }else {
            holder.tv_consult_type.setText("健康咨询");
        }
        // Both views are hidden on every bind, so the symptom text set below is filled but not
        // shown.
        holder.tv_first_diagnose.setVisibility(View.GONE);
        holder.tv_symptom.setVisibility(View.GONE);
        holder.tv_user_name.setText(imExtraBean.getName());
        TextViewUtilsKt.genderConver(holder.tv_sex, imExtraBean.getSex());
        // An age of 30 shows as "30岁".
        holder.tv_user_age.setText(imExtraBean.getAge() + "岁");
        holder.tv_symptom.setText(imExtraBean.getFirstIllness());
        holder.tv_illness_description_value.setText(imExtraBean.getTxt());
        // Final so the click listeners can capture the list.
        final List<String> consultImgs = imExtraBean.getImages();
        // Every slot starts hidden on each bind, and the loop below shows the ones in use.
        holder.mImgsLayout.getChildAt(0).setVisibility(View.GONE);
        holder.mImgsLayout.getChildAt(1).setVisibility(View.GONE);
        ((FrameLayout) holder.mImgsLayout.getChildAt(2)).getChildAt(1).setVisibility(View.GONE);
        // A null or empty list hides the image label, and the slots stay hidden.
        if (consultImgs != null && consultImgs.size() > 0) {
            holder.tv_illness_image.setVisibility(View.VISIBLE);
            // At most three slots; the third one shows the count of remaining images
            for (int i1 = 0; i1 < consultImgs.size(); i1++) {
                // Returns from bindView once the fourth image is reached; no statement follows the
                // loop, so nothing else is skipped.
                if(i1>2){
                    return;
                }
                if (i1 == 2) {
                    FrameLayout fl = (FrameLayout) holder.mImgsLayout.getChildAt(i1);
                    TextView textView = (TextView) fl.getChildAt(1);
                    // The label counts the images from the third on: with 5 images it reads "3+",
                    // and with exactly 3 it reads "1+".
                    textView.setText((consultImgs.size() - i1) + "+");
                    textView.setVisibility(View.VISIBLE);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The count label always opens the preview at the third image.
                            int index = 2;
                            // The preview starter takes an ArrayList, so the captured list is
                            // copied on each click.
                            ArrayList<String> list = new ArrayList<>(consultImgs);
                            ImageViewPreviewActivity.startImageViewPreActivity(context, list, index, true);
                        }
                    });
                }else {
                    AsyncImageView asyncImageView = (AsyncImageView) holder.mImgsLayout.getChildAt(i1);
                    asyncImageView.setVisibility(View.VISIBLE);
                    // ic_default_im_consult_img is passed as the default drawable along with the
                    // image URL.
                    asyncImageView.setAvatar(consultImgs.get(i1),R.drawable.ic_default_im_consult_img);
                    // Copied to a final local because the listener cannot capture the changing
                    // loop counter.
                    final int index = i1;
                    asyncImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ArrayList<String> list = new ArrayList<>(consultImgs);
                            ImageViewPreviewActivity.startImageViewPreActivity(context, list, index, true);
                        }
                    });
                }

            }
        }else {
            // Only the label is hidden here. The image slots were already hidden above.
            holder.tv_illness_image.setVisibility(View.GONE);
        }
    }

    /**
     * Returns no summary text for this message type; the overload below does the same.
     */
    @Override
    public Spannable getContentSummary(PatientMessage preMessage) {
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, PatientMessage preMessage) {
        return null;
    }

    @Override
    public void onItemClick(View view, int i, PatientMessage preMessage, UIMessage uiMessage) {

    }

    /**
     * Overridden with an empty body, so a long press on this card runs no code here.
     */
    @Override
    public void onItemLongClick(View view, int position, PatientMessage content, UIMessage message) {
    }

    private class ViewHolder {
        TextView tv_consult_type, tv_first_diagnose, tv_user_name, tv_user_age, tv_symptom, tv_illness_description_value, tv_illness_image;
        LinearLayout mImgsLayout;
        CircleTextView tv_sex;
        AsyncImageView asyncImageView1, asyncImageView2, asyncImageView3;
    }
}
