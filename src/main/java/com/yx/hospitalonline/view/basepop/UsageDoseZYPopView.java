/*
 * Shows a bottom-anchored popup of usage or dose entries, inflating pop_select_usage_zy_dose, and
 * highlights the entry whose shown key equals the selected text. The title and adapter only exist
 * after onViewCreated, so setData, setTitle, setPopItemClick and setSelectContent depend on it
 * having run. Binding records each row's match on its item.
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

public class UsageDoseZYPopView extends BasePopupWindow {
    /**
     * Must be non-null, since every bind calls equals on it. It is replaced only through
     * setSelectContent.
     */
    private String mContentText = "";
    public CommonRecyclerAdapter<UsageDosageUnitListResult.UsageDosageUnitBean> mCommonRecyclerAdapter;
    private Context mContext;
    private TextView mTitle;

    public void setPopItemClick(OnItemClickListener onItemClick) {
        mCommonRecyclerAdapter.setOnItemClickListener(onItemClick);
    }

    public UsageDoseZYPopView(Context context) {
        super(context);
        setPopupGravity(Gravity.BOTTOM);
        this.mContext = context;
    }

    /**
     * Hands the list to the adapter and returns this for chaining with setTitle.
     */
    public UsageDoseZYPopView setData(List<UsageDosageUnitListResult.UsageDosageUnitBean> list) {
        mCommonRecyclerAdapter.setList(list);
        return this;
    }
    public UsageDoseZYPopView setTitle(String content){
        mTitle.setText(content);
        return this;
    }
    /**
     * After the text is stored, rebinding all rows moves the bold highlight and IS_CHECK to the
     * new match.
     */
    public void setSelectContent(String content) {
        mContentText = content;
        mCommonRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.pop_select_usage_zy_dose);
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
                // A row with a code displays and compares the code. Without one, it falls back to
                // the value. A null code would fail on isEmpty.
                if (item.getB_CODE().isEmpty()) {
                    holder.setText(R.id.tv_pop_title, item.getB_VAL());
                    tvTitle.setSelected(mContentText.equals(item.getB_VAL()));
                } else {
                    holder.setText(R.id.tv_pop_title, item.getB_CODE());
                    tvTitle.setSelected(mContentText.equals(item.getB_CODE()));
                }
                // Recycled rows need the typeface reset explicitly in both cases.
                if (tvTitle.isSelected()) {
                    tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    tvTitle.setTypeface(Typeface.DEFAULT);
                }
                // Keeps IS_CHECK on the bean in step with the on-screen highlight.
                item.setIS_CHECK(tvTitle.isSelected());
            }
        };
    }
}
