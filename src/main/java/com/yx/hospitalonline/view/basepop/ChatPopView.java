/*
 * Shows a small menu popup with two fixed text entries, positioned next to an anchor view and
 * faded in. The adapter is created and filled in onViewCreated. A listener passed to
 * setPopItemClick therefore needs that to have run, and it receives positions 0 and 1 in the order
 * the entries are added. Each row hides its bottom divider when it is the last one.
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

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.SimpleAnimationUtils;

public class ChatPopView extends BasePopupWindow {
    private Context mContext;

    CommonRecyclerAdapter mCommonRecyclerAdapter;

    RecyclerView mRecyclerView;

    /**
     * RELATIVE_TO_ANCHOR, combined with Gravity.LEFT below, places the popup relative to the
     * anchor view it is shown against, not relative to the screen.
     */
    private BasePopupWindow.GravityMode gravityMode = BasePopupWindow.GravityMode.RELATIVE_TO_ANCHOR;

    public ChatPopView(Context context) {
        super(context);
        mContext = context;
    }

    public void setPopItemClick(OnItemClickListener itemClick) {
        mCommonRecyclerAdapter.setOnItemClickListener(itemClick);
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.pop_down);
    }

    @Override
    public void onViewCreated(View contentView) {
        setShowAnimation(SimpleAnimationUtils.getDefaultAlphaAnimation(true));
        setPopupGravity(gravityMode, Gravity.LEFT);

        mRecyclerView = contentView.findViewById(R.id.view_recycler);
        mCommonRecyclerAdapter = new CommonRecyclerAdapter<String>(R.layout.item_pop) {
            @Override
            protected void easyConvert(BaseViewHolder helper, String item) {
                helper.setText(R.id.tv_pop_title, item);
                View lineBottom = helper.getView(R.id.view_line);
                // With two entries, size - 1 is 1, so the second row hides its divider and the
                // first keeps it.
                if (helper.getAdapterPosition() == getData().size() - 1) {
                    lineBottom.setVisibility(View.GONE);
                } else {
                    lineBottom.setVisibility(View.VISIBLE);
                }
            }
        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mCommonRecyclerAdapter);

        // The entries are added after setAdapter, so the adapter announces the inserts. This order
        // fixes which click position maps to which entry.
        mCommonRecyclerAdapter.addData("聊天设置");
        mCommonRecyclerAdapter.addData("举报");
    }

}
