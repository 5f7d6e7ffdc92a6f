// Stand-in for the Rong Cloud IMKit copy of PhotoView (io.rong.photoview.PhotoViewAttacher): attaches
// tap handling to an ImageView and reports taps on the shown picture (as fractions of its size)
// or outside it. Zooming is not provided.
package io.rong.photoview;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener, View.OnClickListener {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);

        void onOutsidePhotoTap();
    }

    private final ImageView mImageView;
    private OnPhotoTapListener mPhotoTapListener;
    private float mLastX;
    private float mLastY;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.setOnClickListener(this);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastX = event.getX();
            mLastY = event.getY();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (mPhotoTapListener == null) {
            return;
        }
        RectF rect = getDisplayRect();
        if (rect != null && rect.width() > 0 && rect.height() > 0 && rect.contains(mLastX, mLastY)) {
            mPhotoTapListener.onPhotoTap(mImageView, (mLastX - rect.left) / rect.width(),
                    (mLastY - rect.top) / rect.height());
        } else {
            mPhotoTapListener.onOutsidePhotoTap();
        }
    }

    /** Where the picture is drawn inside the view, or null without a picture. */
    private RectF getDisplayRect() {
        Drawable d = mImageView.getDrawable();
        if (d == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        if (rect.isEmpty()) {
            rect.set(0, 0, mImageView.getWidth(), mImageView.getHeight());
        } else {
            mImageView.getImageMatrix().mapRect(rect);
        }
        rect.offset(mImageView.getPaddingLeft(), mImageView.getPaddingTop());
        return rect;
    }
}
