package com.yx.hospitalonline.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yx.hospitalonline.R;
import com.yx.hospitalonline.view.switchbutton.SwitchButton;

/**
 * A settings row: title on the left, then either a value with an arrow (a row that opens another
 * screen or picker) or an on/off switch. XML: app:siv_title, app:siv_value, app:siv_hint,
 * app:siv_showArrow (default true), app:siv_showSwitch (default false), app:siv_checked.
 * Using any switch method from code also turns the row into a switch row. In a switch row a tap
 * anywhere on the row toggles the switch.
 */
public class SettingItemView extends LinearLayout {

    private final TextView mTvTitle;
    private final TextView mTvValue;
    private final TextView mTvArrow;
    private final SwitchButton mSwitch;
    /** Set once the switch is shown and a tap on the row toggles it. */
    private boolean mSwitchShown;

    public SettingItemView(Context context) {
        this(context, null);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.view_setting_item, this);
        mTvTitle = findViewById(R.id.tv_setting_title);
        mTvValue = findViewById(R.id.tv_setting_value);
        mTvArrow = findViewById(R.id.tv_setting_arrow);
        mSwitch = findViewById(R.id.sb_setting_switch);
        boolean showArrow = true;
        boolean showSwitch = false;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView, defStyleAttr, 0);
            CharSequence title = a.getText(R.styleable.SettingItemView_siv_title);
            CharSequence value = a.getText(R.styleable.SettingItemView_siv_value);
            CharSequence hint = a.getText(R.styleable.SettingItemView_siv_hint);
            showArrow = a.getBoolean(R.styleable.SettingItemView_siv_showArrow, true);
            showSwitch = a.getBoolean(R.styleable.SettingItemView_siv_showSwitch, false);
            boolean checked = a.getBoolean(R.styleable.SettingItemView_siv_checked, false);
            a.recycle();
            if (title != null) mTvTitle.setText(title);
            if (value != null) mTvValue.setText(value);
            if (hint != null) mTvValue.setHint(hint);
            mSwitch.setCheckedNoEvent(checked);
        }
        mTvArrow.setVisibility(showArrow && !showSwitch ? VISIBLE : GONE);
        if (showSwitch) {
            showSwitch();
        } else {
            mSwitch.setVisibility(GONE);
        }
    }

    private void showSwitch() {
        if (mSwitchShown) {
            return;
        }
        mSwitchShown = true;
        mSwitch.setVisibility(VISIBLE);
        mTvArrow.setVisibility(GONE);
        mTvValue.setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSwitch.toggle();
            }
        });
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public String getTitle() {
        return mTvTitle.getText().toString();
    }

    /**
     * null shows an empty value (the hint, if any).
     */
    public void setValue(String value) {
        mTvValue.setText(value == null ? "" : value);
    }

    public String getValue() {
        return mTvValue.getText().toString();
    }

    /**
     * Sets the row's background from a drawable resource.
     */
    public void setBg(int drawableRes) {
        setBackgroundResource(drawableRes);
    }

    public boolean isChecked() {
        return mSwitch.isChecked();
    }

    /**
     * Sets the switch and calls the switch listener, as a tap would.
     */
    public void setChecked(boolean checked) {
        showSwitch();
        mSwitch.setChecked(checked);
    }

    /**
     * Sets the switch without calling the switch listener (to show a stored state).
     */
    public void setCheckedImmediatelyWithOutEvent(boolean checked) {
        showSwitch();
        mSwitch.setCheckedImmediatelyNoEvent(checked);
    }

    public void setSwitchCheckListener(CompoundButton.OnCheckedChangeListener listener) {
        showSwitch();
        mSwitch.setOnCheckedChangeListener(listener);
    }
}
