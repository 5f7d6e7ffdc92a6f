/*
 * Shows a bottom-anchored popup with a title, a cancel button and a list of usage/dosage unit
 * entries labelled by B_VAL. The row matching mContentText is marked selected. The title view and
 * the adapter are assigned in onViewCreated, so setTitle, setData, setPopItemClick and
 * setSelectContent work only after the library has created the content view.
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

public class AddressPopView extends BasePopupWindow {
    public CommonRecyclerAdapter<UsageDosageUnitListResult.UsageDosageUnitBean> mCommonRecyclerAdapter;
    private TextView mTitle;
    private Context mContext;
    /**
     * Starts as "", so no entry with a non-empty value is selected until setSelectContent is
     * called.
     */
    private String mContentText = "";

    public AddressPopView(Context context) {
        super(context);
        setPopupGravity(Gravity.BOTTOM);
        mContext = context;
    }


    public void setPopItemClick(OnItemClickListener itemClick) {
        mCommonRecyclerAdapter.setOnItemClickListener(itemClick);
    }

    public AddressPopView setData(List<UsageDosageUnitListResult.UsageDosageUnitBean> data) {
        mCommonRecyclerAdapter.setList(data);
        return this;
    }

    public AddressPopView setTitle(String title) {
        mTitle.setText(title);
        return this;
    }

    /**
     * Rebinds every row so each recomputes its selected state against the new text.
     */
    public void setSelectContent(String content) {
        mContentText = content;
        mCommonRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.pop_address_select);
    }

    @Override
    public void onViewCreated(View contentView) {
        mTitle = contentView.findViewById(R.id.tv_select_title);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(view -> {
            dismiss();
        });

        mCommonRecyclerAdapter = new CommonRecyclerAdapter<UsageDosageUnitListResult.UsageDosageUnitBean>(R.layout.item_pop_zc) {
            @Override
            protected void easyConvert(BaseViewHolder helper, UsageDosageUnitListResult.UsageDosageUnitBean item) {
                helper.setText(R.id.tv_pop_title, item.getB_VAL());
                TextView tvTitle = helper.getView(R.id.tv_pop_title);
                // Selection is an exact, case-sensitive equality against B_VAL. The result is
                // written back into the bean through setIS_CHECK, so the data list records the
                // match for each row once that row is bound.
                tvTitle.setSelected(mContentText.equals(item.getB_VAL()));
                item.setIS_CHECK(tvTitle.isSelected());
            }
        };
    }

    /**
     * Callback type for supplying a RecyclerView layout manager.
     */
    public interface iLayoutManager {
        RecyclerView.LayoutManager getLayoutManager();
    }
}
