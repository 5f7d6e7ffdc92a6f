package com.yx.hospitalonline.message;

import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;


import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.chat.ChatTestSupport;
import com.yx.hospitalonline.utils.http.DESCoder;


import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/** Shared steps of the messaging-tools tests: texts, list rows, QR pictures and the gallery. */
public final class MessageSupport {

    private MessageSupport() {
    }

    static AppRunner.AppHost signInDoctor() throws Exception {
        return ChatTestSupport.signInDoctor();
    }

    /** Ends the test's screens and backend stand-in (the next start forgets the IM state: pins, mutes, messages). */
    static void finish(AppRunner.AppHost host) {
        if (host != null) {
            host.waitIdle();
            host.close();
        }
    }

    static String text(AppRunner.AppHost host, String id) {
        View v = host.find(id);
        assertNotNull(id + "\n" + host.screen(), v);
        return ((TextView) v).getText().toString();
    }

    /** What the hospital system puts into its codes: DES (ECB, PKCS5) with the app's key, Base64. */
    public static String seal(String text) throws Exception {
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec("YOUR_DES_KEY".getBytes(StandardCharsets.UTF_8))));
        return DESCoder.encryptBASE64(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** A PNG file on this machine showing the QR code of text (made with zxing). */
    public static File qrPicture(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        int[] pixels = new int[m.getWidth() * m.getHeight()];
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                pixels[y * m.getWidth() + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return picture(Bitmap.createBitmap(pixels, m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888));
    }

    /** A PNG file of the bitmap. */
    static File picture(Bitmap bitmap) throws Exception {
        File f = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** The text of the QR code a bitmap shows (read with zxing). */
    static String readQr(Bitmap b) throws Exception {
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
    }

    /** Taps the screen's 相册 button; the gallery (a device screen, stood in here) hands back the file. */
    static void pickFromGallery(AppRunner.AppHost host, File file) throws Exception {
        Thread.sleep(900); // the library ignores a gallery opened again within 800 ms
        host.command("tap tv_photo");
        host.command("allow"); // the gallery asks for storage the first time
        host.command("pick " + file);
    }
}
