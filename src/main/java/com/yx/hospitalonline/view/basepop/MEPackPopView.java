/*
 * Shows a bottom popup for one consumable item, with its image, name, price, an editable count
 * field and a cancel button that dismisses it. onViewCreated looks up the views. setData and
 * setCount then write into them, so they need the content view to exist first.
 */
package com.yx.hospitalonline.view.basepop;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yx.hospitalonline.R;
import com.yx.hospitalonline.bean.result.FindConsumablesByPagesResult;

import razerdp.basepopup.BasePopupWindow;

public class MEPackPopView extends BasePopupWindow {
    private Context mContext;

    private EditText mCount;
    private ImageView mIvIcon;
    private TextView tvName;
    private TextView tvPrice;
    private String mContentText = "";


    public MEPackPopView(Context context) {
        super(context);
        setPopupGravity(Gravity.BOTTOM);
        mContext = context;
    }


    /**
     * Loads the image by appending the item's relative image path to a fixed base address. Returns
     * this so calls can be chained.
     */
    public MEPackPopView setData(FindConsumablesByPagesResult.ConsumablesBean data) {
        Glide.with(mContext)
                .load("https://hospital.example/" + data.getImgUrl())
                .into(mIvIcon);
        tvName.setText(data.getName());
        // The price is shown with a yen sign in front, so a price of 12.5 displays as ¥12.5.
        tvPrice.setText("¥" + data.getPrice());
        return this;
    }

    public void setCount(String count) {
        mCount.setText(count);
        // Places the cursor after the text. For example, "12" puts it at index 2. The count must
        // not be null.
        mCount.setSelection(count.length());
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.pop_medicine_pack);
    }

    @Override
    public void onViewCreated(View contentView) {
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(view -> {
            dismiss();
        });
        mCount = contentView.findViewById(R.id.et_count);

        mIvIcon = contentView.findViewById(R.id.iv_icon);
        tvName = contentView.findViewById(R.id.tv_name);
        tvPrice = contentView.findViewById(R.id.tv_price);
    }
}
