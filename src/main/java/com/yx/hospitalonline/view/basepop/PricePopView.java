/*
 * Bottom popup for choosing a dosage unit value, either from a list or by typing a custom value.
 * The selection is kept as a string in mContentText; on each bind, every row compares its B_VAL
 * against it and records the result on its bean. Typing a non-empty custom value clears the list
 * selection, and getItemValue prefers the typed text over the stored itemValue. The adapter and
 * the title view are set in onViewCreated, so the setters need it to have run.
 */
package com.yx.hospitalonline.view.basepop;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.yx.hospitalonline.R;
import com.yx.hospitalonline.base.CommonRecyclerAdapter;
import com.yx.hospitalonline.bean.result.UsageDosageUnitListResult;
import com.yx.hospitalonline.utils.StringUtils;

import java.util.List;

import razerdp.basepopup.BasePopupWindow;

/**
 * 选择用量单位
 */
public class PricePopView extends BasePopupWindow {
    private Context mContext;
    private TextView mTitle;
    public CommonRecyclerAdapter<UsageDosageUnitListResult.UsageDosageUnitBean> mCommonRecyclerAdapter;

    public void setPopItemClick(OnItemClickListener itemClick) {
        mCommonRecyclerAdapter.setOnItemClickListener(itemClick);
    }

    public PricePopView(Context context) {
        super(context);
        this.setPopupGravity(Gravity.BOTTOM);
        mContext = context;
    }

    /**
     * Replaces the list entries and returns this so that setTitle and setData can be chained.
     */
    public PricePopView setData(List<UsageDosageUnitListResult.UsageDosageUnitBean> data) {
        mCommonRecyclerAdapter.setList(data);
        return this;
    }

    public PricePopView setTitle(String content) {
        mTitle.setText(content);
        return this;
    }

    /**
     * B_VAL of the selected entry, compared with equals in easyConvert.
     */
    private String mContentText = "";

    public void setSelectContent(String contentText) {
        this.mContentText = contentText;
        mCommonRecyclerAdapter.notifyDataSetChanged();
    }


    /**
     * Setting the text fires onTextChanged, but the empty check there leaves the list selection as
     * it is.
     */
    public void clearCustomPrice() {
        EditText mEditPrice = ((EditText) getContentView().findViewById(R.id.ace_price));
        mEditPrice.setText("");
    }

    @Override
    public void onViewCreated(View contentView) {
        mTitle = contentView.findViewById(R.id.tv_select_title);
        contentView.findViewById(R.id.tv_close).setOnClickListener(view -> dismiss());

        mCommonRecyclerAdapter = new CommonRecyclerAdapter<UsageDosageUnitListResult.UsageDosageUnitBean>(R.layout.item_pop_price) {

            @Override
            protected void easyConvert(BaseViewHolder holder, UsageDosageUnitListResult.UsageDosageUnitBean item) {
                holder.setText(R.id.tv_pop_title, item.getB_VAL());
                TextView view = holder.getView(R.id.tv_pop_title);
                // A row is selected only when its B_VAL equals mContentText exactly. The flag is
                // also copied to IS_CHECK so that the data shows which unit was picked.
                view.setSelected(mContentText.equals(item.getB_VAL()));
                item.setIS_CHECK(view.isSelected());
            }
        };
        EditText mEditPrice = ((EditText) getContentView().findViewById(R.id.ace_price));
        mEditPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // a typed custom value replaces any selected list entry
                if (!StringUtils.isEmpty(mEditPrice.getText().toString())) {
                    clearAdapterSelect();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Resets the selection through setSelectContent, which redraws every row; typing a custom
     * value and picking from the list therefore exclude each other.
     */
    public void clearAdapterSelect() {
        setSelectContent("");
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.pop_price);
    }

    /**
     * Holds the value given to setItemValue, or the last non-empty typed text cached by
     * getItemValue.
     */
    private String itemValue;

    /**
     * A non-empty custom entry wins and is cached in itemValue. With an empty field the stored
     * itemValue is returned instead: after typing "5" and clearing the field, it still returns "5"
     * unless setItemValue has replaced it.
     */
    public String getItemValue() {
        EditText view = (EditText) getContentView().findViewById(R.id.ace_price);
        if (!StringUtils.isEmpty(view.getText().toString())) {
            itemValue = view.getText().toString();
        }
        return itemValue;
    }

    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
    }
}
