package tv.teldetia.VideoShop.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import tv.teldetia.VideoShop.c.DeviceInfo;
import tv.teldetia.VideoShop.c.FileUtil;

public class AssertService extends Service implements Runnable {
    private static final String TAG = "AssertService";
    
    
    private static boolean running = false;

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
        String fileName = "address.sqlite";
        // Copy the bundled address database into the app's storage directory
        FileUtil.copyAssetToFile(getApplicationContext(), fileName, DeviceInfo.getStorageDir(this, null).getPath() + "/address");
        // Cleared before stopSelf so isRunning reports false once the copy has returned.
        running = false;
        stopSelf();
    }

    /**
     * Lets callers check whether the address database copy is still in progress.
     */
    public static boolean isRunning() {
        return running;
    }
}
