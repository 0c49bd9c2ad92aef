// Stand-in for ijkplayer (tv.danmaku.ijk.media.player.IjkMediaPlayer): playback goes through
// android.media.MediaPlayer (see IjkVideoView), so there are no native libraries to load or profile.
package tv.danmaku.ijk.media.player;

public final class IjkMediaPlayer {
    public interface IjkLibLoader {
        void loadLibrary(String libName);
    }

    private IjkMediaPlayer() {
    }

    public static void loadLibrariesOnce(IjkLibLoader loader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }
}
