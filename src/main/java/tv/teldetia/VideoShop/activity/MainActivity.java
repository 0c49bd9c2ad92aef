/*
 * Main screen that hosts three tab fragments and checks for an app update. Tab titles double as
 * fragment tags: switchTo sends a non-home tab to login when no user is stored, otherwise hides
 * the current fragment through selectTag and shows or creates the target in one transaction. On
 * create, the server config supplies the hotline and a version number; a higher version offers an
 * upgrade whose APK is streamed to the cache, tracked by a progress listener, checked for a
 * matching signer and then handed to the installer. Back must be pressed twice within two seconds
 * to finish every activity and exit.
 */
package tv.teldetia.VideoShop.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.download.progress.helper.ProgressHelper;
import com.download.progress.helper.ProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import framework.http.ApiClient;

import tv.teldetia.VideoShop.BaseActivity;
import tv.teldetia.VideoShop.BaseFragment;
import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.api.callback.ResultCallback;
import tv.teldetia.VideoShop.api.client.ProfileApi;
import tv.teldetia.VideoShop.api.entity.request.ConfigApi;
import tv.teldetia.VideoShop.api.entity.response.ConfigResponse;
import tv.teldetia.VideoShop.api.observer.ApiObserver;
import tv.teldetia.VideoShop.application.ActivityStack;
import tv.teldetia.VideoShop.application.XpaiApplication;
import tv.teldetia.VideoShop.bean.UserInfoBean;
import tv.teldetia.VideoShop.business.user.activity.LoginActivity;
import tv.teldetia.VideoShop.fragments.cart.CartFragment;
import tv.teldetia.VideoShop.fragments.home.HomeFragment;
import tv.teldetia.VideoShop.fragments.person.PersonFragment;
import tv.teldetia.VideoShop.widget.MainNavigateTabBar;
import tv.teldetia.VideoShop.widget.dialog.ConfirmDialog;
import tv.teldetia.VideoShop.widget.dialog.ProgressDialog;
import tv.teldetia.commonui.toast.CommonToast;

public class MainActivity extends BaseActivity implements MainNavigateTabBar.OnTabSelectedListener {
    public static final String TAB_HOME = "首页";
    public static final String TAB_CART = "购物车";
    public static final String TAB_MINE = "我的";

