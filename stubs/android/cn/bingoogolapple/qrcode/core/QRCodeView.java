// Stand-in for the BGAQRCode-Android library (cn.bingoogolapple.qrcode): the scanner view. There is
// no camera here, so it is a plain FrameLayout: the camera and spotting calls do nothing,
// and decodeQRCode(path) decodes a picture file and reports the text to the Delegate.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ScanBoxView mScanBoxView;
    private Delegate mDelegate;
    private boolean mDestroyed;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScanBoxView = new ScanBoxView(context);
        addView(mScanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Decodes the QR code in a bitmap; null when there is none. */
    protected abstract String processBitmapData(Bitmap bitmap);

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return mScanBoxView;
    }

    public void startCamera() {
    }

    public void stopCamera() {
        stopSpot();
    }

    public void startSpot() {
    }

    public void startSpotAndShowRect() {
        startSpot();
        mScanBoxView.setVisibility(VISIBLE);
    }

    public void stopSpot() {
    }

    public void onDestroy() {
        stopCamera();
        mDestroyed = true;
        mDelegate = null;
    }

    /** Decodes a picture file; a found code goes to Delegate.onScanQRCodeSuccess on the main thread. */
    public void decodeQRCode(String picturePath) {
        Bitmap bitmap = picturePath == null ? null : BitmapFactory.decodeFile(picturePath);
        decodeQRCode(bitmap);
    }

    public void decodeQRCode(Bitmap bitmap) {
        final String result = bitmap == null ? null : processBitmapData(bitmap);
        if (result == null || mDestroyed) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(result);
        } else {
            mMainHandler.post(() -> deliver(result));
        }
    }

    private void deliver(String result) {
        Delegate delegate = mDelegate;
        if (delegate != null) {
            delegate.onScanQRCodeSuccess(result);
        }
    }
}
