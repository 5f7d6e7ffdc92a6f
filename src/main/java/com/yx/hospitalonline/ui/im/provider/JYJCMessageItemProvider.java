package com.yx.hospitalonline.ui.im.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yx.hospitalonline.R;
import com.yx.hospitalonline.bean.info.IMExtraBean;
import com.yx.hospitalonline.ui.im.message.JCJYApplyMessage;
import com.yx.hospitalonline.utils.StringUtils;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * 检验检查申请单
 */
@ProviderTag(messageContent = JCJYApplyMessage.class, showProgress = false, showReadState = true)
public class JYJCMessageItemProvider extends IContainerItemProvider.MessageProvider<JCJYApplyMessage> {
    /**
     * Title and product name are set only when a product code exists. An empty code shows the plain
     * 申请单 title and no product name.
     */
    @Override
    public void bindView(View view, int i, JCJYApplyMessage hlGuidanceMessage, UIMessage uiMessage) {
        ViewHolder holder = (ViewHolder) view.getTag();
        IMExtraBean IMExtraBean = hlGuidanceMessage.getIMExtraBean();
        if (!StringUtils.isEmpty(IMExtraBean.getProductCode())) {
            // "JY" is checked first, so a code containing both JY and JC is titled 检验申请单. A code
            // with neither gets the plain 申请单 title but still shows the product name.
            if (IMExtraBean.getProductCode().contains("JY")) {
                holder.tv_pre_title.setText("检验申请单");
            } else if (IMExtraBean.getProductCode().contains("JC")) {
                holder.tv_pre_title.setText("检查申请单");
            } else {
                holder.tv_pre_title.setText("申请单");
            }
            holder.tv_apply_product_name.setText(IMExtraBean.getProductName());
        } else {
            holder.tv_pre_title.setText("申请单");
            holder.tv_apply_product_name.setText("");
        }
    }

    @Override
    public Spannable getContentSummary(JCJYApplyMessage prescribingMessage) {
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, JCJYApplyMessage prescribingMessage) {
        return null;
    }

    @Override
    public void onItemClick(View view, int i, JCJYApplyMessage prescribingMessage, UIMessage uiMessage) {

    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        // The check-apply layout must declare tv_pre_title and tv_apply_product_name under the
        // app's own ids.
        final View view = LayoutInflater.from(context).inflate(R.layout.item_im_check_apply_provider_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tv_pre_title = view.findViewById(R.id.tv_pre_title);
        viewHolder.tv_apply_product_name = view.findViewById(R.id.tv_apply_product_name);

        view.setTag(viewHolder);
        return view;
    }

    private class ViewHolder {
        TextView tv_pre_title, tv_apply_product_name, tv_electronic_prescribing;
    }
}
