package tv.teldetia.VideoShop.testing;

import com.facebook.soloader.SoLoader;

import tv.teldetia.VideoShop.application.XpaiApplication;

/** The app's Application under Robolectric: SoLoader has no native library dir there. */
public class TestApplication extends XpaiApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
