/*
 * Contract between a video render view and its player. The view receives the video size and an
 * aspect mode, and notifies registered callbacks when its surface is created, resized or
 * destroyed, so the player can attach to the surface or detach from it.
 */
package tv.teldetia.commonui.video.ijk;

import android.support.annotation.NonNull;
import android.view.Surface;
import android.view.View;

/**
 * A view that gives the player a surface to draw into and reports its lifecycle to callbacks.
 */
public interface IRenderView {
    int AR_ASPECT_FIT_PARENT = 0;
    int AR_ASPECT_FILL_PARENT = 1;

    View getView();

    void setVideoSize(int videoWidth, int videoHeight);

    void setAspectRatio(int aspectRatio);

    void addRenderCallback(@NonNull IRenderCallback callback);

    void removeRenderCallback(@NonNull IRenderCallback callback);

    interface IRenderSurface {
        @NonNull
        IRenderView getRenderView();

        Surface openSurface();
    }

    interface IRenderCallback {
        void onSurfaceCreated(@NonNull IRenderSurface holder, int width, int height);

        void onSurfaceChanged(@NonNull IRenderSurface holder, int format, int width, int height);

        void onSurfaceDestroyed(@NonNull IRenderSurface holder);
    }
}
