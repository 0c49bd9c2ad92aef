/*
 * Shows one page of a vertically swiped video feed: a cover over an IjkVideoView player, with
 * owner info and like, follow, buy, share and product-detail controls. The page starts covered.
 * setupPlayer wires the player and is reached either through bindVideoInfo, when the adapter set
 * autoPlayPending, or through schedulePlayerShow. Once the video is prepared, a 10 ms progressTask
 * drives the progress bar and removes the cover early in playback. Every onResume refetches the
 * video, rebinds the views and writes the fresh bean into the host activity's list. The host's
 * dialogShowing flag is shared by all pages and keeps playback from starting while a buy or share
 * dialog is open.
 */
package tv.teldetia.VideoShop.business.video.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.teldetia.VideoShop.BaseFragment;
import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.api.callback.ResultCallback;
import tv.teldetia.VideoShop.api.client.RelationManager;
import tv.teldetia.VideoShop.api.client.VideoManager;
import tv.teldetia.VideoShop.api.observer.ApiObserver;
import tv.teldetia.VideoShop.bean.UserInfoBean;
import tv.teldetia.VideoShop.bean.VideoBean;
import tv.teldetia.VideoShop.business.user.activity.LoginActivity;
import tv.teldetia.VideoShop.business.video.dialog.BuyVideoDialog;
import tv.teldetia.VideoShop.business.video.dialog.ProductDetailDialog;
import tv.teldetia.VideoShop.business.video.dialog.ShareDialog;
import tv.teldetia.VideoShop.business.video.dialog.UserInfoDialog;
import tv.teldetia.VideoShop.util.AnimationHelper;
import tv.teldetia.VideoShop.widget.verticalviewpager.VerticalViewPager;
import tv.teldetia.commonui.dialog.LoadingDialog;
import tv.teldetia.commonui.video.ijk.IRenderView;
import tv.teldetia.commonui.video.ijk.IjkVideoView;
import tv.teldetia.commonui.video.ijk.TextureRenderView;

