/*
 * Builds a title bar from include_title with a back icon, a title and a right-side text view that
 * can also carry an icon or a background. The constructor reads the titleBar* XML attributes once,
 * before and after inflating, and applies them to the views. The public methods later change the
 * title, the right text, the click listener, the visibility, the icon or the background on the
 * same views. The right view is shown whenever right text, an icon or a background is supplied,
 * and only setRightVisibi can hide it again.
 */
package com.yx.hospitalonline.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.yx.hospitalonline.R;
import com.yx.hospitalonline.utils.ResourceUtilsKt;
import com.yx.hospitalonline.utils.StringUtils;

public class TitleBarView extends LinearLayout {
    FrameLayout mTitleBgLayout;
    ImageView ivReturn;
    TextView tvTitle;
    TextView tvRightTitle;


    private int mRightTextColor = -1;
    private View.OnClickListener mRightOnClickListener;
    private int mRightICon = -1;

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int[] attr = R.styleable.TitleBarView;
        // Reads through the theme with defStyleAttr and defStyleRes both 0, so only explicit XML
        // attributes and theme-level values contribute.
        TypedArray mTypedArray = context.getTheme().obtainStyledAttributes(attrs, attr, 0, 0);
        String title = mTypedArray.getString(R.styleable.TitleBarView_titleBarTitle); //标题
        String right_title = mTypedArray.getString(R.styleable.TitleBarView_titleBarRightText); //右侧标题
        // -1 is only the fallback value; whether a colour was set is checked with hasValue, so
        // white (0xFFFFFFFF) set in XML is applied.
        mRightTextColor = mTypedArray.getColor(R.styleable.TitleBarView_titleBarRightTextColor, -1);
        // The back button is shown unless the attribute is explicitly false.
        boolean hasReturn = mTypedArray.getBoolean(R.styleable.TitleBarView_titleBarHasReturn, true);
        // getDimension already converts to pixels, so the size is later applied as
        // COMPLEX_UNIT_PX. For example, 14sp at a font scale of 2 yields 28f, which is set as
        // 28px. -1 marks an unset attribute.
        float textSize = mTypedArray.getDimension(R.styleable.TitleBarView_titleBarRightTextSize, -1);
        // -1 is the fallback returned when no icon attribute exists, and the check at the icon
        // step relies on it.
        mRightICon = mTypedArray.getResourceId(R.styleable.TitleBarView_titleBarRightIcon, -1);
        // Inflation has to come before the findViewById calls below, which search the children it
        // adds.
        inflate(context, R.layout.include_title, this);

        ivReturn = (ImageView) findViewById(R.id.iv_return); //返回按钮
        ivReturn.setVisibility(hasReturn ? VISIBLE : GONE);

        tvTitle = (TextView) findViewById(R.id.tv_title);//标题

        tvRightTitle = (TextView) findViewById(R.id.tv_title_right); //右侧标题

        // A missing title attribute gives null, which TextView shows as empty text.
        tvTitle.setText(title);
        // Blank right text leaves the right view at its layout visibility.
        if (!StringUtils.isEmpty(right_title)) {
            tvRightTitle.setText(right_title);
            tvRightTitle.setVisibility(VISIBLE);
        }

        if (mTypedArray.hasValue(R.styleable.TitleBarView_titleBarRightTextColor)) {
            tvRightTitle.setTextColor(mRightTextColor);
        }
        if (textSize != -1) {
            tvRightTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        if (mRightICon != -1) {
            tvRightTitle.setVisibility(VISIBLE);
            // The background is cleared so that only the icon shows. The icon sits to the right of
            // any text at its intrinsic size.
            tvRightTitle.setBackgroundResource(0);
            tvRightTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, mRightICon, 0);
        }

    }

    /**
     * 初始化标题栏
     *
     * @param title 标题信息
     */
    public void intiTitleBar(String title) {
        tvTitle.setText(title);
    }

    /**
     * 初始化标题栏
     * <p>
     * 有右侧标题信息
     *
     * @param title       标题信息
     * @param rightTitle  右侧文字信息
     * @param rightsClick 右侧文字点击事件
     */
    public void intiTitleBar(String title, String rightTitle, OnClickListener rightsClick) {
        // Unlike the two-argument form below, this overload also forces the right view visible.
        tvTitle.setText(title);
        tvRightTitle.setText(rightTitle);
        tvRightTitle.setOnClickListener(rightsClick);
        tvRightTitle.setVisibility(VISIBLE);
    }

    /**
     * 初始化标题栏
     *
     * @param title       标题信息
     * @param rightClick 右侧点击事件
     */
    public void intiTitleBar(String title, OnClickListener rightClick) {
        // Visibility is left unchanged, so the listener only has an effect if XML or another call
        // has already shown the right view.
        tvTitle.setText(title);
        tvRightTitle.setOnClickListener(rightClick);
    }


    /**
     * 右侧添加点击事件
     */
    public void setRightOnClickListener(OnClickListener rightClick){
        tvRightTitle.setOnClickListener(rightClick);
    }

    /**
     * 右侧文字显示隐藏
     *
     * @param isVisibi 是否显示右侧文字
     */
    public void setRightVisibi(boolean isVisibi) {
        tvRightTitle.setVisibility(isVisibi ? VISIBLE : GONE);
    }

    /**
     * 右侧图片
     */
    public void setTitleBarImgRight(Drawable drawable) {
        tvRightTitle.setVisibility(VISIBLE);
        tvRightTitle.setBackgroundResource(0);
        // setCompoundDrawables draws nothing without bounds, so the bounds are set from the
        // drawable's minimum size first. The drawable must not be null.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvRightTitle.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * 右侧文字控件设置背景
     */
    public void setRightBackground(@DrawableRes int res) {
        tvRightTitle.setBackground(ResourceUtilsKt.ktDrawable(getContext(), res));
        // Shown even when the view has no text, so a background-only button still appears.
        tvRightTitle.setVisibility(VISIBLE);
    }
}
