// Stand-in for the BGAQRCode-Android library (cn.bingoogolapple.qrcode): the scanner view, a plain
// FrameLayout. Its camera is a picture file: a preview frame is the file's bytes, decoded while the
// camera is started and spotting; decodeQRCode(path) decodes a picture file. A found code's text
// goes to the Delegate.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout implements Camera.PreviewCallback {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ScanBoxView mScanBoxView;
    private Delegate mDelegate;
    private boolean mDestroyed;
    private boolean mCameraOn;
    private boolean mSpotting;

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
        mCameraOn = true;
    }

    public void stopCamera() {
        stopSpot();
        mCameraOn = false;
    }

    public void startSpot() {
        mSpotting = true;
    }

    public void startSpotAndShowRect() {
        startSpot();
        mScanBoxView.setVisibility(VISIBLE);
    }

    public void stopSpot() {
        mSpotting = false;
    }

    /** A frame of the camera (here a picture file's bytes): its code is read while spotting. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mCameraOn && mSpotting) {
            decodeQRCode(BitmapFactory.decodeByteArray(data, 0, data.length));
        }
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
