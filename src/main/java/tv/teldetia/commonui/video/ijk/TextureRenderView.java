/*
 * Renders video onto a TextureView and sizes the view to the video's aspect ratio. It also passes
 * the SurfaceTexture's lifecycle to each registered IRenderCallback. The texture field is the
 * shared state: it is set when the texture becomes available and cleared after the destroy
 * callbacks run. Each RenderSurface reads that field when a callback opens a Surface. setVideoSize
 * and setAspectRatio only store their values and request a layout, and onMeasure does the scaling.
 */
package tv.teldetia.commonui.video.ijk;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.support.annotation.NonNull;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * TextureView render target. Measures itself to the video's shape: fit inside the parent, or
 * fill it and let the parent crop (AR_ASPECT_FILL_PARENT).
 */
public class TextureRenderView extends TextureView implements IRenderView, TextureView.SurfaceTextureListener {
    /**
     * The list is copy-on-write, so each loop below walks a snapshot, and a callback that adds or
     * removes callbacks while it runs does not disturb that loop.
     */
    private final List<IRenderCallback> callbacks = new CopyOnWriteArrayList<>();
    private int videoWidth, videoHeight;
    private int aspectRatio = AR_ASPECT_FIT_PARENT;
    /**
     * Non-null only between onSurfaceTextureAvailable and the end of onSurfaceTextureDestroyed;
     * openSurface and addRenderCallback test it.
     */
    private SurfaceTexture texture;

    public TextureRenderView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    public void addRenderCallback(@NonNull IRenderCallback callback) {
        callbacks.add(callback);
        // A callback registered after the texture already exists would otherwise never hear
        // onSurfaceCreated, so it gets one at once with the view's current size.
        if (texture != null) {
            callback.onSurfaceCreated(new RenderSurface(), getWidth(), getHeight());
        }
    }

    @Override
    public void removeRenderCallback(@NonNull IRenderCallback callback) {
        callbacks.remove(callback);
    }

    void clearRenderCallbacks() {
        callbacks.clear();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec), height = getDefaultSize(0, heightMeasureSpec);
        // With no known video size, or no size from the measure spec, the spec's default size is
        // kept unchanged.
        if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
            float scaleX = (float) width / videoWidth, scaleY = (float) height / videoHeight;
            // Fill takes the larger scale, so one side overflows the parent; fit takes the
            // smaller, so the video fits inside. For example, a 640x480 video in 1920x1080 gives
            // scaleX 3.0 and scaleY 2.25: fit yields 1440x1080 and fill yields 1920x1440.
            float scale = aspectRatio == AR_ASPECT_FILL_PARENT ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
            width = Math.round(videoWidth * scale);
            height = Math.round(videoHeight * scale);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        texture = surface;
        for (IRenderCallback callback : callbacks) {
            callback.onSurfaceCreated(new RenderSurface(), width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        for (IRenderCallback callback : callbacks) {
            // The format argument is always passed as 0.
            callback.onSurfaceChanged(new RenderSurface(), 0, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        for (IRenderCallback callback : callbacks) {
            callback.onSurfaceDestroyed(new RenderSurface());
        }
        // Cleared only after the callbacks, so a callback can still open a Surface on the texture
        // while handling the destroy.
        texture = null;
        // Returning true tells TextureView to release the SurfaceTexture itself once this returns.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private class RenderSurface implements IRenderSurface {
        @NonNull
        @Override
        public IRenderView getRenderView() {
            return TextureRenderView.this;
        }

        @Override
        public Surface openSurface() {
            // Each call wraps the current texture in a new Surface, and the result is null once
            // the texture is gone.
            return texture == null ? null : new Surface(texture);
        }
    }
}