    private MainNavigateTabBar tabBar;
    /**
     * Starts at zero, so the first back press is always more than two seconds after it and only
     * shows the toast.
     */
    private long lastBackPress = 0;
    /**
     * Tag of the visible tab; empty until the first switch and not saved across recreation.
     */
    private String currentTag;
    private static final String CURRENT_TAG_KEY = "com.video.shop.currentTag";
    private ConfigApi api;
    private ProgressDialog updateDialog;
    private ConfirmDialog confirmDialog;
    /**
     * Set only when the response has no body; it stops the delayed install from running.
     */
    private boolean downloadFailed = false;

    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    public static void startWithTag(Context context, String tag) {
        Intent intent = new Intent(context, MainActivity.class);
        // onNewIntent reads this extra when an existing instance receives the intent.
        intent.putExtra("tag", tag);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String tag = intent.getStringExtra("tag");
        // A missing or empty tag falls back to the home tab.
        if (TextUtils.isEmpty(tag)) {
            tag = TAB_HOME;
        }
        switchTo(tag);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabBar = (MainNavigateTabBar) findViewById(R.id.mainTabBar);
        initTabs();
        // After recreation the fragment manager may restore tab fragments still visible while
        // currentTag is empty, so selectTag would hide none; hiding all three first leaves only
        // the one switchTo shows.
        hideOtherFragments();
        switchTo(TAB_HOME);
        // A separate Retrofit whose client comes from ProgressHelper, so the APK download made
        // through this api reports progress to the listener set in downloadApk.
        api = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(ApiClient.getBaseUrl())
                .client(ProgressHelper.addProgress(null).build())
                .build()
                .create(ConfigApi.class);
        ProfileApi.getInstance(this).getConfig(new ApiObserver(new ResultCallback<ConfigResponse>() {
            @Override
            public void onResult(ConfigResponse result) {
                // Any exception, including a non-numeric version in checkUpdate, is printed and
                // swallowed, so a bad config only skips the hotline or update step.
                try {
                    XpaiApplication.getInstance().setHotline(result.getHotline());
                    checkUpdate(result);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, context));
    }

    /**
     * Returns true when the dialog is shown. Example: server version "101" against installed
     * versionCode 100 gives 101 > 100 and offers the upgrade; "100" returns false. If
     * getVersionCode failed it returns 0, so any positive server version prompts.
     */
    private boolean checkUpdate(final ConfigResponse result) throws Exception {
        int code = getVersionCode();
        if (Integer.parseInt(result.getAndroid().getVersion()) > code) {
            // Built here but shown only when the user accepts, in downloadApk; it can't be
            // dismissed by the user, only by code.
            updateDialog = new ProgressDialog(this);
            updateDialog.setCancelable(false);
            updateDialog.setCanceledOnTouchOutside(false);
            confirmDialog = new ConfirmDialog.Builder(MainActivity.this)
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("升级", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            downloadApk(result.getAndroid().getDownload_url());
                        }
                    }).setTitle("提示")
                    .setMessage("有新版本可以升级")
                    .create(false, R.layout.cash_dialog);
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.show();
            return true;
        } else {
            return false;
        }
    }

    private void downloadApk(String url) {
        updateDialog.show();

        // Registered before the request is enqueued so progress for the whole body is reported.
        ProgressHelper.setProgressListener(new ProgressListener() {
            @Override
            protected void onProgress(long bytesRead, long contentLength, boolean done) {
                Log.e("是否在主线程中运行", String.valueOf(Looper.getMainLooper() == Looper.myLooper()));
                // Multiplying before dividing keeps integer precision: 512000 of 2048000 bytes
                // gives 51200000 / 2048000 = 25%, whereas dividing first would give 0.
                Log.e("onProgress", String.format("%d%% done\n", (100 * bytesRead) / contentLength));
                Log.e("done", "--->" + String.valueOf(done));
                updateDialog.progressBar.setProgress((int) ((100 * bytesRead) / contentLength));
                updateDialog.progressText.setText(100 * bytesRead / contentLength + "%");
                // Install is started from here, not from onResponse; the short delay lets the
                // write loop finish, and a body-less response has set downloadFailed to skip it.
                if (bytesRead == contentLength && done) {
                    updateDialog.dismiss();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!downloadFailed)
                                installApk();
                        }
                    }, 10);
                }
            }
        });
        api.fetchUrl(url).enqueue(new Callback<ResponseBody>() {


            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // The body is copied to update.apk in the external cache in 4 KB chunks; an
                // IOException is only printed, and both streams are closed in finally.
                if (response != null && response.body() != null && response.body().byteStream() != null) {
                    InputStream is = response.body().byteStream();
                    int len;
                    FileOutputStream fos = null;
                    try {
                        File apkFile = new File(getExternalCacheDir() + File.separator + "update.apk");
                        fos = new FileOutputStream(apkFile);
                        byte[] buf = new byte[1024 * 4];
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                        fos.flush();

                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (is != null)
                                is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (fos != null)
                                fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // No body: the user is told the download failed, and the flag blocks the
                    // pending install.
                    CommonToast.create(context).showMessage("下载失败");
                    updateDialog.dismiss();
                    downloadFailed = true;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                updateDialog.dismiss();
            }
        });
    }

    private void installApk() {
        File apkFile = new File(getExternalCacheDir() + File.separator + "update.apk");
        // An APK that can't be parsed or has a different signer or package is deleted rather than
        // installed.
        if (!hasSameSigner(apkFile)) {
            apkFile.delete();
            CommonToast.create(context).showMessage("下载失败");
            return;
        }
        // NEW_TASK plus the read-URI grant let the installer open the cached file through the
        // provider.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A file:// URI may not leave the app (API 24+); the FileProvider shares the cache file.
        intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apkFile),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, 99);
    }

    /**
     * Returns true only when the archive parses, carries signatures, has this app's package name
     * and its signature set equals the installed one; sets make the comparison ignore order, and
     * any exception gives false.
     */
    private boolean hasSameSigner(File apkFile) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            return new HashSet<>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the installed versionCode, or 0 if the lookup throws.
     */
    public int getVersionCode() {
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    private void initTabs() {
        MainNavigateTabBar.TabItem home = new MainNavigateTabBar.TabItem();
        MainNavigateTabBar.TabItem cart = new MainNavigateTabBar.TabItem();
        MainNavigateTabBar.TabItem mine = new MainNavigateTabBar.TabItem();
        home.title = TAB_HOME;
        cart.title = TAB_CART;
        mine.title = TAB_MINE;
        home.iconRes = R.drawable.icon_home_normal;
        cart.iconRes = R.drawable.icon_shopping_cart_normal;
        mine.iconRes = R.drawable.icon_me_normal;
        home.selectedIconRes = R.drawable.icon_home_click;
        cart.selectedIconRes = R.drawable.icon_shopping_cart_click;
        mine.selectedIconRes = R.drawable.icon_me_click;
        // The tab titles are also the keys switchTo and the fragment manager use to find each tab.
        tabBar.addTab(TAB_HOME, home);
        tabBar.addTab(TAB_CART, cart);
        tabBar.addTab(TAB_MINE, mine);
        tabBar.setOnTabSelectedListener(this);
    }

    private void switchTo(String tag) {
        // Home is open to everyone; other tabs need a stored user, otherwise login is launched
        // with the tag instead of switching.
        if (!TAB_HOME.equals(tag) && UserInfoBean.getMySelfUserInfo() == null) {
            LoginActivity.launchWithTag(context, tag);
        } else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // True means the tag is already visible, so the transaction is dropped without commit.
            boolean alreadyCurrent = selectTag(transaction, tag);
            if (!alreadyCurrent) {
                tabBar.setCurrSelectedByTag(tag);
                // A fragment found by tag is reused and shown; otherwise one is created and added
                // under that tag, so each tab keeps a single instance.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment == null) {
                    fragment = createFragment(tag);
                    transaction.add(R.id.main_container, fragment, tag);
                } else {
                    transaction.show(fragment);
                }
                transaction.commit();
            }
        }

    }

    private void hideOtherFragments() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment homeFragment = getSupportFragmentManager().findFragmentByTag(TAB_HOME);
        if (homeFragment != null && !homeFragment.isHidden()) {
            transaction.hide(homeFragment);
        }
        Fragment cartFragment = getSupportFragmentManager().findFragmentByTag(TAB_CART);
        if (cartFragment != null && !cartFragment.isHidden()) {
            transaction.hide(cartFragment);
        }
        Fragment mineFragment = getSupportFragmentManager().findFragmentByTag(TAB_MINE);
        if (mineFragment != null && !mineFragment.isHidden()) {
            transaction.hide(mineFragment);
        }
        transaction.commit();
    }

    /**
     * Returns true for the current tag; otherwise hides the current fragment if visible, records
     * the new tag and returns false. On the first call (currentTag empty) nothing is hidden.
     */
    private boolean selectTag(FragmentTransaction transaction, String tag) {
        if (tag.equals(currentTag)) {
            return true;
        }
        if (TextUtils.isEmpty(currentTag)) {
            currentTag = tag;
            return false;
        }

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentTag);
        if (fragment != null && !fragment.isHidden()) {
            transaction.hide(fragment);
        }
        currentTag = tag;
        return false;
    }

    /**
     * Maps each of the three tab tags to its fragment; any other tag returns null.
     */
    public Fragment createFragment(String tag) {
        BaseFragment ret = null;
        if (TextUtils.equals(tag, TAB_HOME)) {
            ret = new HomeFragment();
        } else if (TextUtils.equals(tag, TAB_CART)) {
            ret = new CartFragment();
        } else if (TextUtils.equals(tag, TAB_MINE)) {
            ret = new PersonFragment();
        }
        return ret;
    }

    @Override
    public void onTabSelected(String tag) {
        switchTo(tag);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = System.currentTimeMillis();
            //如果 两次按键时间间隔大于2秒，则不退出
            if (currentTime - lastBackPress > 2000) {
                lastBackPress = currentTime;
                Toast.makeText(this, "再点击一次退出程序", Toast.LENGTH_SHORT).show();
                return true;
            } else {
                //弹出所有的Activity
                ActivityStack.finishAll();
                System.exit(0);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
