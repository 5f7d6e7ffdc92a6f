/*
 * Shows a bottom-anchored popup with a product's picture, name, device class and price above a
 * list of its specifications. onViewCreated looks up the widgets and builds the spec adapter, so
 * setData, setPopItemClick and setSelectContent rely on it having run first. setData fills the
 * header and starts a request whose reply replaces the adapter's list. The chosen spec is kept as
 * an id string, and each row bind compares its own id with it to pick the selected or plain style.
 */
package com.yx.hospitalonline.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.yx.hospitalonline.R;
import com.yx.hospitalonline.base.CommonRecyclerAdapter;
import com.yx.hospitalonline.bean.info.GearId1Bean;
import com.yx.hospitalonline.bean.result.BaseResult;
import com.yx.hospitalonline.bean.result.GuiGeListResult;
import com.yx.hospitalonline.utils.http.HttpUtils;

import java.util.HashMap;

import razerdp.basepopup.BasePopupWindow;

public class MEPop2View extends BasePopupWindow {


    /**
     * Created in onViewCreated; setPopItemClick, setSelectContent and the spec request's success
     * callback all use it.
     */
    public CommonRecyclerAdapter<GuiGeListResult.GuiGeListBean> mCommonRecyclerAdapter;
    private TextView tvEquipmentType, tvName, tvPrice;
    private ImageView mIvIcon;
    /**
     * Id of the selected spec; every row bind compares item ids against it, so changing it needs a
     * full rebind to take effect.
     */
    private String mContentText = "";
    private EditText mCount;

    public void setPopItemClick(OnItemClickListener listener) {
        mCommonRecyclerAdapter.setOnItemClickListener(listener);
    }

    private Context mContext;

    public MEPop2View(Context context) {
        super(context);
        setPopupGravity(Gravity.BOTTOM);
        mContext = context;
    }

    /**
     * Needs onViewCreated to have run, since it writes into the views found there. The spec
     * request is started first, and its reply fills the adapter later. For the device class, only
     * 1, 2 and 3 map to a class label; any other non-null value leaves the label text unchanged,
     * while null shows the label without a class. Returns this for chaining.
     */
    public MEPop2View setData(GearId1Bean data) {
        getGbBaseId(data.getGId());
        Glide.with(mContext).load("https://hospital.example/" + data.getImgUrl()).into(mIvIcon);
        tvName.setText(data.getGdName());
        if (data.getEquipmentType() != null) {
            switch (data.getEquipmentType()) {
                case "1":
                    tvEquipmentType.setText("商品类型：医疗器械（一类）");
                    break;
                case "2":
                    tvEquipmentType.setText("商品类型：医疗器械（二类）");
                    break;
                case "3":
                    tvEquipmentType.setText("商品类型：医疗器械（三类）");
                    break;
            }
        } else {
            tvEquipmentType.setText("商品类型：医疗器械");
        }

        tvPrice.setText("¥" + data.getUnitPrice());
        return this;
    }

    /**
     * Stores the new selected id and rebinds every row, so the matching row turns bold white on
     * green and the previously selected one reverts to plain.
     */
    public void setSelectContent(String content) {
        mContentText = content;
        mCommonRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Places the cursor after the last character, e.g. count 12 puts it at position 2; a null
     * count throws at the length call.
     */
    public void setCount(String count) {
        mCount.setText(count);
        mCount.setSelection(count.length());
    }

    @Override
    public void onViewCreated(View contentView) {
        contentView.findViewById(R.id.tv_close).setOnClickListener(view -> dismiss());
        mCount = contentView.findViewById(R.id.et_count);
        mIvIcon = contentView.findViewById(R.id.iv_icon);
        tvName = contentView.findViewById(R.id.tv_name);
        tvEquipmentType = contentView.findViewById(R.id.tv_equipment_type);
        tvPrice = contentView.findViewById(R.id.tv_price);
        mCommonRecyclerAdapter  =new CommonRecyclerAdapter<GuiGeListResult.GuiGeListBean>(R.layout.item_specs) {
            @Override
            protected void easyConvert(BaseViewHolder helper, GuiGeListResult.GuiGeListBean item) {
                TextView tvSpec = helper.getView(R.id.tv_name);
                LinearLayout llSpec = helper.getView(R.id.ll_guige);
                helper.setText(R.id.tv_name, item.getSpec());
                // Selection is recomputed on every bind from mContentText, so recycled rows never
                // keep a stale highlight.
                tvSpec.setSelected(mContentText.equals(item.getId()));
                if (tvSpec.isSelected()) {
                    tvSpec.setTypeface(Typeface.DEFAULT_BOLD);
                    tvSpec.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    llSpec.setBackgroundResource(R.drawable.shape_green_18_5_r);
                } else {
                    tvSpec.setTypeface(Typeface.DEFAULT);
                    tvSpec.setTextColor(ContextCompat.getColor(mContext, R.color.ss_setting_item_value));
                    llSpec.setBackgroundResource(R.drawable.shape_white_15_r);
                }
                // Writes the shown state back into the bean, so code reading the list can see
                // which spec is checked.
                item.setIS_CHECK(tvSpec.isSelected());

            }
        };
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.pop_medicine_equipment);
    }

    /**
     * Asks the hosManagerService findSpecListByBaseId method for the specs of the given base id.
     * The reply is parsed as GuiGeListResult, which is why the cast on success holds. Both error
     * callbacks do nothing, so a failed request leaves the list as it was.
     */
    private void getGbBaseId(String gbBaseId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("service", "hosManagerService");
        params.put("method", "findSpecListByBaseId");
        params.put("gbBaseId", gbBaseId);
        HttpUtils.getInstance().httpData(params, GuiGeListResult.class, new HttpUtils.onNetworkListener() {
            @Override
            public void onSuccess(BaseResult result) {
                GuiGeListResult guigelist = ((GuiGeListResult) result);
                mCommonRecyclerAdapter.setList(guigelist.getData());

            }

            @Override
            public void onError() {
            }

            @Override
            public void onError(Throwable e) {
            }
        });

    }
}
