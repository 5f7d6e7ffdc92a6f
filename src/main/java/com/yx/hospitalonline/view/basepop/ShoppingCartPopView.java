/*
 * Bottom popup that lists cart entries with an image, name, price and editable quantity. A row is
 * either a single item (goods type "1") showing its equipment class and spec, or a package with
 * those two lines hidden. Quantity edits are written straight back into the bound cart bean
 * through a per-row TextWatcher, so callers read edited quantities from the adapter's data. The
 * adapter is created in onViewCreated, so setData and setPopItemClick need that to have run first.
 */
package com.yx.hospitalonline.view.basepop;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.yx.hospitalonline.R;
import com.yx.hospitalonline.base.CommonRecyclerAdapter;
import com.yx.hospitalonline.bean.result.GDCartForAppResult;

import java.util.List;

import razerdp.basepopup.BasePopupWindow;

public class ShoppingCartPopView extends BasePopupWindow {
    private Context mContext;
    public CommonRecyclerAdapter<GDCartForAppResult.GDCartBean> mCommonRecyclerAdapter;
    public void setPopItemClick(OnItemClickListener itemClick) {
        mCommonRecyclerAdapter.setOnItemClickListener(itemClick);
    }

    public ShoppingCartPopView(Context context) {
        super(context);
        setPopupGravity(Gravity.BOTTOM);
        mContext = context;
    }


    /**
     * Replaces the cart entries and returns this so the call can be chained.
     */
    public ShoppingCartPopView setData(List<GDCartForAppResult.GDCartBean> data) {
        mCommonRecyclerAdapter.setList(data);
        return this;
    }

    @Override
    public void onViewCreated(View contentView) {
        contentView.findViewById(R.id.tv_close).setOnClickListener(view -> dismiss());
        mCommonRecyclerAdapter = new CommonRecyclerAdapter<GDCartForAppResult.GDCartBean>(R.layout.item_pop_shop_cart) {

            @Override
            protected void easyConvert(BaseViewHolder holder, GDCartForAppResult.GDCartBean item) {
                ImageView ivIcon = holder.getView(R.id.iv_icon);
                TextView tvName = holder.getView(R.id.tv_name);
                TextView tvEquipmentType = holder.getView(R.id.tv_equipment_type);
                TextView tvSpec = holder.getView(R.id.tv_spec);
                TextView tvPrice = holder.getView(R.id.tv_price);
                EditText etCount = holder.getView(R.id.et_count);

                // The price is shown after a yuan sign for both items and packages.
                tvPrice.setText("¥"+item.getPrice());
                // Goods type "1" binds the item fields; every other type binds the package fields
                // and a different image path.
                if(item.getGoodsTypeId().equals("1")){
                    // The image path is appended to a fixed base URL and loaded asynchronously
                    // into the row icon.
                    Glide.with(mContext).load("https://media.example/" + item.getItemsUrl()).into(ivIcon);
                    tvName.setText(item.getItemsName());
                    tvEquipmentType.setVisibility(View.VISIBLE);
                    tvSpec.setVisibility(View.VISIBLE);
                    // A type other than null, "1", "2" or "3" clears the text, so this row does
                    // not keep the text from its earlier binding.
                    if(item.getEquipmentType() == null){
                        tvEquipmentType.setText("商品类型：医疗器械");
                    }else if(item.getEquipmentType().equals("1")){
                        tvEquipmentType.setText("商品类型：医疗器械（一类）");
                    }else if(item.getEquipmentType().equals("2")){
                        tvEquipmentType.setText("商品类型：医疗器械（二类）");
                    }else if(item.getEquipmentType().equals("3")){
                        tvEquipmentType.setText("商品类型：医疗器械（三类）");
                    }else {
                        tvEquipmentType.setText("");
                    }
                    // The spec text follows a label, so spec 10ml gives 规格：10ml.
                    tvSpec.setText("规格："+item.getSpec());
                }else {
                    Glide.with(mContext).load("https://media.example/" + item.getPackUrl()).into(ivIcon);
                    tvName.setText(item.getPackName());
                    // INVISIBLE keeps the space of the type line, while GONE removes the spec line
                    // from the layout.
                    tvEquipmentType.setVisibility(View.INVISIBLE);
                    tvSpec.setVisibility(View.GONE);
                }

                // drop the watcher left by the previous item bound to this recycled row
                if (etCount.getTag() instanceof TextWatcher) {
                    etCount.removeTextChangedListener((TextWatcher) etCount.getTag());
                }

                // The quantity is set before the new watcher is attached, so loading it does not
                // trigger a write-back. The old watcher was removed above, so the previous item is
                // not overwritten either.
                etCount.setText(item.getQuanity());
                TextWatcher textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // An empty field is not written back, so the bean keeps its last non-empty
                        // quantity; clearing "3" leaves 3.
                        if (!TextUtils.isEmpty(editable)) {
                            item.setQuanity(editable + "");
                        }
                    }
                };
                etCount.addTextChangedListener(textWatcher);
                // The tag holds this row's watcher so that the next bind of the recycled view can
                // remove it.
                etCount.setTag(textWatcher);
            }
        };
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.pop_shopping_cart);
    }
}
