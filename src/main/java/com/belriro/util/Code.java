/*
 * Generates a four-character captcha and draws it from one shared instance. Each createBitmap
 * replaces the stored code, so getCode must be compared before a new image is made.
 */
package com.belriro.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * The local image captcha: createBitmap makes a new random code and draws it, getCode gives the
 * code drawn last.
 */
public class Code {

    private static final String CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";
    private static Code instance;

    private final Random random = new Random();
    private String code = "";

    /**
     * Created lazily with no locking; every caller shares this one instance and its last code.
     */
    public static Code getInstance() {
        if (instance == null) {
            instance = new Code();
        }
        return instance;
    }

    public Bitmap createBitmap() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        code = sb.toString();

        Bitmap bitmap = Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(238, 238, 238));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(48);
        paint.setFakeBoldText(true);
        // Characters start at x=20 and step 44px, so the fourth starts at 152 inside the 200px
        // width. The baseline wobbles between 50 and 61, and colour channels below 150 keep the
        // text dark on the light grey.
        for (int i = 0; i < code.length(); i++) {
            paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
            canvas.drawText(String.valueOf(code.charAt(i)), 20 + i * 44, 56 + random.nextInt(12) - 6, paint);
        }
        // Four lines of any colour, anywhere in the 200x80 box, are drawn over the text as noise.
        for (int i = 0; i < 4; i++) {
            paint.setColor(Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
            canvas.drawLine(random.nextInt(200), random.nextInt(80), random.nextInt(200), random.nextInt(80), paint);
        }
        return bitmap;
    }

    public String getCode() {
        return code;
    }
}