public class VideoFragment extends BaseFragment implements View.OnClickListener {
    private ProgressBar progressBar;
    private IjkVideoView player;
    private TextView descText;
    private SimpleDraweeView avatar;
    private TextView nameText;
    private TextView viewNumText;
    private TextView likeNumText;
    private ImageView closeBtn;
    private LinearLayout focusBtn;
    private TextView focusText;
    private TextView priceText;
    private View coverView;
    private LoadingDialog loadingDialog;
    private RelationManager followApi;
    private LinearLayout likeBtn;
    private LinearLayout buyBtn;
    private ImageView starPlusIcon;
    private LinearLayout shareBtn;
    private ImageView detailBtn;
    private View headBar;
    private View starInfoLeftLayout;
    private ImageView likeIcon;
    private LinearLayout productNameLayout;
    /**
     * Whether the signed-in user follows the owner. The focus button reads it to pick follow or
     * unfollow. showFollowed and showUnfollowed set it only when no AnimationHelper animation is
     * running.
     */
    private boolean followed;
    /**
     * Set by VideoPagerAdapter.getItem for the page at the pager's current item. bindVideoInfo
     * consumes it once, making the player visible and calling setupPlayer.
     */
    public boolean autoPlayPending = false;
    /**
     * Posts progressTask, showPlayerTask and likeTask. Calling removeCallbacks on this handler is
     * how each of them is cancelled.
     */
    Handler handler = new Handler();
    Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Reposts itself before the check, so it ticks every 10 ms even while paused, until
            // removeCallbacks in onCompletion or onDestroy().
            handler.postDelayed(this, 10);
            if (player.isPlaying()) {
                int position = player.getCurrentPosition();
                int total = player.getDuration();
                // Truncated percent of playback, e.g. 4500 ms of a 90000 ms clip gives 5.
                int percent = (int) ((double) position / total * 100);
                // Because percent is truncated, the cover goes only once percent reaches 2, e.g.
                // at 1850 ms of a 90000 ms clip. Hiding the cover also records a view.
                if (coverView.getVisibility() == View.VISIBLE && percent > 1) {
                    hideCover();
                }
                progressBar.setProgress(percent);
            }
        }
    };
    /**
     * Posted by schedulePlayerShow and cancelled by resetToCover. The cover is left in place here
     * and is removed later by progressTask or a tap.
     */
    private Runnable showPlayerTask = new Runnable() {
        @Override
        public void run() {
            setupPlayer();
            player.setVisibility(View.VISIBLE);
        }
    };
    private VerticalViewPager pager;
    private VideoBean video;
    /**
     * This page's position in the adapter. It is passed back through completeListener and appears
     * in the surface-destroyed log.
     */
    private int index;
    private OnVideoCompleteListener completeListener;
    /**
     * panelOpen records whether togglePanel has slid the bars off screen. animating blocks another
     * toggle while the 300 ms animation runs.
     */
    private boolean panelOpen = false;
    private boolean animating = false;
    /**
     * Taps not yet sent by likeTask. likePending is true from the first tap of a batch until
     * likeTask runs.
     */
    private int likeCount = 0;
    private boolean likePending = false;
    /**
     * Host activity, filled lazily in onResume and updateVideoInList. Its dialogShowing flag is
     * read before any start or resume.
     */
    private VideoPlayActivity playerActivity;
    /**
     * Kept so refreshVideo can push a fresh follow state into an open owner dialog, and so
     * completion can dismiss these dialogs.
     */
    private UserInfoDialog ownerDialog;
    private ProductDetailDialog productDialog;
    private Runnable likeTask = new Runnable() {
        @Override
        public void run() {
            // Sends the accumulated tap count, not a single like; later taps start a new batch.
            int count = likeCount;
            likeCount = 0;
            likePending = false;
            // The response is ignored; likeNumText was already raised locally on each tap.
            VideoManager.getInstance().likeVideo(new ApiObserver(new ResultCallback() {
                @Override
                public void onResult(Object result) {
                }
            }, context), video.getId(), count);
        }
    };


    /**
     * Stores the page data only. Views are created later in onCreateView, and the listener
     * receives index when playback completes.
     */
    public VideoFragment(VerticalViewPager pager, VideoBean video, int index, OnVideoCompleteListener listener) {
        this.video = video;
        this.index = index;
        this.pager = pager;
        this.completeListener = listener;
        playerActivity=(VideoPlayActivity) getActivity();
    }

    /**
     * Leaves video null, so initViews binds no views for an instance built this way.
     */
    public VideoFragment() {
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater,  @Nullable ViewGroup container,  @Nullable Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.item_video_pager, null);
        initViews(parent);
        return parent;
    }

    private void initViews(View parent) {
        // Every view field stays null when video is null. The other methods assume these fields
        // were set.
        if (video != null) {
            followApi = RelationManager.getInstance((RxAppCompatActivity) this.getActivity());
            loadingDialog = new LoadingDialog(context, "加载中...");
            coverView = parent.findViewById(R.id.item_video_pager_cover);
            // bindCover runs before player is looked up; its click handler reads player only
            // later, when the cover is tapped.
            bindCover();
            descText = (TextView) parent.findViewById(R.id.video_desc);
            player = (IjkVideoView) parent.findViewById(R.id.item_video_pager_player);
            avatar = (SimpleDraweeView) parent.findViewById(R.id.star_info_bar_head);
            nameText = (TextView) parent.findViewById(R.id.star_info_bar_name);
            viewNumText = (TextView) parent.findViewById(R.id.star_info_bar_view_num);
            likeNumText = (TextView) parent.findViewById(R.id.video_like_num);
            closeBtn = (ImageView) parent.findViewById(R.id.video_title_bar_close);
            focusBtn = (LinearLayout) parent.findViewById(R.id.star_info_bar_focus_btn);
            focusText = (TextView) parent.findViewById(R.id.star_info_bar_focus_txt);
            priceText = (TextView) parent.findViewById(R.id.video_price);
            progressBar = (ProgressBar) parent.findViewById(R.id.progress_bar);
            likeBtn = (LinearLayout) parent.findViewById(R.id.video_like_btn);
            buyBtn = (LinearLayout) parent.findViewById(R.id.item_video_pager_buy);
            starPlusIcon = (ImageView) parent.findViewById(R.id.star_info_bar_plus_icon);
            shareBtn = (LinearLayout) parent.findViewById(R.id.video_title_bar_share);
            detailBtn = (ImageView) parent.findViewById(R.id.video_detail);
            headBar = parent.findViewById(R.id.video_head_bar);
            starInfoLeftLayout = parent.findViewById(R.id.star_info_left_layout);
            likeIcon = (ImageView) parent.findViewById(R.id.video_like_btn_icon);
            productNameLayout = (LinearLayout) parent.findViewById(R.id.id_product_name);

            closeBtn.setOnClickListener(this);
            focusBtn.setOnClickListener(this);
            likeBtn.setOnClickListener(this);
            buyBtn.setOnClickListener(this);
            avatar.setOnClickListener(this);
            shareBtn.setOnClickListener(this);
            detailBtn.setOnClickListener(this);
        }
    }

    /**
     * Loads the latest copy of this video by id, replaces the local bean and rebinds every view.
     * It then swaps the copy into the activity's list and, if the owner dialog is open, updates
     * that dialog from the fresh owner's followed string ("true" in any case means followed).
     * Skipped when there is no video or no id.
     */
    public void refreshVideo() {
        if (video != null && video.getId() != null) {
            VideoManager.getInstance().loadVideo(new ApiObserver(new ResultCallback<VideoBean>() {
                @Override
                public void onResult(VideoBean result) {
                    video = result;
                    bindVideoInfo();
                    updateVideoInList(result);
                    if (ownerDialog != null && ownerDialog.isShowing()) {
                        ownerDialog.updateFollowState(result.getOwner().getFollowed().equalsIgnoreCase("true"));
                    }
                }
            }, context), video.getId());
        }
    }

    /**
     * Removes and reinserts at the same index every entry whose id matches result's ignoring case,
     * so the list keeps its size and order.
     */
    protected void updateVideoInList(VideoBean result) {
        if(playerActivity==null){
            playerActivity=(VideoPlayActivity)getActivity();
        }
        for(int i=0;i<playerActivity.getVideoBeans().size();i++){
            if(playerActivity.getVideoBeans().get(i).getId().equalsIgnoreCase(result.getId())){
                playerActivity.getVideoBeans().remove(i);
                playerActivity.getVideoBeans().add(i,result);
            }
        }
    }

    /**
     * Writes the bean into the views. The like icon shows pressed when getUserlikevideo() is above
     * zero. The price comes from the first product, so getProducts() must not be empty. Follow UI
     * reflects the owner's state only for another user's video while someone is signed in.
     */
    private void bindVideoInfo() {
        descText.setText(video.getSubject());
        avatar.setImageURI(video.getOwner().getHeadImage());
        nameText.setText(video.getOwner().getName());
        viewNumText.setText(String.format("%s人看过", video.getViewNum()));
        likeNumText.setText(video.getLikeNum());
        if(video.getUserlikevideo()>0){
            likeIcon.setImageResource(R.drawable.icon_watch_like_pressed);
        }else{
            likeIcon.setImageResource(R.drawable.icon_watch_like_normal);
        }
        priceText.setText("¥" + video.getProducts().get(0).getPrice());
        if(UserInfoBean.getMySelfUserInfo()!=null && !video.getOwner().getId().equalsIgnoreCase(UserInfoBean.getMySelfUserInfo().getId())) {
            followed = video.getOwner().getFollowed().equalsIgnoreCase("true");
            // focusBtn is hidden before showFollowed, so showFollowed finds it GONE and skips its
            // shrink animation. In the other branch it is made visible first, so showUnfollowed
            // skips its widening animation.
            if (followed) {
                focusBtn.setVisibility(View.GONE);
                showFollowed();
            } else {
                focusBtn.setVisibility(View.VISIBLE);
                showUnfollowed();
            }
        }else{
            // Reached with no signed-in user or on the user's own video; focusBtn visibility is
            // left as it is.
            showUnfollowed();
        }
        // The flag is cleared before setup, so later refreshes from onResume do not set up the
        // player again.
        if (autoPlayPending) {
            autoPlayPending = false;
            player.setVisibility(View.VISIBLE);
            setupPlayer();
        }
    }

    /**
     * Fills the cover with the image, the first product's price and the subject. A tap hides the
     * cover at once and, if the player is not playing yet, shows the loading dialog that
     * onPrepared dismisses.
     */
    private void bindCover() {
        ((SimpleDraweeView) coverView.findViewById(R.id.video_cover_img)).setImageURI(video.getCover());
        ((TextView) coverView.findViewById(R.id.video_cover_price)).setText("¥" + video.getProducts().get(0).getPrice());
        ((TextView) coverView.findViewById(R.id.video_cover_desc)).setText(video.getSubject());
        coverView.setFocusable(true);
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCover();
                if (!player.isPlaying()) {
                    loadingDialog.show();
                }
            }
        });
    }
    /**
     * Every call reports one view to the server. It is reached from a cover tap, or from
     * progressTask while the cover is still visible.
     */
    private void hideCover() {
        coverView.setVisibility(View.GONE);
        VideoManager.getInstance().recordView(new ApiObserver<>(), video.getId());
    }
    /**
     * Loads the ijk native libraries, starts native profiling (ended in onDestroy), then sets the
     * path and listeners. Playback does not begin here but in onPrepared, which resets the bar,
     * starts progressTask and calls start unless a dialog is open.
     */
    private void setupPlayer() {
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        player.setCurrentAspectRatio(IRenderView.AR_ASPECT_FILL_PARENT);
        // The cast requires the player's render view to be a TextureRenderView; any other type
        // throws ClassCastException here.
        TextureRenderView textureRenderView = (TextureRenderView) player.getRenderView();
        textureRenderView.addRenderCallback(new IRenderView.IRenderCallback() {
            @Override
            public void onSurfaceCreated(@NonNull IRenderView.IRenderSurface surfaceHolder, int width, int height) {

            }

            @Override
            public void onSurfaceChanged(@NonNull IRenderView.IRenderSurface surfaceHolder, int format, int width, int height) {

            }

            @Override
            public void onSurfaceDestroyed(@NonNull IRenderView.IRenderSurface surfaceHolder) {
                Log.d("xxx", "onSurfaceDestroyed" + index);
                // The player is stopped and torn down whenever its render surface is destroyed.
                player.stopPlayback();
                player.teardown();
            }
        });
        player.setVideoPath(video.getUrl());
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                progressBar.setProgress(0);
                handler.post(progressTask);
                // With a buy or share dialog open, the video is prepared but not started; the
                // dialog's dismiss listener calls start instead.
                if(!playerActivity.dialogShowing) {
                    player.start();
                }
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog.cancel();
                }
            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                // The bar is set to 100 and the tick stopped. The listener then receives this
                // page's index, and any open owner or product dialog is closed.
                progressBar.setProgress(100);
                handler.removeCallbacks(progressTask);
                if (completeListener != null) {
                    completeListener.onVideoCompleted(index);
                }
                if(ownerDialog!=null && ownerDialog.isShowing()){
                    ownerDialog.dismiss();
                }
                if(productDialog!=null && productDialog.isShowing()){
                    productDialog.dismiss();
                }
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                // Any playback error closes the whole activity; returning true reports the error
                // as handled.
                VideoFragment.this.getActivity().finish();
                return true;
            }
        });
        // Taps on the video reach onClick, which toggles the overlay panel.
        player.setOnClickListener(this);
    }
    /**
     * Releases the player and ends the native profiling begun in setupPlayer, only printing any
     * failure from profileEnd. progressTask is removed even when player is null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.stopPlayback();
            player.release(true);
            player.teardown();
            try {
                IjkMediaPlayer.native_profileEnd();
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }
        handler.removeCallbacks(progressTask);
    }

    @Override
    public void onPause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        super.onPause();
    }

    /**
     * Resumes playback unless a dialog is open or the video is already playing. It then always
     * refreshes the video, and that refresh can start autoplay through bindVideoInfo.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(playerActivity==null){
            playerActivity=(VideoPlayActivity) getActivity();
        }
        if (!playerActivity.dialogShowing && player != null && !player.isPlaying()) {
            resumePlayback();
        }
        refreshVideo();
    }

    private void resumePlayback() {
        // The dialog check is repeated here, so every call to resumePlayback respects an open
        // dialog.
        if (!playerActivity.dialogShowing && player != null) {
            player.resume();
        }
    }

    /**
     * Starts the player and restarts the progress tick from zero. Unlike onPrepared, it does not
     * check dialogShowing.
     */
    public void play() {
        if (player != null) {
            player.start();
            progressBar.setProgress(0);
            handler.post(progressTask);
        }
    }

    /**
     * Returns the page to its covered state: cancels a pending showPlayerTask, shows the cover
     * fully opaque, then hides and releases the player. A later schedulePlayerShow sets the player
     * up again.
     */
    public void resetToCover() {
        if (player != null) {
            handler.removeCallbacks(showPlayerTask);
            coverView.setAlpha(1.0f);
            coverView.setVisibility(View.VISIBLE);
            player.setVisibility(View.GONE);
            player.stopPlayback();
            player.release(true);
            player.teardown();
        }
    }

    /**
     * Posts with zero delay, so setup runs on a later pass of the handler's queue rather than
     * inside the caller. Until then, resetToCover can still cancel it.
     */
    public void schedulePlayerShow() {
        handler.postDelayed(showPlayerTask, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_video_pager_player:
                togglePanel();
                break;
            case R.id.video_like_btn:
                if(ensureLoggedIn()){
                    likeCount++;
                    // The shown count rises by one per tap, e.g. "12" becomes "13". The text must
                    // parse as an integer.
                    likeNumText.setText("" + (Integer.parseInt(likeNumText.getText().toString()) + 1));
                    // Taps are batched. The first tap schedules one request 2 s later, and later
                    // taps only raise likeCount, so three quick taps send a single request with
                    // count 3. The count and the pending flag reset when the request is sent.
                    if (!likePending) {
                        handler.postDelayed(likeTask, 2000);
                        likePending = true;
                        likeIcon.setImageResource(R.drawable.icon_watch_like_pressed);
                    }
                }
                break;
            case R.id.item_video_pager_buy:
                if(ensureLoggedIn()) {
                    // dialogShowing is set before the dialog shows so onPrepared and onResume
                    // won't start playback underneath it. Dismissal clears the flag and starts the
                    // player.
                    playerActivity.dialogShowing=true;
                    BuyVideoDialog dialog=new BuyVideoDialog(context,video);
                    dialog.show();
                    player.pause();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            playerActivity.dialogShowing=false;
                            player.start();
                        }
                    });
                }
                break;
            case R.id.video_detail:
                // Shows the first product. Unlike buy and share, it neither pauses playback nor
                // sets dialogShowing.
                productDialog=new ProductDetailDialog(context,video.getProducts().get(0));
                productDialog.show();
                break;
            case R.id.star_info_bar_head:
                ownerDialog = new UserInfoDialog(context, video.getOwner());
                ownerDialog.show();
                // The dialog reports follow changes back, so the follow button on the bar matches
                // what was chosen in the dialog.
                ownerDialog.setListener(new UserInfoDialog.FocusChangeListener() {
                    @Override
                    public void onFocusChanged(boolean isFollowed) {
                        if(isFollowed){
                            showFollowed();
                        }else{
                            showUnfollowed();
                        }
                    }
                });
                break;
            case R.id.star_info_bar_focus_btn:
                if(ensureLoggedIn()) {
                    // followed picks follow or unfollow. The button changes only when the server
                    // call returns a result.
                    if (!followed) {
                        followApi.follow(new ApiObserver(new ResultCallback() {
                            @Override
                            public void onResult(Object result) {
                                showFollowed();
                            }
                        }, context), video.getOwner().getId());
                    } else {
                        followApi.unfollow(new ApiObserver<>(new ResultCallback() {
                            @Override
                            public void onResult(Object result) {
                                showUnfollowed();
                            }
                        }, context), video.getOwner().getId());
                    }
                }
                break;
            case R.id.video_title_bar_close:
                // Finishing the activity ends this fragment too, and onDestroy releases the
                // player.
                getActivity().finish();
                break;
            case R.id.video_title_bar_share:
                // No login check here; otherwise the pause and resume follow the same pattern as
                // the buy dialog.
                playerActivity.dialogShowing=true;
                ShareDialog dialog=new ShareDialog(context,video.getShare());
                dialog.show();
                player.pause();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        playerActivity.dialogShowing=false;
                        player.start();
                    }
                });
                break;
        }
    }

    /**
     * Returns true when a user is signed in. Otherwise it opens LoginActivity through
     * launchWithFinish(context, true), pauses the video and returns false so the caller drops the
     * action.
     */
    protected boolean ensureLoggedIn() {
        boolean shouldContinue=true;
        if(UserInfoBean.getMySelfUserInfo()==null){
            LoginActivity.launchWithFinish(context, true);
            shouldContinue=false;
            player.pause();
        }
        return shouldContinue;
    }

    /**
     * Widens starInfoLeftLayout by the measured width of focusBtn over 300 ms, then shows the
     * button and keeps the new width, e.g. 200 plus 80 animates to 280. While
     * AnimationHelper.isAnimating is set, nothing changes, not even followed.
     */
    protected void showUnfollowed() {
        Log.d("xxx", "setNoFocusView");
        //判断是否正在动画中
        if (!AnimationHelper.isAnimating) {
            followed = false;
            if (focusBtn.getVisibility() != View.VISIBLE) {
                Log.d("xxx", "setNoFocusView 111");
                //显示关注
                focusText.setText(getResources().getString(R.string.focus2));
                video.getOwner().setFollowed("false");
                // A width of 0 means the layout has not been measured yet. In that case the text
                // and the bean still change, but focusBtn stays hidden.
                if (starInfoLeftLayout.getWidth() > 0) {

                    Log.d("xxx", "setNoFocusView 222");
                    final int targetWidth = starInfoLeftLayout.getWidth() + AnimationHelper.measureViewWidth((Activity) context, focusBtn);
                    AnimationHelper.animateWidth(starInfoLeftLayout, starInfoLeftLayout.getWidth(), targetWidth, 300, new AnimationHelper.AnimationEndListener() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            focusBtn.setVisibility(View.VISIBLE);
                            // The target is written into the layout params so the width stays
                            // after the animator finishes.
                            starInfoLeftLayout.getLayoutParams().width = targetWidth;
                            starInfoLeftLayout.requestLayout();
                        }
                    });
                }
            }
        }
    }

    /**
     * Marks the owner as followed, hides focusBtn at once and shrinks starInfoLeftLayout by the
     * button's measured width over 300 ms, e.g. 280 minus 80 gives 200. The whole call is skipped
     * while AnimationHelper.isAnimating is set, and the shrink runs only if focusBtn is not
     * already GONE.
     */
    protected void showFollowed() {
        Log.d("xxx", "setFocusedView");
        //判断是否正在动画中
        if (!AnimationHelper.isAnimating) {
            followed = true;
            if (focusBtn.getVisibility() != View.GONE) {
                Log.d("xxx", "setFocusedView 111");
                //隐藏关注
                video.getOwner().setFollowed("true");
                final int targetWidth = starInfoLeftLayout.getWidth() - AnimationHelper.measureViewWidth((Activity) context, focusBtn);
                focusBtn.setVisibility(View.GONE);
                AnimationHelper.animateWidth(starInfoLeftLayout, starInfoLeftLayout.getWidth(), targetWidth, 300, new AnimationHelper.AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        focusBtn.setVisibility(View.GONE);
                        starInfoLeftLayout.getLayoutParams().width = targetWidth;
                        starInfoLeftLayout.requestLayout();
                    }
                });
            }
        }
    }

    /**
     * Moves four views together over 300 ms. The head bar, progress bar and product name slide up
     * by their own top plus height, and the like button slides down by its top plus height. The
     * next call returns all four to translation 0. Calls made while animating is set are ignored.
     */
    private void togglePanel() {
        if (!animating) {
            panelOpen = !panelOpen;
            // E.g. a head bar at y 40 with height 120 moves to translationY -160.
            ObjectAnimator headTranslate = ObjectAnimator.ofFloat(headBar, "translationY", panelOpen ? -headBar.getY() - headBar.getHeight() : 0f).setDuration(300);
            ObjectAnimator progressTranslate = ObjectAnimator.ofFloat(progressBar, "translationY", panelOpen ? -progressBar.getY() - progressBar.getHeight() : 0f).setDuration(300);
            ObjectAnimator likeTranslate = ObjectAnimator.ofFloat(likeBtn, "translationY", panelOpen ? likeBtn.getY() + likeBtn.getHeight() : 0f).setDuration(300);
            ObjectAnimator productNameTranslate = ObjectAnimator.ofFloat(productNameLayout, "translationY", panelOpen ? -productNameLayout.getY() - productNameLayout.getHeight() : 0f).setDuration(300);
            AnimatorSet set = new AnimatorSet();
            set.play(headTranslate).with(progressTranslate).with(likeTranslate).with(productNameTranslate);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            set.start();
        }
    }

    public interface OnVideoCompleteListener {
        /**
         * 视频播放完成时回调
         *
         * @param index 视频索引
         */
        void onVideoCompleted(int index);
    }

}
