/*
 * Login screen with three exit modes carried in its intent: main, tag and back. The static
 * launchers choose the mode. onClick routes to the SMS code request, mobile login or a social
 * platform's authorization, and every login path ends in register, whose success runs onLoggedIn
 * to cache the user and leave according to the mode. The code button is disabled for the request
 * and a 60-second countdown, re-enabled on error or when the countdown ends, and onDestroy cancels
 * the timer.
 */
package tv.teldetia.VideoShop.business.user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.social.signin.SocialSignIn;

import framework.http.base.ApiError;
import tv.teldetia.VideoShop.BaseActivity;
import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.activity.MainActivity;
import tv.teldetia.VideoShop.api.callback.AbstractResultCallback;
import tv.teldetia.VideoShop.api.callback.ResultCallback;
import tv.teldetia.VideoShop.api.client.UserManager;
import tv.teldetia.VideoShop.api.entity.response.UserloginResponse;
import tv.teldetia.VideoShop.api.observer.ApiObserver;
import tv.teldetia.VideoShop.api.observer.LoadingObserver;
import tv.teldetia.VideoShop.bean.UserInfoBean;
import tv.teldetia.commonui.toast.CommonToast;

/**
 * Sign-in by mobile number and SMS code, or through WeChat / QQ / Weibo. A signed-in user is
 * cached; then the screen goes where its caller asked: the main screen, a main tab, or back.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String EXTRA_MODE = "mode";
    private static final String EXTRA_TAG = "tag";
    /**
     * After login, MODE_MAIN opens the main screen, MODE_TAG opens it on the tab named by
     * EXTRA_TAG, and MODE_BACK only finishes, so the caller shows again.
     */
    private static final int MODE_MAIN = 0;
    private static final int MODE_TAG = 1;
    private static final int MODE_BACK = 2;

    private EditText mobileEdit;
    private EditText codeEdit;
    private TextView codeButton;
    private CountDownTimer countDown;

    /** From the splash or guide: with a cached user the main screen opens, else login and then the main screen. */
    public static void launchForStart(Activity activity) {
        // A cached user skips the login screen altogether.
        if (UserInfoBean.getMySelfUserInfo() != null) {
            MainActivity.start(activity);
        } else {
            activity.startActivity(intent(activity, MODE_MAIN));
        }
    }

    /** From a main tab that needs a user: after login that tab is shown. */
    public static void launchWithTag(Context context, String tag) {
        context.startActivity(intent(context, MODE_TAG).putExtra(EXTRA_TAG, tag));
    }

    /** finish true: after login this screen closes and the caller shows again; false: the main screen opens. */
    public static void launchWithFinish(Context context, boolean finish) {
        context.startActivity(intent(context, finish ? MODE_BACK : MODE_MAIN));
    }

    /** The cached login is unusable: it is dropped, the task cleared, and login leads to the main screen. */
    public static void launchClearTask(Activity activity) {
        // The cached user is cleared first, so nothing started afterwards can find the old login.
        UserInfoBean.clearInfo();
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so going back from
        // login cannot reach screens that depended on the dropped login.
        activity.startActivity(intent(activity, MODE_MAIN)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    private static Intent intent(Context context, int mode) {
        Intent intent = new Intent(context, LoginActivity.class).putExtra(EXTRA_MODE, mode);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; an
        // Activity context starts the screen in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mobileEdit = (EditText) findViewById(R.id.login_mobile);
        codeEdit = (EditText) findViewById(R.id.login_code);
        codeButton = (TextView) findViewById(R.id.login_get_code);
        codeButton.setOnClickListener(this);
        findViewById(R.id.login_submit).setOnClickListener(this);
        findViewById(R.id.login_close).setOnClickListener(this);
        findViewById(R.id.login_weixin).setOnClickListener(this);
        findViewById(R.id.login_qq).setOnClickListener(this);
        findViewById(R.id.login_weibo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_get_code) {
            requestCode();
        } else if (id == R.id.login_submit) {
            loginByMobile();
        } else if (id == R.id.login_weixin) {
            loginBy(SocialSignIn.Platform.WEIXIN, UserManager.LoginType.weixin);
        } else if (id == R.id.login_qq) {
            loginBy(SocialSignIn.Platform.QQ, UserManager.LoginType.qq);
        } else if (id == R.id.login_weibo) {
            loginBy(SocialSignIn.Platform.WEIBO, UserManager.LoginType.weibo);
        } else if (id == R.id.login_close) {
            // Closed in the main-screen mode, the main screen opens on its home tab, which needs no login.
            if (getIntent().getIntExtra(EXTRA_MODE, MODE_MAIN) == MODE_MAIN) {
                MainActivity.start(this);
            }
            // In tag and back modes the screen just closes and the caller shows again.
            finish();
        }
    }

    private void requestCode() {
        String mobile = mobileEdit.getText().toString().trim();
        // Only emptiness is checked here; the number's format is left to the server.
        if (TextUtils.isEmpty(mobile)) {
            CommonToast.create(context).showMessage("请输入手机号");
            return;
        }
        // Disabled at once so repeated taps cannot send several code requests while one is out.
        codeButton.setEnabled(false);
        UserManager.getInstance(this).loginBySms(mobile, new ApiObserver(new AbstractResultCallback<UserloginResponse>() {
            @Override
            public void onResult(UserloginResponse item) {
                CommonToast.create(context).showMessage("验证码已发送");
                startCountDown();
            }

            @Override
            public boolean accepts(ApiError cause) {
                codeButton.setEnabled(true);
                return false;
            }
        }, context));
    }

    private void startCountDown() {
        // 60000 ms in 1000 ms ticks; the label shows whole seconds left by integer division, e.g.
        // 45500 ms left shows "45s".
        countDown = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                codeButton.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // The label is restored and the button enabled only when the countdown ends, not
                // after a successful send.
                codeButton.setText("获取验证码");
                codeButton.setEnabled(true);
            }
        }.start();
    }

    private void loginByMobile() {
        String mobile = mobileEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            CommonToast.create(context).showMessage("请输入手机号");
        } else if (TextUtils.isEmpty(code)) {
            CommonToast.create(context).showMessage("请输入验证码");
        } else {
            // The mobile number and the SMS code fill register's name and code slots, with the
            // mobile login type.
            register(mobile, code, UserManager.LoginType.mobile);
        }
    }

    private void loginBy(SocialSignIn.Platform platform, final UserManager.LoginType type) {
        SocialSignIn.authorize(this, platform, new SocialSignIn.Listener() {
            @Override
            public void onComplete(SocialSignIn.Platform platform, String uid, String accessToken) {
                // For a social login, the uid and access token take the name and code slots of the
                // same register call.
                register(uid, accessToken, type);
            }

            @Override
            public void onError(SocialSignIn.Platform platform, String message) {
                CommonToast.create(context).showMessage(message);
            }
        });
    }

    private void register(String name, String code, UserManager.LoginType type) {
        // Every login path meets here; only a successful response goes on to onLoggedIn.
        UserManager.getInstance(this).register(name, code, type, new LoadingObserver(new ResultCallback<UserloginResponse>() {
            @Override
            public void onResult(UserloginResponse item) {
                onLoggedIn(item);
            }
        }, context));
    }

    private void onLoggedIn(UserloginResponse response) {
        UserInfoBean user = response.getUser();
        // A response without a user counts as a failed login, and nothing is cached.
        if (user == null) {
            CommonToast.create(context).showMessage("登录失败");
            return;
        }
        // When the user object has no token of its own, the response-level token is copied in
        // before caching.
        if (TextUtils.isEmpty(user.getToken())) {
            user.setToken(response.getToken());
        }
        UserInfoBean.writeToCache(user);
        // getMySelfUserInfo keeps its in-memory copy; reading the cache replaces it.
        UserInfoBean.getCacheUserInfo();
        // The mode defaults to MODE_MAIN when the extra is missing; MODE_BACK opens nothing, and
        // finish returns to the caller.
        int mode = getIntent().getIntExtra(EXTRA_MODE, MODE_MAIN);
        if (mode == MODE_TAG) {
            // The tag is passed on exactly as the launcher gave it.
            MainActivity.startWithTag(this, getIntent().getStringExtra(EXTRA_TAG));
        } else if (mode == MODE_MAIN) {
            MainActivity.start(this);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // countDown is null if no code was ever sent; cancelling stops ticks from updating the
        // button after the screen is destroyed.
        if (countDown != null) {
            countDown.cancel();
        }
    }
}
