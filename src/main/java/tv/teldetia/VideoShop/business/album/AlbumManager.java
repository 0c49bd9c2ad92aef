package tv.teldetia.VideoShop.business.album;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's images from MediaStore, newest first, and the same images grouped by folder.
 * Every AlbumImage.localPath is a file:// URI string.
 */
public class AlbumManager {
    private static AlbumManager instance;

    /** Folder path -> bucket; each bucket holds at least one image. */
    public Map<String, AlbumBucket> bucketMap = new LinkedHashMap<>();
    private List<AlbumImage> allImages = new ArrayList<>();
    private Context context;
    private boolean loaded;

    public static AlbumManager getInstance() {
        if (instance == null) {
            instance = new AlbumManager();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Queries MediaStore again unless useLoaded is true and a load already ran. */
    public void loadImages(boolean useLoaded) {
        if (useLoaded && loaded) {
            return;
        }
        List<AlbumImage> images = new ArrayList<>();
        Map<String, AlbumBucket> buckets = new LinkedHashMap<>();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                if (data == null) {
                    continue;
                }
                File file = new File(data);
                AlbumImage image = new AlbumImage();
                image.title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                image.localPath = Uri.fromFile(file).toString();
                images.add(image);

                String folder = file.getParent();
                AlbumBucket bucket = buckets.get(folder);
                if (bucket == null) {
                    bucket = new AlbumBucket();
                    bucket.folderPath = folder;
                    bucket.name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    bucket.images = new ArrayList<>();
                    buckets.put(folder, bucket);
                }
                bucket.images.add(image);
                bucket.imageCount = bucket.images.size();
            }
        } catch (RuntimeException e) {
            // No readable gallery (e.g. storage permission refused) leaves the album empty.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        allImages = images;
        bucketMap = buckets;
        loaded = true;
    }

    /** The album grid's items: the newest image first; the grid shows it beside the camera. */
    public List<AlbumImage> getAlbumImages() {
        return allImages;
    }

    public List<AlbumImage> getAllImages() {
        return allImages;
    }
}
