package tv.teldetia.VideoShop.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import framework.http.ApiClient;

/**
 * The start command (README "Start"): {@code mvn -q test -Dtest=StartApp}. Starts the
 * backend stand-in on a free port, points the app at it, launches the manifest's launcher activity,
 * runs the main looper for {@code -Dstart.seconds} (default 6) of app time, starting each activity
 * the app asks for, then reports the activity on top and writes a PNG of its window to
 * {@code -Dstart.out} (default target/start/screen.png). Not matched by the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(0);
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.baseUrl());
        System.out.println("[start] backend " + server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<Activity> shown = new ArrayList<>();
        long appMillis = Long.getLong("start.seconds", 6) * 1000;
        for (long t = 0; t < appMillis || next != null; t += 100) {
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println("[start] launch " + type.getName());
                shown.add(Robolectric.buildActivity(type, next).setup().get());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20); // lets network and loader threads answer
            next = shadowOf(app).getNextStartedActivity();
        }
        Activity top = null;
        for (Activity activity : shown) {
            if (!activity.isFinishing()) {
                top = activity;
            }
        }
        if (top == null) {
            throw new AssertionError("no activity left on screen");
        }
        View decor = top.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("start.out", "target/start/screen.png")).getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("[start] showing " + top.getClass().getName() + " (" + decor.getWidth() + "x"
                + decor.getHeight() + "), screen written to " + out);
        server.stop();
    }
}
