/*
 * Shows a bottom-anchored popup in which each row pairs a value with its code, bolding both when
 * the code equals the selected text. The title and adapter are created in onViewCreated, so the
 * chained setters and setSelectContent must follow it. Binding also stores the match on the item.
 */
package com.yx.hospitalonline.view.basepop;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.yx.hospitalonline.R;
import com.yx.hospitalonline.base.CommonRecyclerAdapter;
import com.yx.hospitalonline.bean.result.UsageDosageUnitListResult;

import java.util.List;

import razerdp.basepopup.BasePopupWindow;

public class UsagePcPopView extends BasePopupWindow {
    /**
     * Matched only against B_CODE, never B_VAL. It must be non-null, because binding calls equals
     * on it.
     */
    private String mContentText = "";
    public CommonRecyclerAdapter<UsageDosageUnitListResult.UsageDosageUnitBean> mCommonRecyclerAdapter;
    private Context mContext;
    private TextView mTitle;

    public void setPopItemClick(OnItemClickListener onItemClick) {
        mCommonRecyclerAdapter.setOnItemClickListener(onItemClick);
    }

    public UsagePcPopView(Context context) {
        super(context);
        setPopupGravity(Gravity.BOTTOM);
        this.mContext = context;
    }

    /**
     * Replaces the rows and returns this so setTitle can be chained.
     */
    public UsagePcPopView setData(List<UsageDosageUnitListResult.UsageDosageUnitBean> list) {
        mCommonRecyclerAdapter.setList(list);
        return this;
    }
    public UsagePcPopView setTitle(String content){
        mTitle.setText(content);
        return this;
    }
    /**
     * Stores the text and rebinds all rows so their bold state and IS_CHECK follow it.
     */
    public void setSelectContent(String content) {
        mContentText = content;
        mCommonRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.pop_select_usage_dose_pc);
    }

    @Override
    public void onViewCreated(View contentView) {
        mTitle = contentView.findViewById(R.id.tv_select_title);

        contentView.findViewById(R.id.iv_close).setOnClickListener(view -> dismiss());
        mCommonRecyclerAdapter = new CommonRecyclerAdapter<UsageDosageUnitListResult.UsageDosageUnitBean>(R.layout.item_pop_drug) {
            @Override
            protected void easyConvert(BaseViewHolder holder, UsageDosageUnitListResult.UsageDosageUnitBean item) {
                TextView titleView = holder.getView(R.id.tv_pop_title);
                // tv_title holds the code, and its selected flag alone decides the row's state.
                // titleView only mirrors its typeface.
                TextView tvTitle = holder.getView(R.id.tv_title);
                holder.setText(R.id.tv_pop_title, item.getB_VAL());
                holder.setText(R.id.tv_title, item.getB_CODE());
                // For example, a row with code A and value B is selected when the text is A, but
                // not when it is B.
                tvTitle.setSelected(mContentText.equals(item.getB_CODE()));
                // Both typefaces are reset in the else branch, since recycled rows may still carry
                // bold from a previous item.
                if (tvTitle.isSelected()) {
                    titleView.setTypeface(Typeface.DEFAULT_BOLD);
                    tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    titleView.setTypeface(Typeface.DEFAULT);
                    tvTitle.setTypeface(Typeface.DEFAULT);
                }
                // Records the match on the bean for callers that inspect the list.
                item.setIS_CHECK(tvTitle.isSelected());
            }
        };
    }
}
