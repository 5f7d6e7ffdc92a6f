// Stand-in for the BGAQRCode-Android library (cn.bingoogolapple.qrcode): the scan frame overlay of
// the scanner view. Here a plain transparent view that only holds the tip text.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.view.View;

public class ScanBoxView extends View {

    private final String mTipText = "将二维码放入框内，即可自动扫描";

    public ScanBoxView(Context context) {
        super(context);
    }

    public String getTipText() {
        return mTipText;
    }
}
