package com.yx.hospitalonline.message;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.chat.ChatTestSupport;
import com.yx.hospitalonline.utils.http.DESCoder;

import io.rong.imlib.IMStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/** Shared steps of the messaging-tools tests: texts, list rows, QR pictures and the gallery. */
final class MessageSupport {

    private MessageSupport() {
    }

    /** Signs in as the doctor; the camera and storage permissions the scan screens ask for are granted. */
    static AppRunner.AppHost signInDoctor() throws Exception {
        AppRunner.AppHost host = ChatTestSupport.signInDoctor();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return host;
    }

    /** Ends the test's screens and backend stand-in and forgets the IM state (pins, mutes, messages). */
    static void finish(AppRunner.AppHost host) {
        if (host != null) {
            host.waitIdle();
            host.close();
        }
        IMStore.getInstance().clear();
    }

    static String text(AppRunner.AppHost host, String id) {
        View v = host.find(id);
        assertNotNull(id + "\n" + host.screen(), v);
        return ((TextView) v).getText().toString();
    }

    /** Taps the view childId inside row position of the list listId (a row's own button). */
    static void tapInRow(AppRunner.AppHost host, String listId, int position, int childId) throws Exception {
        RecyclerView list = (RecyclerView) host.find(listId);
        assertNotNull(listId + "\n" + host.screen(), list);
        View root = list.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(childId).performClick();
        host.waitIdle();
    }

    /** What the hospital system puts into its codes: DES (ECB, PKCS5) with the app's key, Base64. */
    static String seal(String text) throws Exception {
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec("YOUR_DES_KEY".getBytes(StandardCharsets.UTF_8))));
        return DESCoder.encryptBASE64(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** A PNG file on this machine showing the QR code of text (made with zxing). */
    static File qrPicture(String text) throws Exception {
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
        Activity caller = host.top();
        Thread.sleep(900); // the library ignores a gallery opened again within 800 ms
        // the app sets no image engine; the library needs one to open its gallery
        PictureSelectionConfig.imageEngine = (ImageEngine) Proxy.newProxyInstance(
                ImageEngine.class.getClassLoader(), new Class<?>[]{ImageEngine.class}, (p, m, a) -> null);
        host.find("tv_photo").performClick();
        Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertNotNull(gallery);
        LocalMedia m = new LocalMedia();
        m.setPath(file.getAbsolutePath());
        m.setRealPath(file.getAbsolutePath());
        shadowOf(caller).receiveResult(started.intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(m))));
        host.waitIdle();
    }
}
