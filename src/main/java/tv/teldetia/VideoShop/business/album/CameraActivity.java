/*
 * Captures a photo through CustomPreview and turns it into either the crop screen's input or the
 * pick flow's result. EXTRA_RATIO (default 1.0) and EXTRA_NEED_CROP are read from the forwarded
 * Intent. With a positive ratio, a MaskView covers all but a centred rectangle as wide as the
 * screen and as tall as the width times the ratio, the same rectangle CropImageActivity builds
 * from that extra. The preview is resumed in onResume and destroyed in onPause, and only a
 * StringPayload closes the screen.
 */
package tv.teldetia.VideoShop.business.album;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import java.io.File;

import framework.event.Payload;
import framework.event.payload.StringPayload;
import tv.teldetia.VideoShop.BaseActivity;
import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.util.ImageUtil;
import tv.teldetia.commonui.album.CustomPreview;

/**
 * Camera screen where a shot is rotated and saved as temp.jpg, then handed to CropImageActivity
 * when needCrop is true, or else posted as the result. It closes on a StringPayload.
 */
public class CameraActivity extends BaseActivity implements View.OnClickListener {

    public static final int MODE_NONE = 0;

    private static final String TAG = CameraActivity.class.getSimpleName();

    private CustomPreview preview;
    private ImageButton takePicButton;
    private ImageButton backButton;

    private boolean needCrop = true;

    private double ratio = 1.0D;

    public static final String EXTRA_RATIO = "extra_ratio";
    /**
     * Static, so shared by all instances; both are recomputed on each onCreate whose ratio is
     * positive.
     */
    private static int screenWidth = 0;
    private static int cropHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_layout);

        subscribe(StringPayload.class);

        if (getIntent() != null) {
            this.ratio = getIntent().getDoubleExtra(EXTRA_RATIO, 1.0D);
            needCrop = getIntent().getBooleanExtra(AlbumActivity.EXTRA_NEED_CROP, true);
        }

        preview = (CustomPreview) findViewById(R.id.camera_preview);
        findViewById(R.id.camera_take_pic).setOnClickListener(this);
        findViewById(R.id.camera_back).setOnClickListener(this);

        if (this.ratio > 0.0D) {
            WindowManager wm = getWindowManager();
            screenWidth = wm.getDefaultDisplay().getWidth();
            // For a 1080 px wide screen and ratio 0.75 the rectangle is 1080 by 810 px; a ratio of
            // 0 or less skips the mask entirely.
            cropHeight = (int) (screenWidth * this.ratio);
            MaskView maskView = (MaskView) findViewById(R.id.camera_mask);
            maskView.setCenterRect(ImageUtil.getCenteredRect(this, screenWidth, cropHeight));
            // Opaque white drawn at alpha 245 of 255, so the area outside the rectangle is almost
            // solid white.
            maskView.setMaskColor(0xFFFFFFFF);
            maskView.setMaskAlpha(245);
        }

        preview.setShakeFocus(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_take_pic:
                // The shot arrives later in pictureCallback, not on return from this call.
                preview.takePicture(pictureCallback);
                break;
            case R.id.camera_back:
                finish();
        }
    }

    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // The JPEG bytes are rotated and written to a cache file; only that file's path
            // travels on.
            Uri uri = saveTempPicture(data);
            String fileName = uri.getPath();
            if (needCrop) {
                Intent intent = getIntent();
                intent.setClass(CameraActivity.this, CropImageActivity.class);
                intent.putExtra(CropImageActivity.EXTRA_IMAGE, fileName);
                startActivity(intent);
                // The camera stops its preview after takePicture, so it is restarted here.
                preview.resume();
            } else {
                // The shot is the result, posted as a file URI like the crop's; this screen closes.
                postEvent(new StringPayload(Uri.fromFile(new File(fileName)).toString()));
            }
        }
    };

    private Uri saveTempPicture(byte[] data) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        Bitmap rotatedBitmap;
        // The front camera's shot is turned -90 degrees and the back camera's +90 to make it
        // upright.
        if(preview.getIsFrontCamera()) {
            rotatedBitmap = ImageUtil.rotateBitmap(bitmap, -90);
        } else {
            rotatedBitmap = ImageUtil.rotateBitmap(bitmap, 90);
        }
        // CropImageActivity writes its result to the same temp.jpg in the external cache, so a
        // saved crop replaces this shot's file.
        String compressPath = getExternalCacheDir() + File.separator + "temp.jpg";
        String filePath = ImageUtil.compressAndSave(getApplicationContext(), rotatedBitmap, compressPath);
        Uri uri = Uri.parse(filePath);
        // Only the file is used afterwards, so the rotated copy is recycled at once.
        rotatedBitmap.recycle(); // free
        return uri;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (preview != null) {
            preview.resume();
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        // Paired with resume in onResume, which rebuilds the preview when the screen returns.
        preview.destroy();
    }

    @Override
    public <T extends Payload> void onEvent(T payload) {
        super.onEvent(payload);
        // Unlike the album and bucket screens, this one ignores other payload types.
        if(payload instanceof StringPayload) {
            finish();
        }
    }
}
