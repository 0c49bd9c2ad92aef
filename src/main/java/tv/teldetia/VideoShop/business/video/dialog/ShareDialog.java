/*
 * Share sheet with four targets, WeChat chat, WeChat moments, Weibo and QQ, plus a close button.
 * Each target tap builds a Umeng ShareAction from the ShareBean's body, link, title and image, and
 * starts it. The share callback decides whether the sheet closes.
 */
package tv.teldetia.VideoShop.business.video.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.bean.ShareBean;
import tv.teldetia.commonui.toast.CommonToast;

public class ShareDialog extends BaseDialog implements View.OnClickListener
{
    private Context context;

    /**
     * Source of every share field. shareTo reads it on each tap, so it must be non-null.
     */
    private ShareBean shareBean;

    public ShareDialog(Context context, ShareBean share)
    {
        super(context);
        this.context = context;
        this.shareBean = share;

        setupWindow();
    }

    private void bindViews(View view)
    {
        // Each id maps to one platform in onClick. id_friend goes to WEIXIN_CIRCLE, and id_wx goes
        // to WEIXIN.
        view.findViewById(R.id.id_wx).setOnClickListener(this);
        view.findViewById(R.id.id_qq).setOnClickListener(this);
        view.findViewById(R.id.id_weibo).setOnClickListener(this);
        view.findViewById(R.id.id_friend).setOnClickListener(this);
        view.findViewById(R.id.id_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.id_wx:
                shareTo(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.id_friend:
                shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.id_weibo:
                shareTo(SHARE_MEDIA.SINA);
                break;
            case R.id.id_qq:
                shareTo(SHARE_MEDIA.QQ);
                break;
            case R.id.id_close:
                dismiss();
                break;
        }
    }

    /**
     * context must be an Activity, or the cast throws. The sheet closes only on a successful
     * share. On an error or a cancel it stays open and shows a toast.
     */
    public void shareTo(SHARE_MEDIA share_media)
    {
        // The callback and all content fields are attached first, and share runs last with
        // everything set.
        new ShareAction((Activity) context).setPlatform(share_media).setCallback(new UMShareListener()
        {
            @Override
            public void onResult(SHARE_MEDIA share_media)
            {
                dismiss();
            }
            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable)
            {
                CommonToast.create(context).showMessage("分享失败！");
                // The stack trace is printed to standard error only. The toast above is the only
                // thing the user sees.
                throwable.printStackTrace();
            }
            @Override
            public void onCancel(SHARE_MEDIA share_media)
            {
                CommonToast.create(context).showMessage("您取消了分享！");
            }
        })
                .withText(shareBean.getBody())
                .withTargetUrl(shareBean.getLink())
                .withTitle(shareBean.getTitle())
                .withMedia(new com.umeng.socialize.media.UMImage(context, shareBean.getImage()))
                .share();
    }

    @NonNull
    @Override
    public View createContentView()
    {
        return LayoutInflater.from(context).inflate(R.layout.window_share, null);
    }

    @Override
    public void onContentViewCreated(View view)
    {
        bindViews(view);
    }
}
