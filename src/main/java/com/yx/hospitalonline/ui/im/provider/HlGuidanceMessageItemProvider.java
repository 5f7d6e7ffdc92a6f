/*
 * Renders home-nursing consultation cards. newView inflates the consult layout and caches its text
 * fields, the image row and the image views in a tagged ViewHolder, and bindView fills them from
 * the message's IMExtraBean. bindView first writes a fixed consult type and the patient's name,
 * gender, age and description. It then writes the hospital, time and diagnosis lines, each either
 * cleared or given a 无 fallback so a recycled view shows nothing from an earlier message. Last it
 * lays out up to two thumbnails and a count label from the image list, and tapping any of them
 * opens the full list in ImageViewPreviewActivity at the tapped position.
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
import com.yx.hospitalonline.ui.im.message.HlGuidanceMessage;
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
 * 护理上门
 */
@ProviderTag(messageContent = HlGuidanceMessage.class, showProgress = false, showReadState = true)
public class HlGuidanceMessageItemProvider extends IContainerItemProvider.MessageProvider<HlGuidanceMessage> {
    @Override
    public void bindView(View view, int i, HlGuidanceMessage hlGuidanceMessage, UIMessage uiMessage) {
        ViewHolder holder = (ViewHolder) view.getTag();
        final Context context = view.getContext();
        IMExtraBean IMExtraBean = hlGuidanceMessage.getIMExtraBean();
        holder.tv_consult_type.setText("护理上门咨询");
        holder.tv_user_name.setText(IMExtraBean.getName());
        TextViewUtilsKt.genderConver(holder.tv_sex, IMExtraBean.getSex());
        holder.tv_user_age.setText(IMExtraBean.getAge() + "岁");

        String consultExplain = IMExtraBean.getTxt();
        // An empty description shows 无 instead of a blank line.
        holder.tv_illness_description_value.setText(StringUtils.isEmpty(consultExplain) ? "无" : consultExplain);

        //医院名称
        String firstHospitalName = IMExtraBean.getFirstHospitalName();
        // Hospital and time lines are cleared when the bean has no value for them.
        if (!StringUtils.isEmpty(firstHospitalName)) {
            TextViewUtilsKt.setTextforegroundColor(holder.mTvHospitalName, "医院：",
                    R.dimen.fontSize_12, IMExtraBean.getFirstHospitalName(), R.color.color2A2A2A);
        } else {
            holder.mTvHospitalName.setText("");
        }
        //时间
        String firstTime = IMExtraBean.getFirstTime();
        if (!StringUtils.isEmpty(firstTime)) {
            TextViewUtilsKt.setTextforegroundColor(holder.mTvDate, "时间：",
                    R.dimen.fontSize_12, IMExtraBean.getFirstTime(), R.color.color2A2A2A);
        } else {
            holder.mTvDate.setText("");
        }
        //诊断
        String firstIllness = IMExtraBean.getFirstIllness();
        // Unlike hospital and time, a missing diagnosis still gets the 诊断： label, with 无 as its
        // value.
        if (StringUtils.isEmpty(firstIllness)) {
            TextViewUtilsKt.setTextforegroundColor(holder.tv_symptom, "诊断：",
                    R.dimen.fontSize_12, "无", R.color.color2A2A2A);
        } else {
            TextViewUtilsKt.setTextforegroundColor(holder.tv_symptom, "诊断：",
                    R.dimen.fontSize_12, IMExtraBean.getFirstIllness(), R.color.color2A2A2A);
        }

        //处理图片
        final List<String> consultImgs = IMExtraBean.getImages();
        // All image slots are reset first because the view may be recycled. Children 0 and 1 are
        // the two thumbnails, and child 2 is a FrameLayout whose child 1 is the count label.
        holder.mImgsLayout.getChildAt(0).setVisibility(View.GONE);
        holder.mImgsLayout.getChildAt(1).setVisibility(View.GONE);
        ((FrameLayout) holder.mImgsLayout.getChildAt(2)).getChildAt(1).setVisibility(View.GONE);
        if (null != consultImgs && consultImgs.size() > 0) {
            holder.tv_illness_image.setVisibility(View.VISIBLE);
            for (int index = 0; index < consultImgs.size(); index++) {
                // Only indexes 0 to 2 are handled. Reaching index 3 returns from bindView at once,
                // so any step added after the loop would be skipped whenever there are more than
                // three images.
                if (index > 2) {
                    return;
                }
                // The third slot gets no image from the list here, only the count label for the
                // images beyond the first two. With five images it reads 3+ (5 - 2), and with
                // exactly three it reads 1+.
                if (index == 2) {
                    FrameLayout frameLayout = (FrameLayout) holder.mImgsLayout.getChildAt(index);
                    TextView mTvNumber = (TextView) frameLayout.getChildAt(1);
                    // Java evaluates the subtraction before the string concatenation, so the int
                    // difference is what gets joined to the plus sign.
                    mTvNumber.setText(consultImgs.size() - index + "+");
                    mTvNumber.setVisibility(View.VISIBLE);
                    mTvNumber.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<String> urlList = new ArrayList<>(consultImgs);
                            // The list is copied into an ArrayList for the preview call, which
                            // opens at position 2.
                            ImageViewPreviewActivity.startImageViewPreActivity(context, urlList, 2, true);
                        }
                    });
                } else {
                    // Slots 0 and 1 are AsyncImageViews loaded from the image URL, with the
                    // default consult image resource passed alongside it.
                    final AsyncImageView asyncImageView = (AsyncImageView) holder.mImgsLayout.getChildAt(index);
                    asyncImageView.setVisibility(View.VISIBLE);
                    asyncImageView.setAvatar(consultImgs.get(index), R.drawable.ic_default_im_consult_img);
                    // The index is copied into a final local so the anonymous listener can capture
                    // it, and each thumbnail then opens the preview at its own position.
                    final int finalIndex = index;
                    asyncImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<String> urlList = new ArrayList<>(consultImgs);
                            ImageViewPreviewActivity.startImageViewPreActivity(context, urlList, finalIndex, true);
                        }
                    });
                }
            }
        } else {
            // With no images the images heading is hidden, and the slots stay hidden from the
            // reset above.
            holder.tv_illness_image.setVisibility(View.GONE);
        }
    }

    @Override
    public Spannable getContentSummary(HlGuidanceMessage hlGuidanceMessage) {
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, HlGuidanceMessage hlGuidanceMessage) {
        return null;
    }

    @Override
    public void onItemClick(View view, int i, HlGuidanceMessage hlGuidanceMessage, UIMessage uiMessage) {

    }

    @Override
    public void onItemLongClick(View view, int position, HlGuidanceMessage hlGuidanceMessage, UIMessage message) {

    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_im_consult_provider_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tv_consult_type = view.findViewById(R.id.tv_consult_type);
        viewHolder.tv_user_name = view.findViewById(R.id.tv_user_name);
        viewHolder.tv_sex = view.findViewById(R.id.tv_sex);
        viewHolder.tv_user_age = view.findViewById(R.id.tv_user_age);
        viewHolder.tv_symptom = view.findViewById(R.id.tv_symptom);
        viewHolder.tv_illness_description_value = view.findViewById(R.id.tv_illness_description_value);
        viewHolder.mTvHospitalName = view.findViewById(R.id.tv_hospital_name);
        viewHolder.mTvDate = view.findViewById(R.id.tv_date);
        viewHolder.mImgsLayout = view.findViewById(R.id.ll_imgs);
        viewHolder.tv_illness_image = view.findViewById(R.id.tv_illness_image);
        viewHolder.asyncImageView1 = view.findViewById(R.id.aiv_img);
        viewHolder.asyncImageView2 = view.findViewById(R.id.aiv_img1);
        viewHolder.asyncImageView3 = view.findViewById(R.id.aiv_img2);
        view.setTag(viewHolder);
        return view;
    }

    /**
     * Holds every view bindView touches. tv_sex is a CircleTextView filled by the gender helper,
     * and mImgsLayout is the image row whose children bindView reaches by position.
     */
    private class ViewHolder {
        TextView tv_consult_type, tv_user_name,
                tv_user_age, tv_symptom,
                tv_illness_description_value, mTvHospitalName, mTvDate, tv_illness_image;
        CircleTextView tv_sex;
        AsyncImageView asyncImageView1, asyncImageView2, asyncImageView3;
        LinearLayout mImgsLayout;
    }
}
