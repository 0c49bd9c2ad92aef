/*
 * Drives the album, camera, folder-list and crop screens under Robolectric, using real JPEG files
 * registered in the MediaStore. It checks what a pick posts on RxBus as StringPayloads. addImage
 * creates those files and crop retargets a copy of an Intent at the crop screen. cropOk taps OK
 * and returns the URI that was posted. The local await advances the main looper between checks so
 * delayed UI work can run. The last test follows a new avatar from the main screen through crop to
 * the server and back into the header.
 */
package tv.teldetia.VideoShop.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import framework.event.RxBus;
import framework.event.payload.StringPayload;
import rx.Subscription;
import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.activity.MainActivity;
import tv.teldetia.VideoShop.api.client.UserManager;
import tv.teldetia.VideoShop.bean.UserInfoBean;
import tv.teldetia.VideoShop.business.album.AlbumActivity;
import tv.teldetia.VideoShop.business.album.AlbumImage;
import tv.teldetia.VideoShop.business.album.AlbumManager;
import tv.teldetia.VideoShop.business.album.BucketListActivity;
import tv.teldetia.VideoShop.business.album.CameraActivity;
import tv.teldetia.VideoShop.business.album.CropImageActivity;
import tv.teldetia.VideoShop.testing.TestBackend;
import tv.teldetia.VideoShop.widget.MainNavigateTabBar;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
    }

    private static void await(BooleanSupplier condition) {
        // Each check first advances the main looper by 20 ms, so messages posted with a delay run
        // between evaluations.
        TestBackend.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** Adds a w x h JPEG to the host's MediaStore and answers its file. */
    private static File addImage(String name, int w, int h) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The provider assigns the file path, so the DATA column is queried back to learn where to
        // write the bytes.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File file;
        try (Cursor c = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            file = new File(c.getString(0));
        }
        // The assigned directory may not exist yet, and the FileOutputStream below needs it.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank bitmap of the requested size is encoded at quality 90, so decoders see
            // exactly w x h.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static Intent crop(Intent from, File image) {
        // Copying keeps every extra of the source Intent (ratio, mode, need-crop) and adds the
        // image as a file URI string.
        return new Intent(from).setClass(RuntimeEnvironment.getApplication(), CropImageActivity.class)
                .putExtra(CropImageActivity.EXTRA_IMAGE, Uri.fromFile(image).toString());
    }

    /** Taps OK on the crop screen and answers the URI it posts. */
    private static Uri cropOk(CropImageActivity activity) {
        // Crop is only tapped once the image view has a laid-out width, since the tests compare
        // the output size against that width.
        await(() -> activity.findViewById(R.id.image).getWidth() > 0);
        List<String> posted = new ArrayList<>();
        // The subscription starts before the click so a synchronous post is not missed.
        Subscription s = RxBus.getInstance().toObservable(StringPayload.class).subscribe(p -> posted.add(p.text));
        activity.findViewById(R.id.btn_select_ok).performClick();
        await(() -> !posted.isEmpty());
        // RxBus is a process-wide singleton, so the subscription is dropped to keep later posts
        // out of this list.
        s.unsubscribe();
        return Uri.parse(posted.get(0));
    }

    @Test
    public void albumListsTheGalleryAndATapOpensCrop() throws Exception {
        File a = addImage("a.jpg", 60, 40);
        File b = addImage("b.jpg", 40, 60);
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.album_recycle);
        // Two child views means both inserted images are bound in the grid.
        await(() -> grid.getChildCount() == 2);

        List<AlbumImage> images = AlbumManager.getInstance().getAlbumImages();
        HashSet<String> listed = new HashSet<>();
        for (AlbumImage image : images) listed.add(image.getLocalPath());
        // The paths are compared as a set because the order of the listing is not asserted here.
        assertEquals(new HashSet<>(Arrays.asList(Uri.fromFile(a).toString(), Uri.fromFile(b).toString())), listed);

        grid.getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), next.getComponent().getClassName());
        // The tapped second child must map to the second entry of getAlbumImages, so grid order
        // and manager order must agree.
        assertEquals(images.get(1).getLocalPath(), next.getStringExtra(CropImageActivity.EXTRA_IMAGE));
    }

    private static long livePreviewThreads() {
        // Counts live threads named "SquarePreview" anywhere in the JVM; the tests compare against
        // a baseline because other threads may already exist.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("SquarePreview") && t.isAlive()).count();
    }

    @Test
    public void theAlbumsCameraThreadEndsWithTheAlbum() throws Exception {
        addImage("t.jpg", 40, 40);
        long before = livePreviewThreads();
        ActivityController<AlbumActivity> album = Robolectric.buildActivity(AlbumActivity.class).setup();
        // Opening the album must start exactly one more such thread.
        assertEquals(before + 1, livePreviewThreads());
        album.pause().stop().destroy();
        // Tearing the album down must bring the count back to the baseline.
        await(() -> livePreviewThreads() == before);
    }

    /** Starts listening for the pick's StringPayloads; the caller unsubscribes. */
    private static Subscription results(List<String> posted) {
        return RxBus.getInstance().toObservable(StringPayload.class).subscribe(p -> posted.add(p.text));
    }

    @Test
    public void withoutCropATappedImageOrAShotIsTheResult() throws Exception {
        File a = addImage("n.jpg", 40, 40);
        // With crop turned off, a pick is posted as the result directly.
        Intent noCrop = new Intent().putExtra(AlbumActivity.EXTRA_NEED_CROP, false);
        List<String> posted = new ArrayList<>();
        // Subscribed before the album exists so both results, from the tap and from the shot, are
        // captured in order.
        Subscription s = results(posted);
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, noCrop).setup().get();
        RecyclerView grid = (RecyclerView) album.findViewById(R.id.album_recycle);
        await(() -> grid.getChildCount() == 1);
        // The tap goes to the image view inside the grid item, not to the item itself.
        grid.getChildAt(0).findViewById(R.id.album_head_img).performClick();
        assertEquals(Arrays.asList(Uri.fromFile(a).toString()), posted);
        await(album::isFinishing);

        // The camera hands its shot, a JPEG, to the screen's picture callback.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, new Intent(noCrop)).setup().get();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The private pictureCallback field is fetched by reflection and fed 30x20 JPEG bytes with
        // a null Camera, as a real shot would deliver them.
        ReflectionHelpers.<Camera.PictureCallback>getField(camera, "pictureCallback").onPictureTaken(jpeg.toByteArray(), null);
        await(camera::isFinishing);
        s.unsubscribe();
        assertEquals(2, posted.size());
        // The shot is saved as temp.jpg in the external cache directory and posted as a file URI.
        assertEquals(new File(camera.getExternalCacheDir(), "temp.jpg").getPath(), Uri.parse(posted.get(1)).getPath());
        assertEquals("file", Uri.parse(posted.get(1)).getScheme());
        // Without crop, the camera must not start another screen.
        assertEquals(null, shadowOf(camera).getNextStartedActivity());
    }

    @Test
    public void aDoubleTapOnTheCropScreenWithoutAnImageChangesNothing() {
        // Opened with no image extra, so there is nothing to zoom.
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class).setup().get();
        View image = activity.findViewById(R.id.image);
        await(() -> image.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        float x = image.getWidth() / 2f, y = image.getHeight() / 2f;
        // Two taps 100 ms apart, each held for 50 ms, fall inside the platform's double-tap
        // timeout.
        for (long at : new long[]{t, t + 100}) {
            image.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
            image.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        // One second of idling lets any zoom animation run to its end before the matrix is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // An identity matrix means the double tap applied no scale or translation.
        assertTrue(((android.widget.ImageView) image).getImageMatrix().isIdentity());
    }

    @Test
    public void anEmptyGalleryOpensTheCameraAndTheFolderListStillShowsAll() {
        // No images were added, so the album must start the camera at once.
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // The camera is run through its full lifecycle to its end before the folder list opens.
        Robolectric.buildActivity(CameraActivity.class, camera).setup().pause().stop().destroy();

        BucketListActivity folders = Robolectric.buildActivity(BucketListActivity.class).setup().get();
        RecyclerView list = (RecyclerView) folders.findViewById(R.id.bucket_list);
        // With an empty gallery, only the all-images bucket remains.
        await(() -> list.getChildCount() == 1);
        assertEquals("全部", ((TextView) list.getChildAt(0).findViewById(R.id.bucket_item_name)).getText().toString());
        // The count of that bucket is shown as "0".
        assertEquals("0", ((TextView) list.getChildAt(0).findViewById(R.id.bucket_item_num)).getText().toString());
    }

    /**
     * NATIVE graphics mode makes bitmaps really encode and decode pixels, so the saved file's
     * bounds reflect the real crop.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cropOkPostsAFileUriOfTheCroppedSize() throws Exception {
        // A ratio of 0.5 asks for a crop half as high as it is wide, taken from a 600x400 image.
        Intent intent = crop(new Intent().putExtra("extra_ratio", 0.5D).putExtra("white_mode", true), addImage("c.jpg", 600, 400));
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        Uri uri = cropOk(activity);

        assertEquals("file", uri.getScheme());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the header is decoded, which fills outWidth and outHeight without loading pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri.getPath(), bounds);
        int width = activity.findViewById(R.id.image).getWidth();
        assertEquals(width, bounds.outWidth);
        // The output width equals the image view's width and the height is half of it; for a view
        // 720 px wide the file is 720x360.
        assertEquals(width / 2, bounds.outHeight);
        assertTrue(activity.isFinishing());
        // The screen still draws while it closes.
        View window = activity.getWindow().getDecorView();
        // Drawing the whole window must not throw while the activity is finishing.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void anAvatarChangeReachesTheServerAndTheHeaderOnceMainIsBack() throws Exception {
        // A cached start: MainActivity is the first activity UserManager is given.
        ReflectionHelpers.setStaticField(UserManager.class, "instance", null);
        // Logs in after the UserManager singleton is reset, so MainActivity is the first activity
        // it sees.
        TestBackend.login("token-viewer");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity host = controller.get();
        ((MainNavigateTabBar) host.findViewById(R.id.mainTabBar)).getChildAt(2).performClick();
        // Waits until the header shows the name the server holds for this user.
        await(() -> "小王".equals(((TextView) host.findViewById(R.id.user_header_name)).getText().toString()));

        host.findViewById(R.id.user_header_head).performClick();
        Intent album = shadowOf(host).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        // The avatar asks the album for a 1.0 ratio, a square crop; the 0 default would fail the
        // check if the extra were missing.
        assertEquals(1.0D, album.getDoubleExtra("extra_ratio", 0), 0);
        // The album and crop screens cover the main screen, which stops until the crop closes.
        controller.pause().stop();
        // The crop Intent is derived from the album Intent, so the 1.0 ratio travels with it onto
        // a 300x300 image.
        cropOk(Robolectric.buildActivity(CropImageActivity.class, crop(album, addImage("me.jpg", 300, 300))).setup().get());
        long until = System.currentTimeMillis() + 1500;
        // Lets 1.5 s of wall-clock time pass, with the looper idled in 20 ms steps, while the main
        // screen stays stopped.
        await(() -> System.currentTimeMillis() > until);
        // Restart then resume matches the main screen coming back into view after the crop closes.
        controller.restart().resume();

        // The server must now hold an uploaded avatar under its files/avatar- path.
        await(() -> serverHeadImage().startsWith(server.baseUrl() + "files/avatar-"));
        String key = serverHeadImage();
        View head = host.findViewById(R.id.user_header_head);
        // Both the cached user info and the image controller must refer to the new key before the
        // test ends.
        await(() -> key.equals(UserInfoBean.getMySelfUserInfo().getHeadImage())
                && String.valueOf(((SimpleDraweeView) head).getController()).contains(key));
    }

    private String serverHeadImage() {
        for (com.google.gson.JsonElement u : server.data().getAsJsonArray("users")) {
            // Users are matched by the string form of "id"; an AssertionError follows if user 2 is
            // absent.
            if ("2".equals(u.getAsJsonObject().get("id").getAsString())) return u.getAsJsonObject().get("head_image").getAsString();
        }
        throw new AssertionError("no user 2");
    }
}
