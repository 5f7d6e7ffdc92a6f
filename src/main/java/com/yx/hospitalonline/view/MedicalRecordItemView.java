/*
 * Shows a titled medical record row whose value text can be hidden. Title, value and visibility
 * come from layout attributes at inflation and can be changed later through the setters, with null
 * or empty text shown as blank.
 */
package com.yx.hospitalonline.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yx.hospitalonline.R;

public class MedicalRecordItemView extends FrameLayout {
    private TextView mTitleTextTv;
    private TextView mTvContentText;

    public MedicalRecordItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.MedicalRecordView,
                0, 0);
        // The value is shown unless recordShowValue is set to false.
        String mTitleText = typedArray.getString(R.styleable.MedicalRecordView_recordTitle); //标题
        String mValueText = typedArray.getString(R.styleable.MedicalRecordView_recordValue); //内容
        boolean showValue = typedArray.getBoolean(R.styleable.MedicalRecordView_recordShowValue, true);

        View view = LayoutInflater.from(context).inflate(R.layout.view_medical_record_item, this);
        mTitleTextTv = view.findViewById(R.id.tv_view_title);
        mTvContentText = view.findViewById(R.id.tv_view_value);
        // Attribute text only replaces the layout's defaults when non-empty.
        if (!isEmpty(mTitleText)) {
            mTitleTextTv.setText(mTitleText);
        }
        if (!isEmpty(mValueText)) {
            mTvContentText.setText(mValueText);
        }
        if (showValue)
            mTvContentText.setVisibility(VISIBLE);
        else
            mTvContentText.setVisibility(GONE);

        //回收属性数组
        typedArray.recycle();
    }

    public boolean isEmpty(CharSequence str) {
        if (str == null || str.length() == 0)
            return true;
        else
            return false;
    }

    /**
     * Null or empty titles clear the text to an empty string rather than keeping the old title.
     */
    public void setmRTitle(String title) {
        if (!isEmpty(title)) {
            mTitleTextTv.setText(title);
        } else {
            mTitleTextTv.setText("");
        }
    }

    /**
     * Same rule as setmRTitle: null or empty content blanks the value.
     */
    public void setMRValue(String content) {
        if (!isEmpty(content)) {
            mTvContentText.setText(content);
        } else {
            mTvContentText.setText("");
        }
    }

    /**
     * Returns the current text even while the value is hidden, so hiding never loses what was set.
     */
    public String getMRValue() {
        return mTvContentText.getText().toString();
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden value gives up its space in the layout.
     */
    public void setValueVisibility(boolean showValue) {
        if (showValue)
            mTvContentText.setVisibility(VISIBLE);
        else
            mTvContentText.setVisibility(GONE);
    }
}
