package com.yx.hospitalonline.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Image captcha for the login screen: each {@link #createBitmap()} makes a new random code, draws
 * it with some noise lines into a bitmap, and keeps it for {@link #getCode()} to compare against.
 */
public final class CodeUtils {

    private static final String CHARS = "0123456789";
    private static final int CODE_LENGTH = 4;
    private static final int WIDTH = 200;
    private static final int HEIGHT = 70;
    private static final int LINES = 4;

    private static CodeUtils sInstance;

    private final Random mRandom = new Random();
    private String mCode = "";

    private CodeUtils() {
    }

    public static synchronized CodeUtils getInstance() {
        if (sInstance == null) {
            sInstance = new CodeUtils();
        }
        return sInstance;
    }

    /** Makes a new code and returns it drawn into a bitmap. */
    public Bitmap createBitmap() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            sb.append(CHARS.charAt(mRandom.nextInt(CHARS.length())));
        }
        mCode = sb.toString();

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(238, 238, 238));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(HEIGHT * 0.6f);
        paint.setFakeBoldText(true);
        float step = WIDTH / (float) (CODE_LENGTH + 1);
        for (int i = 0; i < CODE_LENGTH; i++) {
            paint.setColor(randomColor());
            float x = step * (i + 0.5f) + mRandom.nextInt(10);
            float y = HEIGHT * 0.7f + mRandom.nextInt(10) - 5;
            canvas.drawText(String.valueOf(mCode.charAt(i)), x, y, paint);
        }
        paint.setStrokeWidth(2f);
        for (int i = 0; i < LINES; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(mRandom.nextInt(WIDTH), mRandom.nextInt(HEIGHT),
                    mRandom.nextInt(WIDTH), mRandom.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    /** The code drawn by the last {@link #createBitmap()}, "" before the first. */
    public String getCode() {
        return mCode;
    }

    private int randomColor() {
        return Color.rgb(mRandom.nextInt(160), mRandom.nextInt(160), mRandom.nextInt(160));
    }
}
