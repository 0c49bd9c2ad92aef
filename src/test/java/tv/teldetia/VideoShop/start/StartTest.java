/*
 * Tests how the app starts up against the local backend server, covering splash routing, SMS
 * login, the Mine tab's redirect to login, and the update prompt from the startup config.
 * Robolectric records the activities an activity asks to start without launching them, so each
 * test builds the next activity itself from the recorded intent. Waits go through
 * TestBackend.await, which idles the main looper. The state shared across steps is the cached
 * UserInfoBean, the application's hotline value and the server's data, and TestBackend.start
 * resets the user and the data before each test.
 */
package tv.teldetia.VideoShop.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;

import backend.BackendServer;
import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.activity.MainActivity;
import tv.teldetia.VideoShop.activity.SplashActivity;
import tv.teldetia.VideoShop.activity.VideoGuideActivity;
import tv.teldetia.VideoShop.application.XpaiApplication;
import tv.teldetia.VideoShop.bean.UserInfoBean;
import tv.teldetia.VideoShop.business.user.activity.LoginActivity;
import tv.teldetia.VideoShop.testing.TestBackend;
import tv.teldetia.VideoShop.widget.MainNavigateTabBar;
import tv.teldetia.VideoShop.widget.dialog.ConfirmDialog;
import tv.teldetia.VideoShop.widget.dialog.ProgressDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Logging in with this number gives user id "2", as the SMS login test asserts.
     */
    private static final String MOBILE = "13800000002";
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
    }

    /** Runs a splash to its end, the looper's clock never ahead of the wall clock the splash reads; returns what it started. */
    private Intent runSplash() {
        // The splash reads the wall clock, so each poll advances the looper by 50 ms and then
        // parks for 50 ms of real time; this keeps the looper's clock from running ahead.
        long start = System.currentTimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestBackend.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            LockSupport.parkNanos(50_000_000L);
            return splash.isFinishing();
        });
        // The splash must take at least 3 s of real time.
        assertTrue(System.currentTimeMillis() - start >= 3000);
        // The splash's destination is returned as the intent it recorded.
        return shadowOf(splash).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** Asks for a code, types the one the server sent, submits, and waits until login closes. */
    private void smsLogin(LoginActivity login) {
        ((EditText) login.findViewById(R.id.login_mobile)).setText(MOBILE);
        login.findViewById(R.id.login_get_code).performClick();
        // The code can only be read from the server after the confirmation toast shows that the
        // request was answered.
        TestBackend.await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) login.findViewById(R.id.login_code)).setText(server.lastSmsCode(MOBILE));
        login.findViewById(R.id.login_submit).performClick();
        // Login counts as done only once the activity is finishing.
        TestBackend.await(login::isFinishing);
    }

    @Test
    public void firstRunShowsGuideThenLoginLaterRunsGoToLoginOrWithACachedUserToMain() {
        // The first splash in this test routes to the guide.
        Intent next = runSplash();
        assertEquals(VideoGuideActivity.class.getName(), target(next));
        VideoGuideActivity guide = Robolectric.buildActivity(VideoGuideActivity.class, next).setup().get();
        guide.findViewById(R.id.guide_enter).performClick();
        // Entering from the guide goes to login.
        assertEquals(LoginActivity.class.getName(), target(shadowOf(guide).getNextStartedActivity()));

        // The second splash, still with no cached user, goes straight to login.
        Intent toLogin = runSplash();
        assertEquals(LoginActivity.class.getName(), target(toLogin));
        // Closing the start's login opens the main screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        // Closing login from the start flow finishes it and starts the main screen.
        login.findViewById(R.id.login_close).performClick();
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), target(shadowOf(login).getNextStartedActivity()));

        TestBackend.login("token-viewer");
        // With a cached user, the splash routes to the main screen.
        assertEquals(MainActivity.class.getName(), target(runSplash()));
    }

    @Test
    public void smsLoginCachesUserAndOpensMainRefusingEmptyNumberAndWrongCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Submitting with no number is refused locally with a toast.
        login.findViewById(R.id.login_submit).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.login_mobile)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.login_code)).setText("12345");
        login.findViewById(R.id.login_submit).performClick();
        // A wrong code is refused by the server, and no user gets cached.
        TestBackend.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(UserInfoBean.getMySelfUserInfo());

        smsLogin(login);
        UserInfoBean user = UserInfoBean.getMySelfUserInfo();
        // A successful login caches user "2" with a token that is not empty.
        assertEquals("2", user.getId());
        assertFalse(user.getToken().isEmpty());
        assertEquals(MainActivity.class.getName(), target(shadowOf(login).getNextStartedActivity()));
    }

    @Test
    public void loggedOutMineTapOpensLoginAndComesBackToMine() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((MainNavigateTabBar) main.findViewById(R.id.mainTabBar)).getChildAt(2).performClick();
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), target(toLogin));
        assertNull(main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_MINE));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        smsLogin(login);
        // Delivers the intent login started to the existing main activity, and idling then runs
        // the tab switch it causes.
        controller.newIntent(shadowOf(login).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        Fragment mine = main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_MINE);
        // After login, Mine is added and shown while Home is hidden.
        assertTrue(mine != null && !mine.isHidden());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_HOME).isHidden());
    }

    /** Opens the main screen and waits for the startup config; returns the update prompt, if any. */
    private ConfirmDialog startMainAndFindUpdatePrompt() {
        // Clears the hotline so the wait below only ends when this launch's config arrives, not on
        // a value left from an earlier call.
        XpaiApplication.getInstance().setHotline(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        TestBackend.await(() -> XpaiApplication.getInstance().getHotline() != null);
        assertEquals("400-820-0000", XpaiApplication.getInstance().getHotline());
        // Only a dialog that is still showing counts, since getShownDialogs also lists dialogs
        // that were shown earlier.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ConfirmDialog && dialog.isShowing()) {
                return (ConfirmDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void newerServerVersionPromptsUpdateEqualOneDoesNot() {
        // With the seeded version, no prompt appears.
        assertNull(startMainAndFindUpdatePrompt());

        // Raising the server's version to 101 makes the next launch show the prompt.
        server.data().getAsJsonObject("android").addProperty("version", "101");
        ConfirmDialog prompt = startMainAndFindUpdatePrompt();
        // 升级 downloads the server's file; it is no APK signed like this app, so nothing is installed
        prompt.findViewById(R.id.dialog_positive).performClick();
        // The download runs to completion and then reports failure, which closes the prompt.
        TestBackend.await(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(prompt.isShowing());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof ProgressDialog).findFirst().get();
        // The progress dialog ends at 100% and is no longer showing.
        assertEquals("100%", progress.progressText.getText().toString());
        assertFalse(progress.isShowing());
    }
}
