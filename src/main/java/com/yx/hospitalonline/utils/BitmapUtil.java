package com.yx.hospitalonline.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers for uploads: a bitmap as Base64 text, and a large photo shrunk to a smaller
 * JPEG file before it is sent.
 */
public final class BitmapUtil {

    /** Longest side a compressed photo keeps. */
    private static final int MAX_SIDE = 1280;
    /** Size a compressed photo aims to stay under. */
    private static final int TARGET_BYTES = 300 * 1024;

    private BitmapUtil() {
    }

    /**
     * The bitmap as PNG, Base64-encoded with {@link Base64#DEFAULT} (readable back with
     * Base64.decode(text, Base64.DEFAULT)). PNG keeps the transparent background of a signature.
     * A null bitmap gives "".
     */
    public static String bitmapToString(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Scales the image at {@code filePath} down to at most {@value #MAX_SIDE} px on its longest
     * side and writes it as a JPEG, lowering the quality until it is under about 300 KB. Returns
     * the path of the new file in the temp directory, or the original path when the image cannot
     * be read or written.
     */
    public static String compressImage(String filePath) {
        if (filePath == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return filePath;
        }
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            return filePath;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > TARGET_BYTES && quality > 30) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        bitmap.recycle();
        try {
            File file = File.createTempFile("compress_", ".jpg");
            try (FileOutputStream fos = new FileOutputStream(file)) {
                out.writeTo(fos);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return filePath;
        }
    }
}
