/*
 * Copies a bundled asset to a file by way of a temporary sibling, so the destination is replaced
 * only after the whole copy has been written.
 */
package tv.teldetia.VideoShop.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /** Copies the asset to the file dest (its directory is created); false when that fails. */
    public static boolean copyAssetToFile(Context context, String assetName, String dest) {
        File target = new File(dest);
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // A failed copy deletes dest.tmp and leaves any existing target untouched.
        File temp = new File(dest + ".tmp");
        try (InputStream in = context.getAssets().open(assetName); OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            temp.delete();
            return false;
        }
        // If the first rename fails, for example because the target exists, the target is deleted
        // and the rename tried once more.
        return temp.renameTo(target) || (target.delete() && temp.renameTo(target));
    }
}
