package tv.teldetia.VideoShop.fragments.home;

import tv.teldetia.VideoShop.bean.VideoBean;

/**
 * @Decription 首页视频模型
 */

public class HomeVideoBean extends VideoBean {
}
