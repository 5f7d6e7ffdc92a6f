/*
 * Shows a bottom popup listing strings as bold, coloured rows separated by dividers, with a button
 * underneath that closes it. Gravity, the fade-in animation and the adapter are all set up in
 * onViewCreated. addData and setPopItemClick use that adapter, so they work only once the content
 * view exists. A click listener receives the row position in the list last passed to addData.
 */
package com.yx.hospitalonline.view.basepop;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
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
import razerdp.util.SimpleAnimationUtils;

public class CommonBtnPopView extends BasePopupWindow {
    private Context mContext;

    private CommonRecyclerAdapter<String> mCommonRecyclerAdapter;

    public void setPopItemClick(OnItemClickListener itemClick) {
        mCommonRecyclerAdapter.setOnItemClickListener(itemClick);
    }

    public CommonBtnPopView(Context context) {
        super(context);
        mContext = context;

    }

    /**
     * setList replaces the whole list rather than appending, despite the method name.
     */
    public void addData(List<String> data) {
        mCommonRecyclerAdapter.setList(data);
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.pop_common_with_btn);
    }

    @Override
    public void onViewCreated(View contentView) {
        // Gravity and the animation are applied when the content view is created, not in the
        // constructor.
        setPopupGravity(Gravity.BOTTOM);
        setShowAnimation(SimpleAnimationUtils.getDefaultAlphaAnimation(true));

        RecyclerView mRecyclerView = contentView.findViewById(R.id.view_recycler);
        TextView btn = contentView.findViewById(R.id.tv_btn);
        // The button only dismisses the popup and reports nothing to the caller.
        btn.setOnClickListener(v -> {
            dismiss();
        });
        mCommonRecyclerAdapter = new CommonRecyclerAdapter<String>(R.layout.item_pop_common) {
            @Override
            protected void easyConvert(BaseViewHolder helper, String item) {
                helper.setText(R.id.tv_pop_title, item);
                // Colours are resolved from resources on every bind, so they follow the current
                // context's resources.
                helper.setTextColor(R.id.tv_pop_title, ContextCompat.getColor(mContext, R.color.ss_setting_item_value));
                TextView title = helper.getView(R.id.tv_pop_title);
                title.setTypeface(Typeface.DEFAULT_BOLD);//加粗
                View view = helper.getView(R.id.view_line);
                view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorE7E7E7));
                // For example, with three items, position 2 hides its divider. Because setList
                // rebinds all rows, the divider is recomputed whenever the list is replaced.
                if (helper.getAdapterPosition() == getData().size() - 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            }
        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mCommonRecyclerAdapter);

    }
}
