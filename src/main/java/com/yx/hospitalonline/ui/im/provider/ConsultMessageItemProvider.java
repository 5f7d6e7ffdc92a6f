/*
 * Renders a consultation card in the chat list from the IMExtraBean that is carried by a
 * ConsultMessage. newView inflates the layout once and caches its child views in a ViewHolder
 * stored as the view's tag. bindView runs for every reuse of that view and fills the consult type,
 * patient name, gender, age, description, hospital, time, diagnosis and up to three image slots.
 * Because rows are recycled, bindView clears or hides the optional fields and image slots before
 * filling them. Tapping a thumbnail or the count badge opens ImageViewPreviewActivity with the
 * whole image list; summaries return null and item clicks do nothing.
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
import com.yx.hospitalonline.ui.im.message.ConsultMessage;
import com.yx.hospitalonline.utils.StringUtils;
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
 * 问诊provider
 */

@ProviderTag(messageContent = ConsultMessage.class, showReadState = true, showProgress = false)
public class ConsultMessageItemProvider extends IContainerItemProvider.MessageProvider<ConsultMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_im_consult_provider_item, group, false);
        ViewHolder holder = new ViewHolder();
        holder.tv_consult_type = (TextView) view.findViewById(R.id.tv_consult_type);
        holder.tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
        holder.tv_sex = (CircleTextView) view.findViewById(R.id.tv_sex);
        holder.tv_user_age = (TextView) view.findViewById(R.id.tv_user_age);
        holder.tv_symptom = (TextView) view.findViewById(R.id.tv_symptom);
        holder.tv_illness_description_value = (TextView) view.findViewById(R.id.tv_illness_description_value);
        holder.mTvHospitalName = (TextView) view.findViewById(R.id.tv_hospital_name);
        holder.mTvDate = (TextView) view.findViewById(R.id.tv_date);
        holder.mImgsLayout = (LinearLayout) view.findViewById(R.id.ll_imgs);
        holder.tv_illness_image = view.findViewById(R.id.tv_illness_image);
        holder.asyncImageView1 = view.findViewById(R.id.aiv_img);
        holder.asyncImageView2 = view.findViewById(R.id.aiv_img1);
        holder.asyncImageView3 = view.findViewById(R.id.aiv_img2);
        // The holder is kept in the tag so bindView can reach the views of a recycled row without
        // calling findViewById again.
        view.setTag(holder);
        return view;
    }


    @Override
    public void bindView(View view, int i, ConsultMessage consultMessage, UIMessage uiMessage) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        final Context context = view.getContext();
        IMExtraBean imExtraBean = consultMessage.getIMExtraBean();
        // Only the exact value "fz" selects the first label; any other value selects the second.
        if (imExtraBean.getSrcType().equals("fz")) {
            holder.tv_consult_type.setText("互联网复诊");
        } else {
            holder.tv_consult_type.setText("健康咨询");
        }
        holder.tv_user_name.setText(imExtraBean.getName());
        String sex = imExtraBean.getSex();
        TextViewUtilsKt.genderConver(holder.tv_sex, sex);
        holder.tv_user_age.setText(imExtraBean.getAge() + "岁");
        String txt = imExtraBean.getTxt();
        // An empty or missing description shows the placeholder "无" instead of a blank line.
        holder.tv_illness_description_value.setText(StringUtils.isEmpty(txt) ? "无" : txt);

        String firstHospitalName = imExtraBean.getFirstHospitalName();
        // The hospital and time rows are set only when a value is present; otherwise the views
        // are cleared.
        if (!StringUtils.isEmpty(firstHospitalName)) {
            TextViewUtilsKt.setTextforegroundColor(holder.mTvHospitalName, "医院：",
                    R.dimen.fontSize_12, imExtraBean.getFirstHospitalName(), R.color.color2A2A2A);
        } else {
            holder.mTvHospitalName.setText("");
        }
        String firstTime = imExtraBean.getFirstTime();
        if (!StringUtils.isEmpty(firstTime)) {
            TextViewUtilsKt.setTextforegroundColor(holder.mTvDate, "时间：",
                    R.dimen.fontSize_12, imExtraBean.getFirstTime(), R.color.color2A2A2A);
        } else {
            holder.mTvDate.setText("");
        }

        // Unlike hospital and time, the diagnosis row is always filled, using "无" when no
        // diagnosis is given.
        if (StringUtils.isEmpty(imExtraBean.getFirstIllness())) {
            TextViewUtilsKt.setTextforegroundColor(holder.tv_symptom, "诊断：",
                    R.dimen.fontSize_12, "无", R.color.color2A2A2A);
        } else {
            TextViewUtilsKt.setTextforegroundColor(holder.tv_symptom, "诊断：",
                    R.dimen.fontSize_12, imExtraBean.getFirstIllness(), R.color.color2A2A2A);
        }

        final List<String> consultImgs = imExtraBean.getImages();

        // Resets the slots that a previously bound message may have shown: children 0 and 1 of
        // ll_imgs, and the count TextView at child 1 of the FrameLayout at index 2. The layout
        // must keep that order: two image views first, then the frame that holds the badge.
        for (int k = 0; k < 2; k++) {
            holder.mImgsLayout.getChildAt(k).setVisibility(View.GONE);
        }
        ((FrameLayout) holder.mImgsLayout.getChildAt(2)).getChildAt(1).setVisibility(View.GONE);
        // With no images, the image heading is hidden as well, and the slots stay hidden from the
        // reset above.
        if (consultImgs != null && consultImgs.size() > 0) {
            holder.tv_illness_image.setVisibility(View.VISIBLE);
            for (int j = 0; j < consultImgs.size(); j++) {
                // Only indices 0 to 2 are used. Slots 0 and 1 show thumbnails, and index 2 turns
                // into a count badge rather than a third thumbnail.
                if (j > 2) {
                    break;
                }
                if (j == 2) {
                    FrameLayout frameLayout = (FrameLayout) holder.mImgsLayout.getChildAt(j);
                    TextView textView = (TextView) frameLayout.getChildAt(1);//图片数量
                    // Counts the images from index 2 onward. For example, 5 images give 5 - 2 = 3
                    // and show "3+", and exactly 3 images show "1+".
                    int photoCount = consultImgs.size() - j;
                    textView.setText(photoCount + "+");
                    textView.setVisibility(View.VISIBLE);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<String> fullSizeImages = new ArrayList<>(consultImgs);
                            // The preview opens at index 2, which is the first image not shown as
                            // a thumbnail.
                            ImageViewPreviewActivity.startImageViewPreActivity(context, fullSizeImages, 2, true);
                        }
                    });
                } else {
                    // j is copied into a final local so that the anonymous listener can capture
                    // it; the tap then opens the preview at this thumbnail's own index.
                    final int finalJ = j;
                    final String url = consultImgs.get(j);
                    AsyncImageView asyncImageView = (AsyncImageView) holder.mImgsLayout.getChildAt(j);
                    asyncImageView.setVisibility(View.VISIBLE);
                    asyncImageView.setAvatar(url, R.drawable.ic_default_im_consult_img);
                    asyncImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ArrayList<String> fullSizeImages = new ArrayList<>(consultImgs);
                            // The whole image list is passed, not only this image, so the preview
                            // can page through all of them.
                            ImageViewPreviewActivity.startImageViewPreActivity(context, fullSizeImages, finalJ, true);
                        }
                    });
                }
            }
        } else {
            holder.tv_illness_image.setVisibility(View.GONE);
        }
    }

    /**
     * Both summary overloads return null, so this provider supplies no summary text.
     */
    @Override
    public Spannable getContentSummary(ConsultMessage consultMessage) {
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, ConsultMessage consultMessage) {
        return null;
    }

    @Override
    public void onItemClick(View view, int i, ConsultMessage consultMessage, UIMessage uiMessage) {

    }

    @Override
    public void onItemLongClick(View view, int i, ConsultMessage consultMessage, UIMessage uiMessage) {

    }

    /**
     * Holds the views looked up once in newView. The image slots are reached in bindView by child
     * index of mImgsLayout.
     */
    private class ViewHolder {
        TextView tv_consult_type;
        TextView tv_user_name;
        CircleTextView tv_sex;
        TextView tv_user_age;
        TextView tv_symptom;
        TextView tv_illness_description_value;
        TextView tv_illness_image;
        AsyncImageView asyncImageView1, asyncImageView2, asyncImageView3;
        LinearLayout mImgsLayout;
        TextView mTvHospitalName, mTvDate;
    }
}
