/*
 * A BasePreview that opens and releases the camera on its own HandlerThread instead of the calling
 * thread. The constructor presets the texture size to the screen size and starts that thread. The
 * available hook posts InitTask, which calls openCamera there, and the destroyed hook posts
 * destroy there. Both hooks return true, so the base class neither touches the camera nor notifies
 * the external listener. The view keeps the screen's aspect ratio at its given width, and the
 * thread is quit once the view is detached from a destroyed activity.
 */
package tv.teldetia.commonui.album;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.Log;
import android.view.WindowManager;

public class SquarePreview extends BasePreview {

    private static final String TAG = SquarePreview.class.getSimpleName();
    private HandlerThread handlerThread;
    private Handler handler;
    private InitTask initTask;

    private int screenWidth;
    private int screenHeight;


    public SquarePreview(Context context) {
        this(context, null);
    }

    public SquarePreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquarePreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor ends here, so each sets the screen size and creates the handler thread.
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        // Preset sizes override the surface size in BasePreview, so camera sizes are chosen for
        // the screen, not for this view.
        setTextureWidth(screenWidth);
        setTextureHeight(screenHeight);
        handlerThread = new HandlerThread(SquarePreview.class.getSimpleName());
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        initTask = new InitTask();

    }

    @Override
    public boolean handleSurfaceAvailable(SurfaceTexture surface, int width, int height) {
        Log.d(TAG, "onTextureAvailable");
        // A delay of 0 queues the open behind any work already on the camera thread.
        handler.postDelayed(initTask, 0);
        return true;
    }

    @Override
    public void handleSurfaceSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean handleSurfaceDestroyed(SurfaceTexture surface) {
        // Releasing on the camera thread keeps it in order with a pending open.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                destroy();
            }
        }, 0);
        return true;
    }

    public void resume() {
        if(camera != null) {
            camera.startPreview();
            released = false;
        } else if(getSurfaceTexture() != null) {
            // Released on pause: reopen on the camera thread, as when the surface first appeared.
            handler.post(initTask);
        }

    }

    public void pause() {
        if(camera != null && !released) {
            camera.stopPreview();
        }
    }

    @Override
    public void destroy() {
        Log.d(TAG, "destroy");
        // Drops a queued open, so the camera is not reopened after this release.
        handler.removeCallbacks(initTask);
        super.destroy();

    }

    @Override
    public void handleSurfaceUpdated(SurfaceTexture surface) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Once the activity is destroyed the view is gone for good: the camera thread ends after
        // the release queued when the surface went away.
        if (((Activity) context).isDestroyed()) {
            // quitSafely still runs messages that are already due, such as the queued release,
            // before the thread ends.
            handlerThread.quitSafely();
        }
    }


    private class InitTask implements Runnable {

        @Override
        public void run() {
            Log.d(TAG, "init");
            openCamera();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;
        width = widthSize;
        // Example: a 1080x1920 screen and a width of 720 give a height of 1920 * 720 / 1080 =
        // 1280; the height spec and both modes are ignored.
        height = (int)((float)(screenHeight * widthSize) / screenWidth);
        setMeasuredDimension(width, height);
    }
}
