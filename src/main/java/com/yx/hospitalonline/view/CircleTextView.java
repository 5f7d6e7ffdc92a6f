package com.yx.hospitalonline.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.yx.hospitalonline.R;

/**
 * A short centred text on a round coloured badge (sex 男/女, unread counts). A square view gets a
 * circle, a wider one a pill with round ends. XML: app:ctv_backColor; code: setBackColor.
 */
public class CircleTextView extends AppCompatTextView {

    private final Paint mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mBackColor = 0xFF1FB28A;

    public CircleTextView(Context context) {
        this(context, null);
    }

    public CircleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleTextView, defStyleAttr, 0);
            mBackColor = a.getColor(R.styleable.CircleTextView_ctv_backColor, mBackColor);
            a.recycle();
        }
        mBackPaint.setStyle(Paint.Style.FILL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Sets the badge colour, an ARGB value (not a resource id), and redraws.
     */
    public void setBackColor(int color) {
        mBackColor = color;
        invalidate();
    }

    public int getBackColor() {
        return mBackColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mBackPaint.setColor(mBackColor);
        mRect.set(0, 0, getWidth(), getHeight());
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawRoundRect(mRect, radius, radius, mBackPaint);
        super.onDraw(canvas);
    }
}
