/*
 * Shows one user's profile and videos for the user passed to start as a serializable extra.
 * onCreate reads that user, wires the follow button and the video list, draws the passed-in data
 * with bind, then calls load. load asks the server for a fresh profile and for the user's videos
 * as two separate requests, and each answer redraws its own part. The user field is replaced by
 * the server's copy when one arrives, so bind and isFollowed read the latest known state. Toggling
 * follow sends follow or unfollow, records the new state locally and reloads.
 */
package tv.teldetia.VideoShop.business.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import framework.http.ApiClient;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import tv.teldetia.VideoShop.BaseActivity;
import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.api.callback.ResultCallback;
import tv.teldetia.VideoShop.api.client.RelationManager;
import tv.teldetia.VideoShop.api.client.VideoManager;
import tv.teldetia.VideoShop.api.entity.request.ProfileApi;
import tv.teldetia.VideoShop.api.entity.response.ProfileResponse;
import tv.teldetia.VideoShop.api.observer.ApiObserver;
import tv.teldetia.VideoShop.bean.UserInfoBean;
import tv.teldetia.VideoShop.bean.VideoBean;
import tv.teldetia.VideoShop.business.video.activity.VideoPlayActivity;
import tv.teldetia.VideoShop.fragments.person.view.VideoListAdapter;

/**
 * A user's page: avatar, name, description, counts, follow/unfollow and the user's videos.
 */
public class StarInfoActivity extends BaseActivity {
    private static final String EXTRA_USER = "user";
    private UserInfoBean user;
    /**
     * The adapter holds this same list, so it is refilled in place and never replaced; the player
     * also gets it, so a tap plays on through the user's videos.
     */
    private final List<VideoBean> videos = new ArrayList<>();
    private VideoListAdapter adapter;
    private Button followButton;

    public static void start(Context context, UserInfoBean user) {
        Intent intent = new Intent(context, StarInfoActivity.class);
        intent.putExtra(EXTRA_USER, user);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_star_info);
        // Without a user nothing can be drawn or loaded, so the screen closes at once.
        user = (UserInfoBean) getIntent().getSerializableExtra(EXTRA_USER);
        if (user == null) {
            finish();
            return;
        }
        followButton = (Button) findViewById(R.id.star_info_follow);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow();
            }
        });
        RecyclerView list = (RecyclerView) findViewById(R.id.star_info_videos);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new VideoListAdapter(this, videos);
        adapter.setListener(new VideoListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes the shared videos list, which is also the adapter's data.
                VideoPlayActivity.start(StarInfoActivity.this, videos, position);
            }
        });
        list.setAdapter(adapter);
        // bind draws the passed-in user at once; load later replaces it with the server's version.
        bind();
        load();
    }

    private void load() {
        // Runs on an IO thread and answers on the main thread, where bind touches views.
        ApiClient.getInstance().create(ProfileApi.class).getUserProfile(user.getId())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<ProfileResponse>(new ResultCallback<ProfileResponse>() {
                    @Override
                    public void onResult(ProfileResponse profile) {
                        // A missing profile or user keeps the data already shown.
                        if (profile != null && profile.getUser() != null) {
                            user = profile.getUser();
                            bind();
                        }
                    }
                }, this));
        // The id is held as a string but this call takes an int, so it is parsed here.
        VideoManager.getInstance().loadVideosByOwner(Integer.parseInt(user.getId()),
                new ApiObserver<List<VideoBean>>(new ResultCallback<List<VideoBean>>() {
                    @Override
                    public void onResult(List<VideoBean> result) {
                        // Clear and refill keep the adapter pointing at the same list.
                        videos.clear();
                        videos.addAll(result);
                        adapter.notifyDataSetChanged();
                    }
                }, this));
    }

    private void bind() {
        ((SimpleDraweeView) findViewById(R.id.star_info_head)).setImageURI(user.getHeadImage());
        ((TextView) findViewById(R.id.star_info_name)).setText(user.getName());
        ((TextView) findViewById(R.id.star_info_desc)).setText(user.getDesc());
        ((TextView) findViewById(R.id.star_info_count)).setText(getString(R.string.star_info_count,
                orZero(user.getVideoNum()), orZero(user.getFollowing()), orZero(user.getFollowers())));
        UserInfoBean me = UserInfoBean.getMySelfUserInfo();
        // Hidden on one's own page; when nobody is logged in (me is null) it stays visible, and a
        // tap leads to login.
        followButton.setVisibility(me != null && me.getId().equals(user.getId()) ? View.GONE : View.VISIBLE);
        followButton.setText(isFollowed() ? R.string.focused : R.string.focus);
    }

    private boolean isFollowed() {
        // Followed is stored as a string: only "true", in any case, counts, so null or any other
        // value means not followed.
        return "true".equalsIgnoreCase(user.getFollowed());
    }

    /**
     * Missing counts show as "0": null videos, 5 following and null followers give "0", "5" and
     * "0".
     */
    private static String orZero(String number) {
        return number == null ? "0" : number;
    }

    private void toggleFollow() {
        // Following needs a logged-in user; without one the login screen opens and no request is
        // sent.
        if (UserInfoBean.getMySelfUserInfo() == null) {
            LoginActivity.launchForStart(this);
            return;
        }
        // Captured before the request, so the callback records the state that was asked for.
        final boolean follow = !isFollowed();
        ApiObserver observer = new ApiObserver(new ResultCallback<Object>() {
            @Override
            public void onResult(Object item) {
                // Recorded locally, so the user field holds the new state before load's profile
                // answer rebinds the screen.
                user.setFollowed(String.valueOf(follow));
                load();
            }
        }, this);
        if (follow) {
            RelationManager.getInstance(this).follow(observer, user.getId());
        } else {
            RelationManager.getInstance(this).unfollow(observer, user.getId());
        }
    }
}
