/*
 * Lets the user crop an image named by EXTRA_IMAGE, as a plain path or a file URI, and publishes
 * the saved crop as the pick flow's result. onCreate reads the extras, sizes the crop rectangle
 * from EXTRA_RATIO and calls loadBitmap, which samples the image down toward screen width and
 * rotates it upright from its EXIF tag. Confirming runs saveAndFinish: on a background thread the
 * crop is compressed into temp.jpg in the external cache, then its file URI is posted as a
 * StringPayload that closes the subscribed pick screens, and this screen frees its bitmaps and
 * finishes. Cancelling finishes without posting, so the screen beneath shows again.
 */
package tv.teldetia.VideoShop.business.album;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import framework.event.payload.StringPayload;
import tv.teldetia.VideoShop.BaseActivity;
import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.util.ImageUtil;
import tv.teldetia.VideoShop.util.IoUtils;
import tv.teldetia.commonui.dialog.LoadingDialog;

public class CropImageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The upright, sampled image shown in cropView; set by loadBitmap and recycled in
     * onCropFinished after the crop is saved.
     */
    Bitmap rotatedBitmap;
    /**
     * Recycled in onCropFinished when not null.
     */
    Bitmap cachedBitmap;

    private CropImageView cropView;
    private static int screenWidth = 0;
    private static int cropHeight = 0;
    public static final String EXTRA_IMAGE = "extra_image";
    public static final String NEED_FILTER = "need_filter";
    private Rect cropRect;
    private double ratio = 1.0D;

    private RadioButton cancelButton;
    private RadioButton okButton;
    private boolean needFilter;

    private static final int MAX_DIMENSION = 200;
    public static final String WHITE_MODE = "white_mode";
    /**
     * When true, onCreate switches the shade outside the crop to white at alpha 245 and swaps both
     * buttons' icons and labels.
     */
    private boolean whiteMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        cropView = (CropImageView) findViewById(R.id.image);
        cancelButton = (RadioButton)findViewById(R.id.btn_cancel_x);
        okButton = (RadioButton)findViewById(R.id.btn_select_ok);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            String path = intent.getStringExtra(EXTRA_IMAGE);
            whiteMode = intent.getBooleanExtra(WHITE_MODE, false);
            this.ratio = getIntent().getDoubleExtra(CameraActivity.EXTRA_RATIO, 1.0D);
            // Must run after ratio is read, since the rectangle is derived from it.
            updateCropRect();
            cropView.setCropRect(cropRect);

            if (whiteMode) {
                cropView.setShadowAlpha(245);
                cropView.setShadowColor(0xFFFFFFFF);
                Drawable cancelIcon = getResources().getDrawable(R.drawable.icon_camera_remake);
                cancelButton.setCompoundDrawablesWithIntrinsicBounds(null, cancelIcon, null, null);
                Drawable okIcon = getResources().getDrawable(R.drawable.icon_camera_determine);
                okButton.setCompoundDrawablesWithIntrinsicBounds(null, okIcon, null, null);
                cancelButton.setText("重拍");
                okButton.setText("保存");
            }

            needFilter = intent.getBooleanExtra(NEED_FILTER, false);
            if (!TextUtils.isEmpty(path)) {
                // Paths from the album and camera screens, and file URIs, are all reduced to a
                // filesystem path before decoding.
                loadBitmap(parsePath(path));
            }
        }
    }


    private String parsePath(String path) {
        return Uri.parse(path).getPath();
    }

    private void updateCropRect() {
        WindowManager wm = getWindowManager();
        // As in CameraActivity, a 1080 px screen with ratio 0.75 gives a centred 1080 by 810
        // rectangle; a ratio of 0 or less crops the full screen.
        if (this.ratio > 0.0D) {
            screenWidth = wm.getDefaultDisplay().getWidth();
            cropHeight = (int) (screenWidth * this.ratio);
            cropRect = ImageUtil.getCenteredRect(this, screenWidth, cropHeight);
        } else {
            cropRect = new Rect(0, 0, wm.getDefaultDisplay().getWidth(), wm
                    .getDefaultDisplay().getHeight());
        }

        if (cropView != null) {
            cropView.setCropRect(cropRect);
        }
    }

    private void loadBitmap(String pathName) {
        int exifOrientation = readExifRotation(pathName);
        // A 90 or 270 degree turn swaps the displayed width and height, so the sample size is
        // chosen from the width after rotation.
        boolean rotated = exifOrientation == 90 || exifOrientation == 270;
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = true;

        // With inJustDecodeBounds set, decodeFile returns null and fills only outWidth and
        // outHeight, so this call leaves the view without a bitmap.
        cropView.setImageBitmap(BitmapFactory.decodeFile(pathName, decodeOptions));

        // Resolution
        int imageWidth = decodeOptions.outWidth;
        int imageHeight = decodeOptions.outHeight;
        if (rotated) {
            imageWidth = decodeOptions.outHeight;
            imageHeight = decodeOptions.outWidth;
        }
        WindowManager wm = getWindowManager();
        float screenHeight = wm.getDefaultDisplay().getHeight();
        int screenWidth = wm.getDefaultDisplay().getWidth();
        // Only the width is compared; inSampleSize then shrinks both sides by the same factor.
        int sampleSize = calculateSampleSize(imageWidth, screenWidth);
        decodeOptions.inJustDecodeBounds = false;
        decodeOptions.inSampleSize = sampleSize;
        // RGB_565 uses two bytes per pixel and no alpha, half the memory of ARGB_8888.
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

        // Rotate the source to right rotation
        Bitmap decodedBitmap = BitmapFactory.decodeFile(pathName, decodeOptions);
        Bitmap sourceBitmap = decodedBitmap;
        // postRotate turns the image by the EXIF degrees, e.g. 90 for ORIENTATION_ROTATE_90.
        if (exifOrientation != 0) {
            // Rotation
            Matrix matrix = new Matrix();
            matrix.postRotate(exifOrientation);
            sourceBitmap = Bitmap.createBitmap(decodedBitmap, 0, 0, decodedBitmap.getWidth(), decodedBitmap.getHeight(), matrix, false);
            // Free memory.
            if (sourceBitmap != decodedBitmap) {
                if (!decodedBitmap.isRecycled()) {
                    decodedBitmap.recycle();
                }
            }
        }
        this.rotatedBitmap = sourceBitmap;

        cropView.setImageBitmap(this.rotatedBitmap);
    }

    /**
     * Stretches to exactly the given size with filtering, so the aspect ratio can change: 400 by
     * 300 to 200 by 200 scales x by 0.5 and y by about 0.667.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, double newWidth,
                                     double newHeight) {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();

        Matrix m = new Matrix();
        m.postScale((float) newWidth / width, (float) newHeight / height);
        return Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, m, true);
    }

    private void saveAndFinish() {
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        // onPreExecute and onPostExecute run on the UI thread, so the dialog and the view are
        // touched there, while cropping and file writing run in doInBackground.
        AsyncTask<Void, Void, Uri> task = new AsyncTask<Void, Void, Uri>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }

            @Override
            protected Uri doInBackground(Void... params) {
                FileOutputStream out = null;
                Uri resultUri = null;
                try {
                    String compressPath = getExternalCacheDir() + File.separator + "temp.jpg";
                    File file = new File(compressPath);
                    out = new FileOutputStream(file);
                    Bitmap bitmap = getCroppedBitmap();
                    String path = ImageUtil.compressAndSave(context, bitmap, compressPath);
                    File outFile = new File(path);
                    resultUri = Uri.fromFile(outFile);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    IoUtils.close(out);
                }
                return resultUri;
            }

            @Override
            protected void onPostExecute(Uri resultUri) {
                onCropFinished(resultUri);
            }

            protected void onCropFinished(Uri resultUri) {
                // With a null URI no event is posted, but the bitmaps are still freed and the
                // screen still finishes.
                if (resultUri != null) {
                    postEvent(new StringPayload(resultUri.toString()));
                }

                // Bitmaps are freed only after the crop has been saved, and taken off the view first
                // because it still draws until the screen is gone.
                cropView.setImageDrawable(null);
                if (CropImageActivity.this.rotatedBitmap != null) {
                    CropImageActivity.this.rotatedBitmap.recycle();
                }

                if (CropImageActivity.this.cachedBitmap != null) {
                    CropImageActivity.this.cachedBitmap.recycle();
                }

                loadingDialog.dismiss();
                finish();
            }
        };
        task.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closes only this screen; the camera or album screen below it was not finished and
            // shows again.
            case R.id.btn_cancel_x:
                finish();
                break;

            case R.id.btn_select_ok:
                saveAndFinish();
                break;
        }
    }

    private Bitmap getCroppedBitmap() {
        return cropView.getCroppedBitmap();
    }

    // Helper methods.
    private static int calculateSampleSize(int bitmapSize, int screenSize) {
        // For a 4000 px image on a 1080 px screen, half goes 2000 then 1000, giving 2, so the
        // image decodes 2000 px wide. The result keeps the decoded width between the screen width
        // and twice it, and is 1 for images up to twice the screen width.
        int result = 1;
        int half = bitmapSize / 2;
        while (half > screenSize) {
            result *= 2;
            half /= 2;
        }
        return result;
    }

    /**
     * Gets exif rotation info of given path.
     */
    public static int readExifRotation(String pathName) {
        // A file that cannot be read stays at ORIENTATION_NORMAL, and any orientation not listed
        // below, such as the mirrored ones, keeps rotationDegree at 0.
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        int rotationDegree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(pathName);
            orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotationDegree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotationDegree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotationDegree = 270;
                break;
            case ExifInterface.ORIENTATION_NORMAL:
                rotationDegree = 0;
                break;
            case ExifInterface.ORIENTATION_UNDEFINED:
                rotationDegree = 0;
                break;
        }

        return rotationDegree;
    }
}
