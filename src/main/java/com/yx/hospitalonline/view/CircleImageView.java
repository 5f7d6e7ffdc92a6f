/*
 * Clips the normal ImageView drawing to the largest circle centred in the view, then can stroke a
 * ring over its edge. Border width and colour come from XML attributes in the constructor or from
 * the setters, which redraw, and onDraw reads them on each pass.
 */
package com.yx.hospitalonline.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.yx.hospitalonline.R;

/**
 * An ImageView that shows its picture cut to a circle (avatars), with an optional ring around
 * it. XML: app:civ_border_width, app:civ_border_color. Pictures are set as on any ImageView
 * (the app loads them with Glide through ImageView.load).
 */
public class CircleImageView extends AppCompatImageView {

    private final Path mClipPath = new Path();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mBorderWidth = 0;
    private int mBorderColor = Color.WHITE;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyleAttr, 0);
            mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, 0);
            mBorderColor = a.getColor(R.styleable.CircleImageView_civ_border_color, Color.WHITE);
            a.recycle();
        }
        // Runs after the superclass has read its attributes, so it overrides any XML scale type
        // and the picture fills the circle.
        setScaleType(ScaleType.CENTER_CROP);
        // Stroke style draws the ring as an outline, not a filled disc.
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
        invalidate();
    }

    public void setBorderWidth(int width) {
        mBorderWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Radius of the inscribed circle: a 120x80 px view gives centre (60, 40) and radius 40. A
        // zero-size view draws nothing.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        if (radius <= 0) {
            return;
        }
        // Saving and restoring keep the clip to the picture, so the ring drawn afterwards is not
        // clipped.
        int save = canvas.save();
        mClipPath.reset();
        mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        if (mBorderWidth > 0) {
            mBorderPaint.setColor(mBorderColor);
            mBorderPaint.setStrokeWidth(mBorderWidth);
            // A stroke is centred on its path, so the radius is pulled in by half the width to
            // keep the whole ring inside the view: width 4 and radius 40 draw at 38, covering 36
            // to 40.
            canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
        }
    }
}
