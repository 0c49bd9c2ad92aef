/*
 * A BasePreview that lets the base class do all camera work on the calling thread. Its available
 * hook turns on shake focus and returns false, so the base opens the camera and notifies the
 * listener. Its destroyed hook returns false, so the base releases the camera. pause and resume
 * only stop and restart the preview of a camera that is still open.
 */
package tv.teldetia.commonui.album;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;

public class CustomPreview extends BasePreview {

    private static final String TAG = CustomPreview.class.getSimpleName();

    public CustomPreview(Context context) {
        super(context);
    }

    public CustomPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean handleSurfaceDestroyed(SurfaceTexture surface) {
        return false;
    }

    @Override
    public boolean handleSurfaceAvailable(SurfaceTexture surface, int width, int height) {
        Log.d(TAG, "onTextureAvailable");
        setShakeFocus(true);
        return false;
    }

    @Override
    public void handleSurfaceUpdated(SurfaceTexture surface) {

    }

    @Override
    public void handleSurfaceSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    public void resume() {
        // Once a destroyed surface has released and nulled the camera, resume does nothing.
        if(camera != null) {
            camera.startPreview();
            released = false;
        }
    }
    public void pause() {
        if(camera != null && !released) {
            camera.stopPreview();
        }

    }

}
