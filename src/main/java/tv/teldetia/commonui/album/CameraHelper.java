/*
 * Reads the EXIF orientation tag of a local image, given as an absolute path or a URI, and maps it
 * to 0, 90, 180 or 270 degrees.
 */
package tv.teldetia.commonui.album;

import android.media.ExifInterface;
import android.net.Uri;

public class CameraHelper {

    /** Rotation in degrees (0, 90, 180, 270) from a local image's EXIF; 0 for anything unreadable. */
    public static int getExifOrientation(String pathOrUri) {
        try {
            String path = pathOrUri.startsWith("/") ? pathOrUri : Uri.parse(pathOrUri).getPath();
            if (path == null || !new java.io.File(path).isFile()) {
                return 0;
            }
            // Mirrored or transposed orientations fall through to default and report 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
