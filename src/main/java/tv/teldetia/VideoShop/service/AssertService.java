package tv.teldetia.VideoShop.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;

import tv.teldetia.VideoShop.util.DeviceInfo;
import tv.teldetia.VideoShop.util.FileUtil;

public class AssertService extends Service implements Runnable {
    private static final String TAG = "AssertService";
    
    
    private static boolean running = false;
    private static boolean copied = false;

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        new Thread(this).start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void run() {
        // Runs on the worker thread started in onCreate, so the asset copy stays off the main
        // thread.
        copyRegionData(getApplicationContext());
        // Cleared before stopSelf so isRunning reports false once the copy has returned.
        running = false;
        stopSelf();
    }

    /**
     * Copies once per process; a caller that comes while the service copies waits until it is done.
     */
    public static synchronized void copyRegionData(Context context) {
        String dest = DeviceInfo.getStorageDir(context, null).getPath() + "/address";
        if (copied && new File(dest).exists()) {
            return;
        }
        String fileName = "address.sqlite";
        // Copy the bundled address database into the app's storage directory
        FileUtil.copyAssetToFile(context, fileName, dest);
        copied = true;
    }

    /**
     * Lets callers check whether the address database copy is still in progress.
     */
    public static boolean isRunning() {
        return running;
    }
}
