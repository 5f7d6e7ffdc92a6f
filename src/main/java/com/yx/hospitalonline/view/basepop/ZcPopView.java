/*
 * Shows a bottom-anchored popup listing items by their value and flags the one whose value equals
 * the selected text. The title and adapter are created in onViewCreated, so every setter must come
 * after it. Only the view's selected flag is changed here, and no typeface is touched.
 */
package com.yx.hospitalonline.view.basepop;

import android.content.Context;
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

public class ZcPopView extends BasePopupWindow {
    /**
     * Compared with B_VAL on each bind. It must be non-null, because equals is called on it.
     */
    private String mContentText = "";
    public CommonRecyclerAdapter<UsageDosageUnitListResult.UsageDosageUnitBean> mCommonRecyclerAdapter;
    private Context mContext;
    private TextView mTitle;

    public void setPopItemClick(OnItemClickListener onItemClick) {
        mCommonRecyclerAdapter.setOnItemClickListener(onItemClick);
    }

    public ZcPopView(Context context) {
        super(context);
        setPopupGravity(Gravity.BOTTOM);
        this.mContext = context;
    }

    /**
     * Replaces the list and returns this, so calls can be chained.
     */
    public ZcPopView setData(List<UsageDosageUnitListResult.UsageDosageUnitBean> list) {
        mCommonRecyclerAdapter.setList(list);
        return this;
    }
    public ZcPopView setTitle(String content){
        mTitle.setText(content);
        return this;
    }
    /**
     * Rebinds every row, so the selected flag moves to the item whose value matches the new text.
     */
    public void setSelectContent(String content) {
        mContentText = content;
        mCommonRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.pop_zc);
    }

    public interface iLayoutManager {
        RecyclerView.LayoutManager getLayoutManager();
    }

    @Override
    public void onViewCreated(View contentView) {
        mTitle = contentView.findViewById(R.id.tv_select_title);

        contentView.findViewById(R.id.iv_close).setOnClickListener(view -> dismiss());
        mCommonRecyclerAdapter = new CommonRecyclerAdapter<UsageDosageUnitListResult.UsageDosageUnitBean>(R.layout.item_pop_zc) {
            @Override
            protected void easyConvert(BaseViewHolder holder, UsageDosageUnitListResult.UsageDosageUnitBean item) {
                holder.setText(R.id.tv_pop_title, item.getB_VAL());
                TextView tvTitle = holder.getView(R.id.tv_pop_title);
                // For example, with selected text A, only rows whose B_VAL is exactly A are
                // selected. The code field is ignored here.
                tvTitle.setSelected(mContentText.equals(item.getB_VAL()));
                // Stores the outcome on the bean, so the caller's list reflects the current
                // choice.
                item.setIS_CHECK(tvTitle.isSelected());
            }
        };
    }
}
