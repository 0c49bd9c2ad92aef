/*
 * Plays one path with the platform MediaPlayer onto a TextureRenderView surface. openVideo builds
 * a fresh player for the stored path and prepares it asynchronously. The surface callback attaches
 * whichever surface exists to whichever player exists, so either may arrive first. prepared guards
 * every call into the player, and startWhenPrepared remembers a start requested before preparation
 * finished, which onPrepared then carries out.
 */
package tv.teldetia.commonui.video.ijk;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.widget.FrameLayout;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Video view that plays one path through the platform MediaPlayer on a TextureRenderView and
 * reports prepared, completion and error through IMediaPlayer listeners on the main thread.
 */
public class IjkVideoView extends FrameLayout {
    private final TextureRenderView renderView;
    /**
     * This single instance is passed to every listener as the player argument, in place of the
     * platform MediaPlayer.
     */
    private final IMediaPlayer handle = new IMediaPlayer() {
    };
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private String path;
    private boolean prepared, startWhenPrepared;
    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnCompletionListener completionListener;
    private IMediaPlayer.OnErrorListener errorListener;

    private final IRenderView.IRenderCallback surfaceCallback = new IRenderView.IRenderCallback() {
        @Override
        public void onSurfaceCreated(@NonNull IRenderView.IRenderSurface holder, int width, int height) {
            // The surface is opened once and kept until destroyed, so a repeated created callback
            // reuses it.
            if (surface == null) {
                surface = holder.openSurface();
            }
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(surface);
            }
        }

        @Override
        public void onSurfaceChanged(@NonNull IRenderView.IRenderSurface holder, int format, int width, int height) {
        }

        @Override
        public void onSurfaceDestroyed(@NonNull IRenderView.IRenderSurface holder) {
            // The player is detached before the surface is released, so it never draws into a
            // released surface.
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(null);
            }
            if (surface != null) {
                surface.release();
                surface = null;
            }
        }
    };

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderView = new TextureRenderView(context);
        addView(renderView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        renderView.addRenderCallback(surfaceCallback);
    }

    public IRenderView getRenderView() {
        return renderView;
    }

    public void setCurrentAspectRatio(int aspectRatio) {
        renderView.setAspectRatio(aspectRatio);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        errorListener = l;
    }

    public void setVideoPath(String path) {
        this.path = path;
        openVideo();
    }

    private void openVideo() {
        // Any earlier player is released, but startWhenPrepared is kept, so a start requested
        // earlier carries over to the new path.
        release(false);
        if (path == null) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                renderView.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
                if (preparedListener != null) {
                    preparedListener.onPrepared(handle);
                }
                // The prepared listener runs first and may already have started playback; the
                // isPlaying check avoids starting twice.
                if (startWhenPrepared && !mp.isPlaying()) {
                    mp.start();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Reaching the end clears the pending start so it does not linger.
                startWhenPrepared = false;
                if (completionListener != null) {
                    completionListener.onCompletion(handle);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return reportError(what, extra);
            }
        });
        try {
            mediaPlayer.setDataSource(path);
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // A failure while setting the source or preparing is reported as an unknown error with
            // extra 0; prepared stays false.
            reportError(IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private boolean reportError(int what, int extra) {
        startWhenPrepared = false;
        // Returns true only when a listener handled the error; a false return from MediaPlayer's
        // onError makes the platform also call onCompletion.
        return errorListener != null && errorListener.onError(handle, what, extra);
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : -1;
    }

    public void start() {
        if (prepared) {
            mediaPlayer.start();
        }
        // With no player, the request is dropped; otherwise it is remembered for onPrepared.
        startWhenPrepared = mediaPlayer != null;
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
        startWhenPrepared = false;
    }

    /**
     * Continues a paused video, or reopens the last path when its player was released. Does
     * nothing before a path is set or after teardown.
     */
    public void resume() {
        if (prepared) {
            start();
        } else if (mediaPlayer == null && path != null) {
            openVideo();
        }
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            if (prepared) {
                // stop is only valid on a prepared player, so an unprepared one is released
                // directly.
                mediaPlayer.stop();
            }
            release(true);
        }
    }

    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        // False keeps a pending start, so the next player starts once prepared; true forgets it.
        if (clearTargetState) {
            startWhenPrepared = false;
        }
    }

    /**
     * Releases the player, forgets the path and drops the render callbacks added from outside, so
     * the view can be set up again from scratch.
     */
    public void teardown() {
        release(true);
        path = null;
        // surfaceCallback is registered again after the clear, so the surface stays wired to later
        // players.
        renderView.clearRenderCallbacks();
        renderView.addRenderCallback(surfaceCallback);
    }
}
