/*
 * Shows a popup listing strings as bold, coloured rows separated by dividers, built from the
 * item_pop row layout. No gravity or animation is set, so the library defaults decide placement.
 * The adapter is created in onViewCreated, and addData and setPopItemClick depend on it existing.
 */
package com.yx.hospitalonline.view.basepop;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.yx.hospitalonline.R;
import com.yx.hospitalonline.base.CommonRecyclerAdapter;

import java.util.List;

import razerdp.basepopup.BasePopupWindow;

public class CommonPopView extends BasePopupWindow {
    private Context mContext;

    private CommonRecyclerAdapter<String> mCommonRecyclerAdapter;

    public void setPopItemClick(OnItemClickListener itemClick) {
        mCommonRecyclerAdapter.setOnItemClickListener(itemClick);
    }

    public CommonPopView(Context context) {
        super(context);
        mContext = context;

    }

    /**
     * setList replaces the current rows with the given list instead of adding to them.
     */
    public void addData(List<String> data) {
        mCommonRecyclerAdapter.setList(data);
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.pop_common);
    }

    @Override
    public void onViewCreated(View contentView) {
        // The RecyclerView is held only locally. Later changes go through the adapter field.
        RecyclerView mRecyclerView = contentView.findViewById(R.id.view_recycler);
        mCommonRecyclerAdapter = new CommonRecyclerAdapter<String>(R.layout.item_pop) {
            @Override
            protected void easyConvert(BaseViewHolder helper, String item) {
                helper.setText(R.id.tv_pop_title, item);
                helper.setTextColor(R.id.tv_pop_title, ContextCompat.getColor(mContext, R.color.ss_setting_item_value));
                TextView title = helper.getView(R.id.tv_pop_title);
                title.setTypeface(Typeface.DEFAULT_BOLD);//加粗
                View view = helper.getView(R.id.view_line);
                view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorE7E7E7));
                // With a single item, size - 1 is 0, so that only row shows no divider.
                if (helper.getAdapterPosition() == getData().size() - 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            }
        };
        // A vertical LinearLayoutManager stacks the rows top to bottom.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mCommonRecyclerAdapter);

    }
}
