/*
 * Helpers for a screen-centred rectangle, rotating a bitmap by whole degrees, and saving a bitmap
 * as a JPEG at quality 90.
 */
package tv.teldetia.VideoShop.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    /** A width x height rect centred on the screen. */
    public static Rect getCenteredRect(Context context, int width, int height) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A rect larger than the screen gets negative edges: 1200 wide on a 1080-pixel screen
        // starts at -60.
        int left = (metrics.widthPixels - width) / 2;
        int top = (metrics.heightPixels - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        // Any multiple of 360, including 0 and -360, returns the same bitmap object rather than a
        // new one.
        if (degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Filtering smooths the rotated pixels; at 90 or 270 degrees the result's width and height
        // are swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Writes the bitmap as a JPEG to path and returns the path, or null when it cannot be written. */
    public static String compressAndSave(Context context, Bitmap bitmap, String path) {
        File file = new File(path);
        // The path must include a directory, because getParentFile is null for a bare file name.
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) ? path : null;
        } catch (IOException e) {
            return null;
        } finally {
            // The stream is closed whether compress succeeds, fails or throws.
            IoUtils.close(out);
        }
    }
}
