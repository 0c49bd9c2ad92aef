package tv.teldetia.VideoShop.album;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.io.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    @Test
    public void probe() throws Exception {
        android.content.Context c = RuntimeEnvironment.getApplication();
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DISPLAY_NAME, "a.jpg");
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri u = c.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        System.out.println("URI " + u);
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (OutputStream o = c.getContentResolver().openOutputStream(u)) { System.out.println("compress " + b.compress(Bitmap.CompressFormat.JPEG, 90, o)); } catch (Exception e) { System.out.println("open fail " + e); }
        Cursor cur = c.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_data","_display_name","bucket_display_name"}, null, null, "date_added DESC");
        System.out.println("cursor " + cur);
        while (cur != null && cur.moveToNext()) {
            String d = cur.getString(0);
            System.out.println("ROW " + d + " | " + cur.getString(1) + " | " + cur.getString(2) + " exists=" + new File(d).exists());
            BitmapFactory.Options o = new BitmapFactory.Options(); o.inJustDecodeBounds = true; BitmapFactory.decodeFile(d, o);
            System.out.println("bounds " + o.outWidth + "x" + o.outHeight);
        }
        System.out.println("ext cache " + c.getExternalCacheDir());
    }
}
