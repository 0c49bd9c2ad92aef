/*
 * A TextureView that listens to its own surface and drives a legacy android.hardware.Camera
 * preview on it. When the surface appears it stores the surface and its size and picks a camera
 * id. An abstract hook then decides whether the base opens the camera on the calling thread or a
 * subclass does it itself. openCamera picks preview and picture sizes, display orientation and
 * focus mode, binds the preview to the stored surface, and retries once after a delay if it fails.
 * Every surface callback goes to an optional external listener and to an abstract handle* hook,
 * and an accelerometer listener can start autofocus when the device is shaken. The camera,
 * cameraId, released flag and stored surface are shared by all of these, and openCamera relies on
 * the surface callback having run first.
 */
package tv.teldetia.commonui.album;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.TextureView;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

public abstract class BasePreview extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String TAG = BasePreview.class.getSimpleName();
    /**
     * Threshold on the longer side of a picture size in chooseSizeByRatio; it is not applied to
     * preview sizes.
     */
    public static final float MAX_PREVIEW_SIZE = 800f;
    /**
     * Recomputed from cameraId in setCameraParameters, where any id other than 0 counts as front.
     */
    protected boolean frontCamera = false;
    /**
     * True after the camera has been released; destroy skips release when set, and pause and the
     * shake focus skip the camera when set.
     */
    protected boolean released = false;
    /**
     * Allows exactly one delayed retry in openCamera; it is cleared before that retry is scheduled
     * and restored after a successful open.
     */
    boolean retryEnabled = true;
    protected Camera camera;

    protected Context context;
    /**
     * Optional external listener that receives the surface callbacks this view handles itself.
     */
    private SurfaceTextureListener textureListener;
    /**
     * Id of the first front-facing camera, or -1 when there is none; used by switchCamera.
     */
    private int frontCameraId;
    /**
     * Id opened by openCamera; -1 when chooseCamera found no camera.
     */
    private int cameraId;

    private SurfaceTexture surfaceTexture;
    /**
     * Zero means unset: the first available surface fills these, but values preset through the
     * setters take precedence.
     */
    private int textureWidth;
    private int textureHeight;
    /**
     * Sizes last chosen by setCameraParameters; null until the camera has been configured once.
     */
    private Size previewSize;
    private Size pictureSize;


    public BasePreview(Context context) {
        this(context, null);
    }

    public BasePreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BasePreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The view is its own listener, so an external listener must be set through
        // setTextureListener; replacing this one would skip all camera handling.
        setSurfaceTextureListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.d(TAG, "onSurfaceTextureAvailable");
        surfaceTexture = surface;
        // Only fills unset sizes, so sizes preset with setTextureWidth and setTextureHeight are
        // kept for choosing camera sizes.
        if(textureWidth == 0) {
            textureWidth = width;
        }
        if(textureHeight == 0) {
            textureHeight = height;
        }

        // The context must be an Activity for this cast.
        cameraId = chooseCamera((Activity) context);

        // A false return makes the base open the camera here and then notify the external
        // listener; a true return leaves both steps to the subclass.
        if(!handleSurfaceAvailable(surface, width, height)) {
            openCamera();
            if (textureListener != null) {
                textureListener.onSurfaceTextureAvailable(surface, width, height);
            }
        }
    }

    /**
     * Synchronized with destroy, so an open running on another thread and a release cannot
     * interleave.
     */
    public synchronized void openCamera() {
        try {
            camera = Camera.open(cameraId);
            setCameraParameters(textureWidth, textureHeight);
            camera.stopPreview();
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
            // A successful open restores the retry and clears released, so a later destroy will
            // release this camera.
            retryEnabled = true;
            released = false;
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("SquarePreview", camera == null ? "mcamera == null" : "mcamera != null");
            // Releases whatever was opened, then tries once more after 1000 ms on the calling
            // thread's Looper, or on the main thread when the caller has none.
            if (retryEnabled) {
                // Cleared before the retry runs, so a failing retry will not schedule another one;
                // only a later success allows a new retry.
                retryEnabled = false;
                // Releases a camera opened before the failure and also unregisters the shake
                // sensor.
                destroy();
                new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openCamera();
                    }
                }, 1000);
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // The external listener is told before the subclass hook runs.
        if(textureListener != null) {
            textureListener.onSurfaceTextureSizeChanged(surface, width, height);
        }
        handleSurfaceSizeChanged(surface, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.d(TAG, "onSurfaceTextureDestroyed");
        // A true return means the subclass owns teardown: the base neither releases the camera nor
        // notifies the external listener.
        if(handleSurfaceDestroyed(surface)) {
            return true;
        } else {
            if (camera != null) {
                destroy();
            }
            if (textureListener != null) {
                // The external listener's answer decides whether TextureView releases the
                // SurfaceTexture.
                return textureListener.onSurfaceTextureDestroyed(surface);
            }
            return true;
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if(textureListener != null) {
            textureListener.onSurfaceTextureUpdated(surface);
        }
        handleSurfaceUpdated(surface);
    }


    /**
     * Return true to handle teardown yourself; the base then returns true without releasing the
     * camera.
     */
    public abstract boolean handleSurfaceDestroyed(SurfaceTexture surface);

    /**
     * Return true to open the camera yourself; the base then neither opens it nor notifies the
     * external listener.
     */
    public abstract boolean handleSurfaceAvailable(SurfaceTexture surface, int width, int height);

    /**
     * Called on every frame update, after the external listener.
     */
    public abstract void handleSurfaceUpdated(SurfaceTexture surface);

    /**
     * Called after the external listener on every size change.
     */
    public abstract void handleSurfaceSizeChanged(SurfaceTexture surface, int width, int height);

    /**
     * 获取系统摄影头
     */
    public int chooseCamera(Activity activity) {
        // Always selects camera 0 when any camera exists and records the front camera id as a side
        // effect; with no camera it shows a toast and returns -1.
        int cameraCount = Camera.getNumberOfCameras();
        if (cameraCount < 1) {
            Toast.makeText(activity,
                    "你的设备木有摄像头。。。", Toast.LENGTH_SHORT).show();
            return -1;
        }
        // Id 0 is treated as the back camera throughout; setCameraParameters marks any other id as
        // front.
        cameraId = 0;

        frontCameraId = findFrontCamera(cameraCount);
        return cameraId;
    }

    /**
     * 获取前置摄像头
     */

    public int findFrontCamera(int numberOfCameras) {
        // Returns the first front-facing id in index order, or -1 if none of the cameras faces
        // front.
        for (int i = 0; i < numberOfCameras; i++) {
            CameraInfo info = new CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {// 摄像头位置
                return i;
            }
        }
        return -1;
    }

    /**
     * Switches between the front and back camera.
     */
    public void switchCamera() {

        // Marking released before release keeps a later destroy from releasing the same camera
        // again.
        if (camera != null) {
            camera.stopPreview();
            released = true;
            camera.release();
            camera = null;
        }

        // cameraId is the id opened and drives parameters and orientation. Without a front camera
        // the back camera (0) is opened again.
        if (cameraId == 0 && getFrontCameraId() != -1) {
            cameraId = getFrontCameraId();
        } else {
            cameraId = 0;
        }

        // Both branches open the same id; the flag set here is then recomputed from cameraId by
        // setCameraParameters.
        if (frontCamera) {
            camera = Camera.open(cameraId);
            frontCamera = false;
        } else {
            camera = Camera.open(cameraId);
            frontCamera = true;
        }

        setCameraParameters(textureWidth, textureHeight);
        // A failure to bind the texture is only logged, and released is cleared either way.
        try {
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
        released = false;
    }

    /**
     * Chooses the preview and picture sizes for the given texture view size
     * and applies them, the display orientation and the focus mode to the camera.
     *
     * @param desiredWidth   The width of Texture View
     * @param desiredHeight  The height of Texture View
     */
    public void setCameraParameters(int desiredWidth, int desiredHeight) {
        frontCamera = cameraId != 0;
        Parameters parameters = camera.getParameters();
        // Passes the longer texture side as the width, so the ratio matches landscape camera
        // sizes; a 1080x1920 portrait view asks for 1920x1080, a ratio of about 1.78.
        if (desiredHeight > desiredWidth) {
            previewSize = chooseOptimalSize(parameters.getSupportedPreviewSizes(),
                    desiredHeight, desiredWidth);
            pictureSize = chooseSizeByRatio(parameters.getSupportedPictureSizes(),
                    (double) desiredHeight/desiredWidth);
        } else {
            previewSize = chooseOptimalSize(parameters.getSupportedPreviewSizes(),
                    desiredWidth, desiredHeight);
            pictureSize = chooseSizeByRatio(parameters.getSupportedPictureSizes(),
                    (double) desiredWidth/desiredHeight);
        }
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        // Uses the display rotation at the time of configuring; it is recomputed only when
        // parameters are set again.
        camera.setDisplayOrientation(calculateDisplayOrientation((Activity) context, cameraId));
        // Requests no JPEG rotation, so captured pictures keep the sensor's orientation whatever
        // the display orientation is.
        parameters.setRotation(0);
        // Auto focus is set only when the camera lists it; otherwise the camera keeps its default
        // focus mode.
        if (parameters.getSupportedFocusModes().contains(Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
        }
        // If the camera rejects the parameters, the error is only logged and the camera keeps its
        // previous settings.
        try {
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Calculates the display orientation for the given camera id and the
     * current rotation of the display.
     *
     * @return The rotation angle for the current display
     */
    public int calculateDisplayOrientation(Activity activity, int cameraId) {
        // Example: a back camera mounted at 90 with the display at ROTATION_0 gives (90 - 0 + 360)
        // % 360 = 90. A front camera at 270 with ROTATION_90 gives (270 + 90) % 360 = 0, then (360
        // - 0) % 360 = 0, which compensates for the mirrored front preview.
        int displayOrientation = 0;
        CameraInfo info = new CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // See android.hardware.Camera.setDisplayOrientation for documentation.
        Display display = activity.getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
            displayOrientation = (info.orientation + degrees) % 360;
            displayOrientation = (360 - displayOrientation) % 360;
        } else {
            displayOrientation = (info.orientation - degrees + 360) % 360;
        }
        return displayOrientation;
    }

    /**
     * Among the sizes whose aspect ratio is within 0.1 of the desired one, chooses
     * the size whose height is closest to the desired height. If none matches the
     * ratio, chooses the closest height among all sizes.
     * @param sizes         The list of candidate sizes
     * @param desiredWidth  The desired width
     * @param desiredHeight The desired height
     * @return              The optimal size chosen among all candidates
     */
    public Size chooseOptimalSize(List<Size> sizes, int desiredWidth,
                                  int desiredHeight) {
        // Example: desired 1920x1080 (ratio 1.78) with sizes 1280x720, 1920x1080 and 640x480.
        // 640x480 (1.33) is skipped in the first pass, and 1080 beats 720 by height, so 1920x1080
        // is chosen. Ties keep the earlier size, and a null or empty list returns null.
        Size optimalSize = null;
        double aspectRatio = (double)desiredWidth / desiredHeight;
        if (null == sizes) {
            return null;
        }
        double minDiff = Double.MAX_VALUE;

        for (Size size: sizes) {
            if (Math.abs((double)size.width/size.height - aspectRatio) > 0.1) {
                continue;
            }
            if (Math.abs(size.height - desiredHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - desiredHeight);
            }
        }

        // The fallback ignores the ratio and only compares heights.
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Size size: sizes) {
                if (Math.abs(size.height - desiredHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - desiredHeight);
                }
            }
        }

        return optimalSize;
    }

    /**
     * Prefers sizes whose longer side reaches MAX_PREVIEW_SIZE and picks among them
     * by closeness to the aspect ratio; otherwise takes the largest smaller size.
     */
    public Size chooseSizeByRatio(List<Size> sizes, double aspectRatio) {
        // Example with ratio 1.78 and sizes 640x480, 1280x720, 1920x1080, 1600x1200. 640x480 is
        // taken first. 1280x720 reaches 800 and the current pick does not, so it replaces it with
        // a diff of 0. 1920x1080 is neither clearly better in ratio nor smaller, and 1600x1200 is
        // worse, so the result is 1280x720.
        if (null == sizes) {
            return null;
        }
        Size size = null;
        double minDiff = Double.MAX_VALUE;
        int maxWidth = 0;
        for(Size s : sizes) {
            boolean toGo = false;
            // The longer side is compared, so portrait and landscape sizes are treated alike.
            int width = Math.max(s.width, s.height);
            // Sizes under the threshold are considered only while the current pick is also under
            // it, and then the larger one wins.
            if(width < MAX_PREVIEW_SIZE) {
                if(maxWidth == 0 || width > maxWidth ) {
                    toGo = true;
                }
            } else {
                // The first size reaching the threshold always replaces a pick that is below it.
                if(MAX_PREVIEW_SIZE > maxWidth) {
                    toGo = true;
                } else if(Math.abs((double)s.width/s.height - aspectRatio) + 0.05 < minDiff) {
                    toGo = true;
                } else if(Math.abs((double)s.width/s.height - aspectRatio) < minDiff + 0.05 && width < maxWidth) {
                    toGo = true;
                }
            }
            if(toGo) {
                size = s;
                maxWidth = width;
                minDiff = Math.abs((double)s.width/s.height - aspectRatio);
            }
        }
        return size;
    }


    /**
     * Takes a picture; the JPEG data is delivered to the callback.
     */
    public void takePicture(PictureCallback pictureCallback) {
        // Does nothing without a camera; any focus in progress, such as one started by a shake, is
        // cancelled first, and only the JPEG callback is passed.
        if (camera != null) {
            camera.cancelAutoFocus();
            camera.takePicture(null, null, pictureCallback);
        }
    }
    /**
     * Previous accelerometer reading and the time of the last detected shake, used by
     * sensorListener.
     */
    private float lastX;
    private float lastY;
    private float lastZ;
    private long lastShakeTime;
    /**
     * Non-null only while the shake sensor is registered.
     */
    private SensorManager sensorManager;

    public void setShakeFocus(boolean shakeFocus) {
        // Keeps whichever shake listener is already set.
        setShakeFocus(shakeFocus, null);
    }

    public void setShakeFocus(boolean shakeFocus, ShakeListener listener) {
        if(shakeFocus) {
            registerShakeSensor(context, listener);
        } else {
            unregisterShakeSensor();
        }
    }

    public void registerShakeSensor(Context context, ShakeListener listener) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if ( sensor == null){
            Log.d("xxx","device not support SensorManager");
        }
        if(listener != null) {
            // A null listener keeps the current one, which by default is the autofocus listener
            // below.
            this.shakeListener = listener;
        }
        sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    public void unregisterShakeSensor() {
        // A null manager means nothing is registered, so repeated calls do nothing.
        if(sensorManager != null && sensorListener != null) {
            sensorManager.unregisterListener(sensorListener);
            sensorManager = null;
        }
    }

    /**
     * Synchronized with openCamera; it also stops shake focus, and the camera is released only if
     * it was not already released.
     */
    public synchronized void destroy() {
        Log.d("xxx", "basePreview destroy");
        unregisterShakeSensor();
        if(camera != null) {
            if(!released) {
                camera.release();
                released = true;
                camera = null;
            }
        }

    }

    /**
     * Default shake action: restarts auto focus on an open camera, and any error from the focus
     * calls is swallowed so a shake cannot crash the preview.
     */
    private ShakeListener shakeListener = new ShakeListener() {
        @Override
        public void onShake() {
            if(camera != null && !released) {
                try {
                    camera.cancelAutoFocus();
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            if (success) {
                                try {
                                    camera.cancelAutoFocus();
                                } catch (Throwable e) {

                                }

                            }
                        }
                    });
                } catch (Throwable e) {
                }
            }
        }
    };

    private SensorEventListener sensorListener =  new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if(event == null || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
                return;
            }
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            // Compares with the previous event, not a fixed baseline; the first event compares
            // against zeros.
            float diffX = Math.abs(lastX - x);
            float diffY = Math.abs(lastY - y);
            float diffZ = Math.abs(lastZ - z);
            float maxDiff = maxComponent(diffX, diffY, diffZ);
            long currentTime = System.currentTimeMillis();
            long timeDiff = currentTime - lastShakeTime;
            // Example: the previous reading (0.1, 9.8, 0.2) and the current reading (0.9, 9.6,
            // 0.2) give diffs of 0.8, 0.2 and 0, and 0.8 > 0.5 counts as a shake. The time gap
            // only has to exceed 1 ms.
            if (maxDiff > 0.5 && timeDiff > 1) {
                lastShakeTime = currentTime;
                if(shakeListener != null) {
                    shakeListener.onShake();
                }
            }
            // The stored reading is updated on every event, whether or not it counted as a shake.
            lastX = x;
            lastY = y;
            lastZ = z;

        }


        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

    };

    /**
     * Returns the strictly largest value; when two values tie for largest it returns 0, so (0.7,
     * 0.7, 0.1) never counts as a shake.
     */
    private float maxComponent(float x, float y, float z) {
        if (x > y && x > z) {
            return x;
        } else if (y > x && y > z) {
            return y;
        } else if (z > x && z > y) {
            return z;
        }
        return 0;
    }

    public boolean getIsFrontCamera() {
        return frontCamera;
    }

    public Camera getCamera() {
        return camera;
    }

    public void setTextureHeight(int textureHeight) {
        this.textureHeight = textureHeight;
    }

    public void setTextureWidth(int textureWidth) {
        this.textureWidth = textureWidth;
    }

    /**
     * Only swaps the reference; released and the preview binding are left unchanged.
     */
    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public interface ShakeListener {

        void onShake();

    }


    public SurfaceTextureListener getTextureListener() {
        return textureListener;
    }

    public void setTextureListener(SurfaceTextureListener textureListener) {
        this.textureListener = textureListener;
    }

    public int getCurrentCameraId() {
        return cameraId;
    }

    public int getFrontCameraId() {
        return frontCameraId;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public boolean isReleased() {
        return released;
    }

    public int getTextureWidth() {
        return textureWidth;
    }

    public int getTextureHeight() {
        return textureHeight;
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    public Size getPictureSize() {
        return pictureSize;
    }

    /**
     * Returns the texture stored by the last available callback; it is null before the first one
     * and is not cleared when the surface is destroyed.
     */
    @Override
    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }
}
