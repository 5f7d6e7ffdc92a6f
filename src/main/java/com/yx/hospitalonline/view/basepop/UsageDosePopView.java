/*
 * Shows a bottom-anchored popup listing usage or dose entries and highlights the one whose shown
 * key matches the selected text. Every setter uses the title or adapter built in onViewCreated, so
 * they must run after the content view exists. Each row bind recomputes the highlight and stores
 * it on the item.
 */
package com.yx.hospitalonline.view.basepop;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.yx.hospitalonline.R;
import com.yx.hospitalonline.base.CommonRecyclerAdapter;
import com.yx.hospitalonline.bean.result.UsageDosageUnitListResult;

import java.util.List;

import razerdp.basepopup.BasePopupWindow;

public class UsageDosePopView extends BasePopupWindow {
    /**
     * Compared with each row's shown key during binding; it must stay non-null, because equals is
     * called on it.
     */
    private String mContentText = "";
    public CommonRecyclerAdapter<UsageDosageUnitListResult.UsageDosageUnitBean> mCommonRecyclerAdapter;
    private Context mContext;
    private TextView mTitle;

    public void setPopItemClick(OnItemClickListener onItemClick) {
        mCommonRecyclerAdapter.setOnItemClickListener(onItemClick);
    }

    public UsageDosePopView(Context context) {
        super(context);
        setPopupGravity(Gravity.BOTTOM);
        this.mContext = context;
    }

    /**
     * Replaces the adapter's items and returns this, so setData(list).setTitle(text) can be
     * chained.
     */
    public UsageDosePopView setData(List<UsageDosageUnitListResult.UsageDosageUnitBean> list) {
        mCommonRecyclerAdapter.setList(list);
        return this;
    }
    public UsageDosePopView setTitle(String content){
        mTitle.setText(content);
        return this;
    }
    /**
     * The full notify makes every visible row rebind and re-test its selected state against the
     * new text.
     */
    public void setSelectContent(String content) {
        mContentText = content;
        mCommonRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.pop_select_usage_dose);
    }

    public interface iLayoutManager {
        RecyclerView.LayoutManager getLayoutManager();
    }

    @Override
    public void onViewCreated(View contentView) {
        RecyclerView mRecyclerView = contentView.findViewById(R.id.view_recycler);
        mTitle = contentView.findViewById(R.id.tv_select_title);

        contentView.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        mCommonRecyclerAdapter = new CommonRecyclerAdapter<UsageDosageUnitListResult.UsageDosageUnitBean>(R.layout.item_pop_drug_common) {
            @Override
            protected void easyConvert(BaseViewHolder holder, UsageDosageUnitListResult.UsageDosageUnitBean item) {
                TextView tvTitle = holder.getView(R.id.tv_pop_title);
                // Rows with an empty code show and match on their value instead. For example,
                // B_CODE "" and B_VAL "A" shows A and is selected when the text is A. B_CODE must
                // be non-null here.
                if (item.getB_CODE().isEmpty()) {
                    holder.setText(R.id.tv_pop_title, item.getB_VAL());
                    tvTitle.setSelected(mContentText.equals(item.getB_VAL()));
                } else {
                    holder.setText(R.id.tv_pop_title, item.getB_CODE());
                    tvTitle.setSelected(mContentText.equals(item.getB_CODE()));
                }
                // Both branches set the typeface, because a recycled row would otherwise keep bold
                // text from an earlier item.
                if (tvTitle.isSelected()) {
                    tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    tvTitle.setTypeface(Typeface.DEFAULT);
                }
                // Writes the computed selection back onto the bean, so the caller can read which
                // entry is checked from the list it passed in.
                item.setIS_CHECK(tvTitle.isSelected());
            }
        };
    }
}
