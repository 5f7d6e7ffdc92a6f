/*
 * Renders an evaluation card that shows a title, content text and a RatingBar taken from the
 * message's IMExtraBean. newView caches the three views in a ViewHolder stored as the view's tag,
 * and bindView fills them each time the view is reused. After filling the views, bindView attaches
 * a listener that writes every later rating change back into that same bean through setEvlNum.
 * Summaries return null and item clicks do nothing.
 */
package com.yx.hospitalonline.ui.im.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.yx.hospitalonline.R;
import com.yx.hospitalonline.bean.info.IMExtraBean;
import com.yx.hospitalonline.ui.im.message.EvaluateMessage;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * 评价provider
 */

@ProviderTag(messageContent = EvaluateMessage.class, showReadState = true, showProgress = false)
public class EvaluateMessageProvider extends IContainerItemProvider.MessageProvider<EvaluateMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_im_evaluate_provider_item, group, false);
        ViewHolder holder = new ViewHolder();
        holder.tv_ev_title = view.findViewById(R.id.tv_ev_title);
        // tv_content is resolved through the IM library's R rather than the app's R, so the layout
        // has to use that library id.
        holder.tv_content = view.findViewById(io.rong.imkit.R.id.tv_content);
        holder.mRatingBar = view.findViewById(R.id.ratingbar);
        view.setTag(holder);
        return view;
    }


    @Override
    public void bindView(View view, int i, EvaluateMessage consultMessage, UIMessage uiMessage) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        view.getContext();
        final IMExtraBean messageBean = consultMessage.getIMExtraBean();
        holder.tv_ev_title.setText(messageBean.getTitle());
        // The listener is detached before setRating. Otherwise the programmatic change could fire
        // a listener left by an earlier bind of this recycled view and store this rating in
        // another message's bean.
        holder.mRatingBar.setOnRatingBarChangeListener(null);
        holder.mRatingBar.setRating(messageBean.getEvlNum());
        holder.tv_content.setText(messageBean.getContent());
        // The new listener captures this bind's bean and stores each rating change, from the user
        // or from code, as its evlNum.
        holder.mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                messageBean.setEvlNum(rating);
            }
        });
    }

    @Override
    public Spannable getContentSummary(EvaluateMessage consultMessage) {
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, EvaluateMessage consultMessage) {
        return null;
    }

    @Override
    public void onItemClick(View view, int i, EvaluateMessage consultMessage, UIMessage uiMessage) {

    }

    @Override
    public void onItemLongClick(View view, int i, EvaluateMessage consultMessage, UIMessage uiMessage) {

    }

    private class ViewHolder {
        TextView tv_ev_title;
        TextView tv_content;
        RatingBar mRatingBar;
    }
}
