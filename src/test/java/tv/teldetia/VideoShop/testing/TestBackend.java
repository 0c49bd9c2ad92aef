package tv.teldetia.VideoShop.testing;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

import backend.BackendServer;
import framework.http.ApiClient;
import tv.teldetia.VideoShop.bean.UserInfoBean;

/** One local backend stand-in per JVM, the app pointed at it (see helpers' CONTRACT). */
public final class TestBackend {
    private static BackendServer server;

    private TestBackend() {
    }

    /** Starts (once) and resets the server, points the app at it and forgets the cached user. */
    public static synchronized BackendServer start() {
        if (server == null) {
            server = BackendServer.start(0);
        }
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.baseUrl());
        server.reset();
        UserInfoBean.clearInfo();
        return server;
    }

    /** Caches the seeded user holding this token as the current user. */
    public static UserInfoBean login(String token) {
        JsonElement uid = server.data().getAsJsonObject("tokens").get(token);
        assertNotNull("no seeded user with token " + token, uid);
        for (JsonElement user : server.data().getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("id").getAsString().equals(uid.getAsString())) {
                UserInfoBean bean = new Gson().fromJson(user, UserInfoBean.class);
                bean.setToken(token);
                UserInfoBean.writeToCache(bean);
                return UserInfoBean.getCacheUserInfo();
            }
        }
        throw new AssertionError("no seeded user " + uid);
    }

    /** Runs the main looper until the condition holds; fails after 30 s. */
    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("condition not met within 30 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                fail("interrupted");
            }
        }
    }
}
