package com.yx.hospitalonline.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yx.hospitalonline.R;

/**
 * A form row marked by a short green bar on the left: a title, then the chosen value on the
 * right (a hint while empty) and an arrow. The whole row is the click target that opens a
 * picker. XML: app:gbar_title, app:gbar_value, app:gbar_hint.
 */
public class GreenIndicatorBar extends LinearLayout {

    private final TextView mTvTitle;
    private final TextView mTvValue;

    public GreenIndicatorBar(Context context) {
        this(context, null);
    }

    public GreenIndicatorBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GreenIndicatorBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.view_green_indicator_bar, this);
        mTvTitle = findViewById(R.id.tv_gbar_title);
        mTvValue = findViewById(R.id.tv_gbar_value);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GreenIndicatorBar, defStyleAttr, 0);
            CharSequence title = a.getText(R.styleable.GreenIndicatorBar_gbar_title);
            CharSequence value = a.getText(R.styleable.GreenIndicatorBar_gbar_value);
            CharSequence hint = a.getText(R.styleable.GreenIndicatorBar_gbar_hint);
            a.recycle();
            if (title != null) mTvTitle.setText(title);
            if (value != null) mTvValue.setText(value);
            if (hint != null) mTvValue.setHint(hint);
        }
    }

    public void setGBarTitle(String title) {
        mTvTitle.setText(title);
    }

    public String getGBarTitle() {
        return mTvTitle.getText().toString();
    }

    /**
     * null or "" clears the value, so the hint shows again.
     */
    public void setGbarValue(String value) {
        mTvValue.setText(value == null ? "" : value);
    }

    public String getGBarValue() {
        return mTvValue.getText().toString();
    }
}
