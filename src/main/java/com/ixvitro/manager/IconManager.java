/*
 * Turns an avatar into a round image for display, and into Base64 text of a JPEG for upload; the
 * two methods are independent.
 */
package com.ixvitro.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Avatar helpers: round crop for display, JPEG + Base64 for upload.
 */
public class IconManager {

    public static Bitmap toRoundCorner(Bitmap bitmap, Context context) {
        if (bitmap == null) {
            return null;
        }
        // Takes a center square crop: a 300x200 image gives size 200 from x 50, y 0. Drawing a
        // circle with a clamp shader leaves the corners of the new ARGB_8888 bitmap transparent.
        // The context is not used.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
                (bitmap.getHeight() - size) / 2, size, size);
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(square, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        new Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return result;
    }

    public static String getBase64DecodStr(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        // NO_WRAP keeps the result on one line, with no line breaks.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
