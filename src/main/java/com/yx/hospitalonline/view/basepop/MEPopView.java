/*
 * Bottom-anchored popup that shows one consumable product: its image, name, equipment class and
 * price, a list of its specs with one highlighted, and a quantity field. onViewCreated looks up
 * the views and builds the spec adapter, so setPopItemClick, setData, setSelectContent and
 * setCount can only be called after it has run. setSelectContent stores the chosen spec id in a
 * field that the adapter's binding reads on every redraw. The binding marks the matching row and
 * records the result on each Spec.
 */
package com.yx.hospitalonline.view.basepop;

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
import com.yx.hospitalonline.bean.result.FindConsumablesByPagesResult;
import com.yx.hospitalonline.bean.result.Spec;

import razerdp.basepopup.BasePopupWindow;

public class MEPopView extends BasePopupWindow {
    private Context mContext;
    /**
     * Public so that callers can read the bound Spec list and its IS_CHECK flags after a choice.
     */
    public CommonRecyclerAdapter<Spec> mCommonRecyclerAdapter;
    private ImageView mIvIcon;
    private TextView tvName;
    private TextView tvEquipmentType;
    private TextView tvPrice;
    private EditText mCount;
    public void setPopItemClick(OnItemClickListener itemClick) {
        mCommonRecyclerAdapter.setOnItemClickListener(itemClick);
    }

    public MEPopView(Context context) {
        super(context);
        setPopupGravity(Gravity.BOTTOM);
        mContext = context;
    }



    /**
     * Fills the header views and replaces the spec list, then returns this so the call can be
     * chained.
     */
    public MEPopView setData(FindConsumablesByPagesResult.ConsumablesBean data) {
        mCommonRecyclerAdapter.setList(data.getSpecs());
        // The image path from the bean is appended to a fixed base URL, and Glide loads it
        // asynchronously into the icon.
        Glide.with(mContext).load("https://media.example/" + data.getImgUrl()).into(mIvIcon);
        tvName.setText(data.getName());
        // Type codes "1" to "3" map to class one to three, and a null type shows the generic label
        // without a class.
        if(data.getEquipmentType() != null){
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
        }else {
            tvEquipmentType.setText("商品类型：医疗器械");
        }
        // The price is shown after a yuan sign, so 12.5 becomes ¥12.5.
        tvPrice.setText("¥"+data.getPrice());
        return this;
    }
    /**
     * Id of the selected spec; easyConvert compares each row's Spec id against it.
     */
    private String mContentText = "";

    /**
     * Redraws every row so that the highlight moves to the spec whose id equals contentText.
     */
    public void setSelectContent(String  contentText) {
        this.mContentText = contentText;
        mCommonRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the quantity and moves the cursor to the end, so "12" puts it at index 2 and
     * further typing appends.
     */
    public void setCount(String  s) {
        mCount.setText(s);
        mCount.setSelection(s.length());
    }
    @Override
    public void onViewCreated(View contentView) {
       contentView.findViewById(R.id.tv_close).setOnClickListener(view -> dismiss());
        mCount = contentView.findViewById(R.id.et_count);
        mIvIcon = contentView.findViewById(R.id.iv_icon);
        tvName = contentView.findViewById(R.id.tv_name);
        tvEquipmentType = contentView.findViewById(R.id.tv_equipment_type);
        tvPrice = contentView.findViewById(R.id.tv_price);
        mCommonRecyclerAdapter = new CommonRecyclerAdapter<Spec>(R.layout.item_specs) {

            @Override
            protected void easyConvert(BaseViewHolder holder, Spec item) {
                TextView tvSpec = holder.getView(R.id.tv_name);
                LinearLayout llSpec = holder.getView(R.id.ll_spec);
                holder.setText(R.id.tv_name, item.getSpec());
                // The selected state follows the id match and then drives the styling below: bold
                // white text on a green background when selected, plain text on a white background
                // otherwise. Both branches set every attribute because recycled rows keep their
                // old styling.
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
                // Writes the outcome back to the Spec so that the list itself records which entry
                // is checked.
                item.setIS_CHECK(tvSpec.isSelected());
            }
        };




    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.pop_medicine_equipment);
    }
}
