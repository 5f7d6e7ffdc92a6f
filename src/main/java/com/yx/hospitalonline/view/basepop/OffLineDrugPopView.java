/*
 * Centred popup that lists offline prescription drugs, each row showing the name, spec and a
 * formatted count. onViewCreated sets the fade-in animation and gravity, builds the adapter, and
 * attaches it to the RecyclerView with a linear layout. setData and setPopItemClick reach that
 * adapter, so they work only after onViewCreated. The dismiss text closes the popup.
 */
package com.yx.hospitalonline.view.basepop;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.yx.hospitalonline.R;
import com.yx.hospitalonline.base.CommonRecyclerAdapter;
import com.yx.hospitalonline.bean.result.DrugListResult;

import java.util.List;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.SimpleAnimationUtils;

/**
 * 离线药方选择列表
 */
public class OffLineDrugPopView extends BasePopupWindow {
    CommonRecyclerAdapter<DrugListResult.DrugListBean> mCommonRecyclerAdapter;
    RecyclerView mRecyclerView;
    private Context mContext;
    public void setPopItemClick(OnItemClickListener itemClick) {
        mCommonRecyclerAdapter.setOnItemClickListener(itemClick);
    }


    /**
     * Replaces the whole list with the given drugs, and the adapter redraws from the new data.
     */
    public void setData(List<DrugListResult.DrugListBean> _list) {
        mCommonRecyclerAdapter.setList(_list);
    }

    public OffLineDrugPopView(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void onViewCreated(View content) {
        setShowAnimation(SimpleAnimationUtils.getDefaultAlphaAnimation(true));
        setPopupGravity(Gravity.CENTER);
        mRecyclerView = content.findViewById(R.id.view_recycler);

        // Each bind overwrites all three texts, so a recycled row shows nothing from an earlier
        // item.
        mCommonRecyclerAdapter = new CommonRecyclerAdapter<DrugListResult.DrugListBean>(R.layout.item_pop_offline_drug) {
            @Override
            protected void easyConvert(BaseViewHolder holder, DrugListResult.DrugListBean item) {
                holder.setText(R.id.tv_drug_name, item.getDRUG_NAME());
                holder.setText(R.id.tv_drug_spec, item.getDRUG_SPEC());
                // The count resource is a format string, and the unit is appended to the number
                // before substitution, so 2 with unit 盒 passes "2盒".
                holder.setText(R.id.tv_drug_count, String.format(mContext.getResources().getString(R.string.string_drug_count), item.getDRUG_NUM() + item.getDRUG_UNIT()));
            }
        };

        // The list scrolls vertically, which is the LinearLayoutManager default.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mCommonRecyclerAdapter);

        content.findViewById(R.id.tv_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public View onCreateContentView() {

        return createPopupById(R.layout.pop_off_line_drug);
    }
}
