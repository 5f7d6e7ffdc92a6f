package com.yx.hospitalonline.view.switchbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.yx.hospitalonline.R;

/**
 * An on/off switch drawn as a rounded track with a round thumb: green track, thumb on the right
 * when checked; grey track, thumb on the left when not. A tap toggles it and calls the
 * OnCheckedChangeListener. setCheckedNoEvent / setCheckedImmediatelyNoEvent change the state
 * without calling the listener (for showing a state loaded from the server).
 * XML: app:sb_checked_color, app:sb_unchecked_color.
 */
public class SwitchButton extends CompoundButton {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTrack = new RectF();
    private int mCheckedColor = 0xFF1FB28A;
    private int mUncheckedColor = 0xFFDDDDDD;
    private int mThumbColor = 0xFFFFFFFF;
    private OnCheckedChangeListener mListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton, defStyleAttr, 0);
            mCheckedColor = a.getColor(R.styleable.SwitchButton_sb_checked_color, mCheckedColor);
            mUncheckedColor = a.getColor(R.styleable.SwitchButton_sb_unchecked_color, mUncheckedColor);
            a.recycle();
        }
        setClickable(true);
        setFocusable(true);
        setButtonDrawable(null);
        setBackground(null);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * Changes the state without calling the listener.
     */
    public void setCheckedNoEvent(boolean checked) {
        OnCheckedChangeListener listener = mListener;
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * Same as setCheckedNoEvent; the switch has no animation, so every change is immediate.
     */
    public void setCheckedImmediatelyNoEvent(boolean checked) {
        setCheckedNoEvent(checked);
    }

    public void setCheckedImmediately(boolean checked) {
        setChecked(checked);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int w = resolveSize((int) (48 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize((int) (28 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        if (height <= 0 || right <= left) {
            return;
        }
        mTrack.set(left, top, right, bottom);
        mPaint.setColor(isChecked() ? mCheckedColor : mUncheckedColor);
        canvas.drawRoundRect(mTrack, height / 2f, height / 2f, mPaint);
        float radius = height / 2f - height / 12f;
        float cx = isChecked() ? right - height / 2f : left + height / 2f;
        mPaint.setColor(mThumbColor);
        canvas.drawCircle(cx, top + height / 2f, radius, mPaint);
    }
}
