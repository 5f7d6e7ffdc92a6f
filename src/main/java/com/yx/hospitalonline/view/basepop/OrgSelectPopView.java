/*
 * Bottom popup that lists the user's organisations by name and forwards a tap on a row to the
 * listener given to setPopItemClick; the adapter is created in onViewCreated, so setData and
 * setPopItemClick need that to have run first.
 */
package com.yx.hospitalonline.view.basepop;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.yx.hospitalonline.R;
import com.yx.hospitalonline.base.CommonRecyclerAdapter;
import com.yx.hospitalonline.bean.result.UserOrgListResult;

import java.util.List;

import razerdp.basepopup.BasePopupWindow;

public class OrgSelectPopView extends BasePopupWindow {
    private Context mContext;
    public CommonRecyclerAdapter<UserOrgListResult.OrgBean> mCommonRecyclerAdapter;
    public void setPopItemClick(OnItemClickListener itemClick) {
        mCommonRecyclerAdapter.setOnItemClickListener(itemClick);
    }

    public OrgSelectPopView(Context context) {
        super(context);
        setPopupGravity(Gravity.BOTTOM);
        mContext = context;
    }
    /**
     * Replaces the listed organisations and returns this so the call can be chained.
     */
    public OrgSelectPopView setData(List<UserOrgListResult.OrgBean> data) {
        mCommonRecyclerAdapter.setList(data);
        return this;
    }

    @Override
    public void onViewCreated(View contentView) {
        mCommonRecyclerAdapter = new CommonRecyclerAdapter<UserOrgListResult.OrgBean>(R.layout.item_pop_org_select) {
            @Override
            protected void easyConvert(BaseViewHolder holder, UserOrgListResult.OrgBean item) {
                TextView tvName =  holder.getView(R.id.tv_name);
                tvName.setText(item.getORG_NAME());
            }
        };
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.pop_org_select);
    }
}
