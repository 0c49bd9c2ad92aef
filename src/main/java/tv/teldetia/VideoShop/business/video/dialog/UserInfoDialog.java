/*
 * Shows a user's profile in a dialog: head image, name, description, video, following and follower
 * counts, plus controls to follow, open the profile page, report or close. The follow state lives
 * in the UserInfoBean as a string compared to "true" ignoring case. That state picks the icon, the
 * label and the action code given to FollowClickListener. When a follow request changes the state,
 * the callback updates the view and the bean, then notifies an optional FocusChangeListener set by
 * the caller.
 */
package tv.teldetia.VideoShop.business.video.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import tv.teldetia.VideoShop.BaseActivity;
import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.bean.UserInfoBean;
import tv.teldetia.VideoShop.business.recommend.FollowClickListener;
import tv.teldetia.VideoShop.business.user.activity.StarInfoActivity;
import tv.teldetia.commonui.toast.CommonToast;

public class UserInfoDialog extends BaseDialog implements View.OnClickListener {

    private SimpleDraweeView headImage;
    private TextView nameText;
    private TextView descText;
    private TextView videoCountText;
    private TextView followingCountText;
    private TextView followedCountText;
    private ImageView closeButton;
    private LinearLayout focusButton;
    private ImageView focusIcon;
    private TextView focusText;
    private LinearLayout detailButton;
    private ImageView reportButton;
    /**
     * Own copy of the constructor's context. It must be a BaseActivity, since bindViews casts it
     * for FollowClickListener.
     */
    private Context context;
    private UserInfoBean userInfo;
    private FocusChangeListener listener;

    /**
     * userInfo is assigned before setupWindow() so that bindViews can read it if it is reached
     * from there.
     */
    public UserInfoDialog(Context context, UserInfoBean userInfo) {
        super(context);
        this.context = context;
        this.userInfo = userInfo;
        setupWindow();
    }

    private View inflateLayout() {
        return LayoutInflater.from(context).inflate(R.layout.window_user_info, null);
    }

    private void bindViews(View view) {
        headImage = (SimpleDraweeView) view.findViewById(R.id.user_info_head);
        nameText = (TextView) view.findViewById(R.id.user_info_name);
        descText = (TextView) view.findViewById(R.id.user_info_desc);
        videoCountText = (TextView) view.findViewById(R.id.user_info_video_count);
        followingCountText = (TextView) view.findViewById(R.id.user_info_following_count);
        followedCountText = (TextView) view.findViewById(R.id.user_info_followed_count);
        focusIcon = (ImageView) view.findViewById(R.id.user_info_focus_icon);
        closeButton = (ImageView) view.findViewById(R.id.user_info_close);
        focusButton = (LinearLayout) view.findViewById(R.id.user_info_focus_btn);
        detailButton = (LinearLayout) view.findViewById(R.id.user_info_detail_btn);
        focusText = (TextView) view.findViewById(R.id.user_info_focus_txt);
        reportButton = (ImageView) view.findViewById(R.id.user_info_report);
        headImage.setImageURI(userInfo.getHeadImage());
        nameText.setText(userInfo.getName());
        descText.setText(userInfo.getDesc());
        videoCountText.setText(userInfo.getVideoNum());
        followingCountText.setText(userInfo.getFollowing());
        followedCountText.setText(userInfo.getFollowers());
        focusIcon.setImageResource(userInfo.getFollowed().equalsIgnoreCase("true") ? R.drawable.icon_watch_me_no_follow : R.drawable.icon_watch_me_follow);
        focusText.setText(userInfo.getFollowed().equalsIgnoreCase("true") ? context.getString(R.string.focused) : context.getString(R.string.focus));
        // action code handed to the follow listener, chosen by the current follow state
        int followAction = userInfo.getFollowed().equalsIgnoreCase("true") ? 2 : 1;
        // Hides the follow button when the shown user's id equals the signed-in user's id,
        // ignoring case. With no stored self info, the button stays visible.
        if (UserInfoBean.getMySelfUserInfo() != null && userInfo.getId().equalsIgnoreCase(UserInfoBean.getMySelfUserInfo().getId())) {
            focusButton.setVisibility(View.GONE);
        }

        closeButton.setOnClickListener(this);
        // After a completed follow change, the view and bean are updated first, then the external
        // listener, if one is set, is told.
        focusButton.setOnClickListener(new FollowClickListener((BaseActivity) context, followAction, userInfo.getId(), new FollowClickListener.OnFollowListener() {
            @Override
            public void onFollowChanged(boolean followed) {
                updateFollowState(followed);
                if (listener != null) {
                    listener.onFocusChanged(followed);
                }
            }
        }));
        detailButton.setOnClickListener(this);
        headImage.setOnClickListener(this);
        reportButton.setOnClickListener(this);
    }

    /**
     * Keeps the bean's followed string in step with the icon and label, so later reads of userInfo
     * see the new state.
     */
    public void updateFollowState(boolean followed) {
        if (followed) {
            focusIcon.setImageResource(R.drawable.icon_watch_me_no_follow);
            focusText.setText(context.getResources().getString(R.string.focused));
            userInfo.setFollowed("true");
        } else {
            focusIcon.setImageResource(R.drawable.icon_watch_me_follow);
            focusText.setText(context.getResources().getString(R.string.focus));
            userInfo.setFollowed("false");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_info_close:
                dismiss();
                break;
            case R.id.user_info_head:
                // A tap on the head image forwards to the detail button, so both open
                // StarInfoActivity with this user.
                detailButton.performClick();
                break;
            case R.id.user_info_detail_btn:
                StarInfoActivity.start(context, userInfo);
                break;
            case R.id.user_info_report:
                CommonToast.create(context).showMessage("举报成功");
                break;
        }
    }

    public FocusChangeListener getListener() {
        return listener;
    }

    /**
     * May be null; the follow callback checks before calling it.
     */
    public void setListener(FocusChangeListener listener) {
        this.listener = listener;
    }

    public interface FocusChangeListener {
        void onFocusChanged(boolean isFocused);
    }

    /**
     * Inflates the same layout as inflateLayout(); onContentViewCreated then binds and fills it.
     */
    @Override
    @NonNull
    public View createContentView() {
        return LayoutInflater.from(context).inflate(R.layout.window_user_info, null);
    }

    @Override
    public void onContentViewCreated(View contentView) {
        bindViews(contentView);
    }
}
