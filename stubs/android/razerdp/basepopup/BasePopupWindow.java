// Stand-in for BasePopup 2.x (razerdp.basepopup.BasePopupWindow): a popup whose content view comes
// from the subclass (onCreateContentView, then onViewCreated, both run in the constructor). It is
// shown in a full-screen transparent android.app.Dialog over a dimmed background, placed by the
// popup gravity (or next to an anchor view), with the optional show animation; back press and
// touches outside the content go to onBackPressed / onOutSideTouch, which dismiss by default.
package razerdp.basepopup;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;

public abstract class BasePopupWindow {

    public enum GravityMode {
        /** The popup is placed beside the anchor, on the side the gravity names. */
        RELATIVE_TO_ANCHOR,
        /** The popup's edge is aligned with the anchor's edge that the gravity names. */
        ALIGN_TO_ANCHOR_SIDE
    }

    private final Context context;
    private final View contentView;
    private Dialog dialog;
    private FrameLayout container;
    private int popupGravity = Gravity.CENTER;
    private GravityMode gravityMode = GravityMode.RELATIVE_TO_ANCHOR;
    private boolean outSideTouchable;
    private Animation showAnimation;
    private Animator showAnimator;

    public BasePopupWindow(Context context) {
        this.context = context;
        contentView = onCreateContentView();
        onViewCreated(contentView);
    }

    public abstract View onCreateContentView();

    public void onViewCreated(View contentView) {
    }

