/*
 * A click first requires a signed-in user; without one it opens login in the mode that returns
 * here, and nothing else happens. With a user, the current action chooses follow or unfollow
 * through RelationManager. Only the success callback flips the action and tells the listener
 * whether a follow was just done.
 */
package tv.teldetia.VideoShop.business.recommend;

import android.view.View;

import tv.teldetia.VideoShop.BaseActivity;
import tv.teldetia.VideoShop.api.callback.ResultCallback;
import tv.teldetia.VideoShop.api.client.RelationManager;
import tv.teldetia.VideoShop.api.observer.ApiObserver;
import tv.teldetia.VideoShop.bean.UserInfoBean;
import tv.teldetia.VideoShop.business.user.activity.LoginActivity;

/**
 * Follows (action 1) or unfollows (action 2) a user on click. After the server agrees the action
 * flips, so the next click undoes it, and the listener hears the new state.
 */
public class FollowClickListener implements View.OnClickListener {
    public static final int ACTION_FOLLOW = 1;
    public static final int ACTION_UNFOLLOW = 2;

    private final BaseActivity activity;
    private final String userId;
    private final OnFollowListener listener;
    /**
     * Starts with the constructor's value; any value other than ACTION_FOLLOW is sent as an
     * unfollow.
     */
    private int action;

    public FollowClickListener(BaseActivity activity, int action, String userId, OnFollowListener listener) {
        this.activity = activity;
        this.action = action;
        this.userId = userId;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (UserInfoBean.getMySelfUserInfo() == null) {
            LoginActivity.launchWithFinish(activity, true);
            return;
        }
        // Captured before the request, so the callback reports the action actually sent, even if
        // action has changed in the meantime.
        final boolean follow = action == ACTION_FOLLOW;
        ApiObserver observer = new ApiObserver(new ResultCallback() {
            @Override
            public void onResult(Object result) {
                // Flipped only on success; after a failure, action is unchanged and the next click
                // repeats the same request.
                action = follow ? ACTION_UNFOLLOW : ACTION_FOLLOW;
                if (listener != null) {
                    listener.onFollowChanged(follow);
                }
            }
        }, activity);
        if (follow) {
            RelationManager.getInstance(activity).follow(observer, userId);
        } else {
            RelationManager.getInstance(activity).unfollow(observer, userId);
        }
    }

    public interface OnFollowListener {
        void onFollowChanged(boolean followed);
    }
}
