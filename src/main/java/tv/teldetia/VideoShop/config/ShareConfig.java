package tv.teldetia.VideoShop.config;

/**
 * Holds the share base URL, app credentials for WeChat, Weibo and QQ, and PROGRESS_MAX = 100f as
 * the full-progress value.
 */
public class ShareConfig {
    /** 分享URL */
    public static final String SHOP_URL = "http://m.shop.example/shop/#!";
    /**
     * 微信AppId
     */
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * 微博AppKey
     */
    public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    /**
     * QQAppId
     */
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    /** 进度最大值 */
    public static final float PROGRESS_MAX = 100f;
}
