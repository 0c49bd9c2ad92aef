/*
 * Splash screen that starts AssertService, loads all provinces from ProvinceDao into ProvinceCache
 * on a background thread, then navigates no earlier than three seconds after the activity object
 * was built. It goes to login when the guide preference "first" is true, otherwise to the video
 * guide, and finishes itself either way.
 */
package tv.teldetia.VideoShop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.github.wzq.wheel.data.ProvinceCache;

import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.business.user.activity.LoginActivity;
import tv.teldetia.VideoShop.region.dao.ProvinceDao;
import tv.teldetia.VideoShop.service.AssertService;
import tv.teldetia.VideoShop.util.TimeUtil;

public class SplashActivity extends AppCompatActivity {
    private Context context;
    /**
     * Taken when the activity object is constructed, before onCreate, so loading time counts
     * toward the three seconds.
     */
    private long startTime = TimeUtil.currentTimeMillis();
    /**
     * Created with the activity on the main thread, so navigateTask runs there although the loader
     * thread posts it.
     */
    private Handler handler = new Handler();
    Runnable navigateTask = new Runnable() {
        @Override
        public void run() {
            // A splash destroyed meanwhile (recreated, say) leaves navigation to its new instance.
            if (isDestroyed()) {
                return;
            }
            if (getSharedPreferences("guide", MODE_PRIVATE).getBoolean("first", false)) {
                LoginActivity.launchForStart(SplashActivity.this);
                finish();
            } else {
                Intent intent = new Intent(SplashActivity.this, VideoGuideActivity.class);
                startActivity(intent);
                finish();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        context = this;
        startService(new Intent(this, AssertService.class));
        new Thread(new Runnable() {
            @Override
            public void run() {

                ProvinceDao provinceDao = new ProvinceDao(context);
                ProvinceCache.getInstance().setProvinces(provinceDao.getAllProvinces());
                // The delay is what remains of 3000 ms: loading that took 1200 ms leaves 1800 ms;
                // past 3000 ms it runs at once.
                handler.postDelayed(navigateTask, TimeUtil.currentTimeMillis() - startTime > 3000 ? 0 : 3000 - (TimeUtil.currentTimeMillis() - startTime));

            }
        }).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every key, back included, so the splash can't be left before navigation.
        return true;
    }
}
