package tv.teldetia.VideoShop.video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static tv.teldetia.VideoShop.video.VideoScreens.*;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.business.video.activity.VideoPlayActivity;
import tv.teldetia.VideoShop.business.video.dialog.*;
import tv.teldetia.VideoShop.testing.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ScratchSmokeTest {
    @Test
    public void smoke() {
        VideoScreens.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("option", 0).edit().putBoolean("first", true).commit();
        TestBackend.login("token-viewer");
        VideoPlayActivity a = open(0, "1", "4");
        View tip = a.findViewById(R.id.video_tip_view);
        assertEquals(View.VISIBLE, tip.getVisibility());
        View page = page(a, 0);
        TestBackend.await(() -> "春季连衣裙试穿".equals(text(page, R.id.video_desc)));
        View player = page.findViewById(R.id.item_video_pager_player);
        assertEquals(View.GONE, player.getVisibility());
        tip.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, player.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        System.out.println("SMOKE cover " + page.findViewById(R.id.item_video_pager_cover).getVisibility() + " progress " + ((android.widget.ProgressBar) page.findViewById(R.id.progress_bar)).getProgress());
        player.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        System.out.println("SMOKE headbar ty " + page.findViewById(R.id.video_head_bar).getTranslationY());
        System.out.println("SMOKE focus btn " + page.findViewById(R.id.star_info_bar_focus_btn).getVisibility());
        page.findViewById(R.id.star_info_bar_head).performClick();
        UserInfoDialog u = sheet(UserInfoDialog.class);
        View uv = u.findViewById(android.R.id.content);
        System.out.println("SMOKE user " + text(uv, R.id.user_info_name) + " " + text(uv, R.id.user_info_video_count) + " " + text(uv, R.id.user_info_following_count) + " " + text(uv, R.id.user_info_followed_count) + " " + text(uv, R.id.user_info_focus_txt));
        uv.findViewById(R.id.user_info_focus_btn).performClick();
        TestBackend.await(() -> text(uv, R.id.user_info_focus_txt).equals("关注"));
        uv.findViewById(R.id.user_info_focus_btn).performClick();
        TestBackend.await(() -> text(uv, R.id.user_info_focus_txt).equals("已关注"));
        uv.findViewById(R.id.user_info_report).performClick();
        System.out.println("SMOKE toast " + ShadowToast.getTextOfLatestToast());
        uv.findViewById(R.id.user_info_detail_btn).performClick();
        System.out.println("SMOKE started " + shadowOf(a).getNextStartedActivity());
        u.dismiss();
        page.findViewById(R.id.video_detail).performClick();
        View d = sheet(ProductDetailDialog.class).findViewById(android.R.id.content);
        System.out.println("SMOKE detail " + text(d, R.id.product_detail_title) + " / " + text(d, R.id.product_detail_content));
        sheet(ProductDetailDialog.class).dismiss();
        page.findViewById(R.id.star_info_bar_focus_btn).performClick();
        page.findViewById(R.id.item_video_pager_buy).performClick();
        View buy = sheet(BuyVideoDialog.class).findViewById(android.R.id.content);
        System.out.println("SMOKE buy " + text(buy, R.id.video_product_price) + " stock " + text(buy, R.id.video_product_stock));
        buy.findViewById(R.id.video_product_buy).performClick();
        TestBackend.await(() -> sheet(ConfirmPayDialog.class) != null);
        View c = sheet(ConfirmPayDialog.class).findViewById(android.R.id.content);
        TestBackend.await(() -> c.findViewById(R.id.confirm_pay_address_layout).getVisibility() == View.VISIBLE);
        System.out.println("SMOKE confirm " + text(c, R.id.confirm_pay_name) + " " + text(c, R.id.confirm_pay_price) + " " + text(c, R.id.confirm_pay_fare) + " " + text(c, R.id.confirm_pay_benefit) + " " + text(c, R.id.confirm_pay_total_price) + " " + text(c, R.id.confirm_pay_channel_name) + " " + text(c, R.id.confirm_pay_address));
        c.findViewById(R.id.confirm_pay_select_pay).performClick();
        View pc = sheet(PayChannelDialog.class).findViewById(android.R.id.content);
        System.out.println("SMOKE channel wx " + ((CheckBox) pc.findViewById(R.id.pay_channel_wx)).isChecked() + " ali " + ((CheckBox) pc.findViewById(R.id.pay_channel_alipay)).isChecked());
        pc.findViewById(R.id.pay_channel_wx_rl).performClick();
        System.out.println("SMOKE channel now " + text(c, R.id.confirm_pay_channel_name));
        sheet(PayChannelDialog.class).dismiss();
        c.findViewById(R.id.confirm_pay_select_address).performClick();
        AddressSelectDialog sel = sheet(AddressSelectDialog.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TestBackend.await(() -> true);
        System.out.println("SMOKE select " + sel.isShowing() + " " + ((android.view.ViewGroup) sel.findViewById(R.id.address_list_layout)).getChildCount());
        sel.dismiss();
        a.finish();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
