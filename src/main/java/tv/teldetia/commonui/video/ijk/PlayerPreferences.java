/*
 * Reads player settings from the app's default SharedPreferences. Each key name is resolved from a
 * string resource on every call, so nothing is cached here. Unset booleans read as false, unset
 * strings as empty, and the last directory as "/". setLastDirectory is the only method that
 * writes.
 */
package tv.teldetia.commonui.video.ijk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.commonui.R;

/**
 * desc:播放器设置
 */

public class PlayerPreferences
{
    private Context appContext;
    private SharedPreferences preferences;

    /**
     * getPlayerType returns whatever integer is stored, so callers compare it with these values.
     */
    public static final int PLAYER_MODE_0 = 0;
    public static final int PLAYER_MODE_1 = 1;
    public static final int PLAYER_MODE_2 = 2;
    public static final int PLAYER_MODE_3 = 3;

    public PlayerPreferences(Context context)
    {
        // Holds the application context, so this object does not keep the caller's activity alive.
        appContext = context.getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);

    }

    /**
     * 是否允许后台播放
     */
    public boolean isBackgroundPlayEnabled()
    {
        String key = appContext.getString(R.string.pref_key_enable_background_play);
        return preferences.getBoolean(key, false);
    }

    /**
     * 播放器内核选择
     */
    public int getPlayerType()
    {
        String key = appContext.getString(R.string.pref_key_player);
        // The player type is stored as a string and parsed here. Examples: "2" gives 2, while ""
        // or "abc" throws NumberFormatException, which is caught, so the result stays
        // PLAYER_MODE_0.
        String value = preferences.getString(key, "");
        int type = PLAYER_MODE_0;
        try
        {
            type = Integer.valueOf(value).intValue();
        }
        catch (NumberFormatException e)
        {

        }
        return type;
    }

    /**
     * 是否使用硬解码
     */
    public boolean isUsingMediaCodec()
    {
        String key = appContext.getString(R.string.pref_key_using_media_codec);
        return preferences.getBoolean(key, false);
    }

    /**
     * 是否使用硬解码自动旋转
     */
    public boolean isMediaCodecAutoRotate() {
        String key = appContext.getString(R.string.pref_key_using_media_codec_auto_rotate);
        return preferences.getBoolean(key, false);
    }

    /**
     * Same pattern as the other flags: false unless the preference was explicitly turned on.
     */
    public boolean isMediaCodecHandleResolutionChange() {
        String key = appContext.getString(R.string.pref_key_media_codec_handle_resolution_change);
        return preferences.getBoolean(key, false);
    }

    /**
     * 是否使用OpenSL ES
     */
    public boolean isUsingOpenSlEs()
    {
        String key = appContext.getString(R.string.pref_key_using_opensl_es);
        return preferences.getBoolean(key, false);
    }

    public String getPixelFormat()
    {
        String key = appContext.getString(R.string.pref_key_pixel_format);
        // An empty string means no pixel format was ever stored.
        return preferences.getString(key, "");
    }

    public boolean isNoViewEnabled()
    {
        String key = appContext.getString(R.string.pref_key_enable_no_view);
        return preferences.getBoolean(key, false);
    }

    /**
     * This flag and the no-view and texture-view flags are read independently; nothing here makes
     * them mutually exclusive.
     */
    public boolean isSurfaceViewEnabled()
    {
        String key = appContext.getString(R.string.pref_key_enable_surface_view);
        return preferences.getBoolean(key, false);
    }

    public boolean isTextureViewEnabled()
    {
        String key = appContext.getString(R.string.pref_key_enable_texture_view);
        return preferences.getBoolean(key, false);
    }

    public boolean isDetachedSurfaceTextureEnabled()
    {
        String key = appContext.getString(R.string.pref_key_enable_detached_surface_texture);
        return preferences.getBoolean(key, false);
    }


    public boolean isUsingMediaDataSource()
    {
        String key = appContext.getString(R.string.pref_key_using_mediadatasource);
        return preferences.getBoolean(key, false);
    }




    public String getLastDirectory()
    {
        String key = appContext.getString(R.string.pref_key_last_directory);
        // Falls back to the filesystem root when no directory has been saved yet.
        return preferences.getString(key, "/");
    }

    public void setLastDirectory(String path)
    {
        String key = appContext.getString(R.string.pref_key_last_directory);
        // apply updates the in-memory values at once and writes to disk in the background, so an
        // immediate getLastDirectory already returns the new path.
        preferences.edit().putString(key, path).apply();
    }
}