    /** Inflates a layout for onCreateContentView, keeping the layout's root size. */
    public View createPopupById(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, new FrameLayout(context), false);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return contentView == null ? null : (T) contentView.findViewById(id);
    }

    public View getContentView() {
        return contentView;
    }

    public Context getContext() {
        return context;
    }

    public BasePopupWindow setPopupGravity(int popupGravity) {
        this.popupGravity = popupGravity;
        return this;
    }

    public BasePopupWindow setPopupGravity(GravityMode mode, int popupGravity) {
        this.gravityMode = mode == null ? GravityMode.RELATIVE_TO_ANCHOR : mode;
        this.popupGravity = popupGravity;
        return this;
    }

    public int getPopupGravity() {
        return popupGravity;
    }

    public GravityMode getGravityMode() {
        return gravityMode;
    }

    public BasePopupWindow setShowAnimation(Animation showAnimation) {
        this.showAnimation = showAnimation;
        return this;
    }

    public Animation getShowAnimation() {
        return showAnimation;
    }

    public BasePopupWindow setShowAnimator(Animator showAnimator) {
        this.showAnimator = showAnimator;
        return this;
    }

    public Animator getShowAnimator() {
        return showAnimator;
    }

    /**
     * With true the popup window only covers its content, so touches beside it reach the screen
     * below; with false (the default) the popup covers the screen and outside touches go to
     * onOutSideTouch.
     */
    public BasePopupWindow setOutSideTouchable(boolean touchable) {
        this.outSideTouchable = touchable;
        return this;
    }

    public boolean isOutSideTouchable() {
        return outSideTouchable;
    }

    /** Back key while shown. Return true when handled; the default dismisses the popup. */
    public boolean onBackPressed() {
        dismiss();
        return true;
    }

    /** Touch outside the content while shown. Return true when handled; the default dismisses. */
    public boolean onOutSideTouch() {
        dismiss();
        return true;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /** Shows the popup placed on the screen by the popup gravity. */
    public void showPopupWindow() {
        show(null);
    }

    /** Shows the popup next to the anchor view, as the popup gravity and gravity mode say. */
    public void showPopupWindow(View anchorView) {
        show(anchorView);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void ensureDialog() {
        if (dialog != null) {
            return;
        }
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar) {
            @Override
            public void onBackPressed() {
                if (!BasePopupWindow.this.onBackPressed()) {
                    super.onBackPressed();
                }
            }
        };
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        container = new FrameLayout(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && !insideContent(event)) {
                    onOutSideTouch();
                }
                return true;
            }
        };
        container.setBackgroundColor(0x8F000000);
        if (contentView != null) {
            if (contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            container.addView(contentView);
        }
        dialog.setContentView(container);
    }

    private boolean insideContent(MotionEvent event) {
        if (contentView == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        return x >= contentView.getLeft() && x < contentView.getRight()
                && y >= contentView.getTop() && y < contentView.getBottom();
    }

    private void show(View anchor) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        ensureDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            if (outSideTouchable) {
                window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            }
        }
        if (contentView != null && anchor == null) {
            contentView.setLayoutParams(gravityParams());
        } else if (contentView != null) {
            // Placed beside the anchor once the caller's code has run (the content is measured
            // there), so adapters and listeners set right after showPopupWindow are in place
            // before the content's first measure.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (isShowing()) {
                    contentView.setLayoutParams(anchorParams(anchor));
                }
            });
        }
        if (outSideTouchable && anchor == null) {
            // Only the content is covered: the window takes the content's size at the gravity.
            container.setBackgroundColor(Color.TRANSPARENT);
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(popupGravity == 0 ? Gravity.CENTER : popupGravity);
            }
        } else {
            container.setBackgroundColor(outSideTouchable ? Color.TRANSPARENT : 0x8F000000);
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
        if (!dialog.isShowing()) {
            dialog.show();
            startShowAnimation();
        }
    }

    private void startShowAnimation() {
        if (contentView == null) {
            return;
        }
        if (showAnimation != null) {
            showAnimation.reset();
            contentView.startAnimation(showAnimation);
        }
        if (showAnimator != null) {
            if (showAnimator.isRunning()) {
                showAnimator.cancel();
            }
            showAnimator.start();
        }
    }

    private FrameLayout.LayoutParams baseParams() {
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                lp != null ? lp.width : ViewGroup.LayoutParams.WRAP_CONTENT,
                lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT);
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) lp;
            flp.setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
        }
        return flp;
    }

    private FrameLayout.LayoutParams gravityParams() {
        FrameLayout.LayoutParams flp = baseParams();
        flp.gravity = popupGravity == 0 ? Gravity.CENTER : popupGravity;
        return flp;
    }

    private FrameLayout.LayoutParams anchorParams(View anchor) {
        FrameLayout.LayoutParams flp = baseParams();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenW = dm.widthPixels;
        int screenH = dm.heightPixels;
        contentView.measure(measureSpec(flp.width, screenW), measureSpec(flp.height, screenH));
        int w = contentView.getMeasuredWidth();
        int h = contentView.getMeasuredHeight();
        int[] loc = new int[2];
        anchor.getLocationInWindow(loc);
        int left = loc[0];
        int top = loc[1];
        int right = left + anchor.getWidth();
        int bottom = top + anchor.getHeight();
        boolean relative = gravityMode == GravityMode.RELATIVE_TO_ANCHOR;

        int g = Gravity.getAbsoluteGravity(popupGravity, anchor.getLayoutDirection());
        int hg = g & Gravity.HORIZONTAL_GRAVITY_MASK;
        int vg = g & Gravity.VERTICAL_GRAVITY_MASK;
        int x;
        if (hg == Gravity.LEFT) {
            x = relative ? left - w : left;
        } else if (hg == Gravity.RIGHT) {
            x = relative ? right : right - w;
        } else {
            x = left + (anchor.getWidth() - w) / 2;
        }
        int y;
        if (vg == Gravity.TOP) {
            y = relative ? top - h : top;
        } else if (vg == Gravity.CENTER_VERTICAL) {
            y = top + (anchor.getHeight() - h) / 2;
        } else if (vg == Gravity.BOTTOM) {
            y = relative ? bottom : bottom - h;
        } else {
            // No vertical side named: below the anchor.
            y = bottom;
        }
        x = Math.max(0, Math.min(x, screenW - w));
        y = Math.max(0, Math.min(y, screenH - h));
        flp.gravity = Gravity.TOP | Gravity.LEFT;
        flp.leftMargin = x;
        flp.topMargin = y;
        flp.rightMargin = 0;
        flp.bottomMargin = 0;
        return flp;
    }

    private static int measureSpec(int size, int max) {
        if (size >= 0) {
            return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        }
        if (size == ViewGroup.LayoutParams.MATCH_PARENT) {
            return View.MeasureSpec.makeMeasureSpec(max, View.MeasureSpec.EXACTLY);
        }
        return View.MeasureSpec.makeMeasureSpec(max, View.MeasureSpec.AT_MOST);
    }
}
