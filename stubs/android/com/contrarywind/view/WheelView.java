// Stand-in for Android-PickerView's wheel (com.contrarywind.view.WheelView): a plain vertical wheel
// drawn as five rows with the current item between two divider lines. Dragging turns it row by
// row and tapping a row above or below moves to it; when the user's gesture ends on another item
// the OnItemSelectedListener gets its index. setCurrentItem does not call the listener; an index
// past either end reads back as the nearest item (or wraps round when cyclic).
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

import java.util.Locale;

/**
 * Lays out a fixed five-row flat wheel, turns it by dragging or tapping rows, and tells the
 * listener the index when a gesture ends on another item than where it began. Unlike the library's
 * WheelView, which draws its rows on a curved 3D surface and keeps scrolling with inertia after a
 * fling, this stub draws the rows flat. On release it snaps to the nearest row, with no fling or
 * smooth-scroll animation.
 */
public class WheelView extends View {

    /**
     * Fixed at five rows, where the library lets the caller set the visible row count through
     * setItemsVisibleCount.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private int selectedItem;
    private boolean cyclic;
    private String label;
    private int dividerColor = 0xFFD5D5D5;
    private int textColorCenter = 0xFF2A2A2A;
    private int textColorOut = 0xFFA8A8A8;
    private float textSize;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downY;
    private float lastY;
    private float dragOffset;
    private boolean dragged;
    private int touchStartItem;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        int count = getItemsCount();
        if (count == 0) {
            return 0;
        }
        if (cyclic) {
            return ((selectedItem % count) + count) % count;
        }
        return Math.max(0, Math.min(selectedItem, count - 1));
    }

    public void setCurrentItem(int currentItem) {
        selectedItem = currentItem;
        dragOffset = 0;
        invalidate();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setTextColorCenter(int textColorCenter) {
        this.textColorCenter = textColorCenter;
        invalidate();
    }

    public void setTextColorOut(int textColorOut) {
        this.textColorOut = textColorOut;
        invalidate();
    }

    /** Text size in sp. */
    public void setTextSize(float size) {
        if (size > 0) {
            textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                    getResources().getDisplayMetrics());
            requestLayout();
            invalidate();
        }
    }

    /** Unit text drawn after the current item, e.g. "年". */
    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private String textOf(int index) {
        Object item = adapter.getItem(index);
        if (item instanceof Integer) {
            return String.format(Locale.getDefault(), "%02d", (Integer) item);
        }
        return String.valueOf(item);
    }

    private float itemHeight() {
        return textSize * 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(textSize);
        float widest = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            widest = Math.max(widest, paint.measureText(textOf(i)));
        }
        if (label != null) {
            widest += paint.measureText(label);
        }
        int w = (int) (widest + textSize * 2) + getPaddingLeft() + getPaddingRight();
        int h = (int) (itemHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        float ih = itemHeight();
        float cy = getHeight() / 2f;
        float cx = getWidth() / 2f;
        paint.setColor(dividerColor);
        paint.setStrokeWidth(1f);
        canvas.drawLine(0, cy - ih / 2, getWidth(), cy - ih / 2, paint);
        canvas.drawLine(0, cy + ih / 2, getWidth(), cy + ih / 2, paint);
        if (count == 0) {
            return;
        }
        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        int current = getCurrentItem();
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int k = -half; k <= half; k++) {
            int index = current + k;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float y = cy + k * ih + dragOffset;
            boolean center = Math.abs(y - cy) < ih / 2;
            String text = textOf(index);
            if (center && label != null) {
                text = text + label;
            }
            paint.setColor(center ? textColorCenter : textColorOut);
            canvas.drawText(text, cx, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    private boolean canMove(int step) {
        int count = getItemsCount();
        if (count == 0) {
            return false;
        }
        if (cyclic) {
            return true;
        }
        int target = getCurrentItem() + step;
        return target >= 0 && target < count;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        float ih = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                dragged = false;
                touchStartItem = getCurrentItem();
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                if (Math.abs(y - downY) > touchSlop) {
                    dragged = true;
                }
                if (dragged) {
                    dragOffset += y - lastY;
                    while (dragOffset > ih / 2 && canMove(-1)) {
                        selectedItem = getCurrentItem() - 1;
                        dragOffset -= ih;
                    }
                    while (dragOffset < -ih / 2 && canMove(1)) {
                        selectedItem = getCurrentItem() + 1;
                        dragOffset += ih;
                    }
                    dragOffset = Math.max(-ih / 2, Math.min(ih / 2, dragOffset));
                    invalidate();
                }
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int target = getCurrentItem();
                if (!dragged && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    int rows = Math.round((event.getY() - getHeight() / 2f) / ih);
                    target += rows;
                    performClick();
                }
                dragOffset = 0;
                settle(target);
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void settle(int target) {
        int count = getItemsCount();
        selectedItem = cyclic ? ((target % count) + count) % count : Math.max(0, Math.min(target, count - 1));
        invalidate();
        int current = getCurrentItem();
        if (current != touchStartItem && onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(current);
        }
    }
}
