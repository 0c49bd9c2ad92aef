/*
 * Feeds a vertical pager with one VideoFragment per video, built up front in the constructor and
 * appended in addVideos. getItem marks the fragment at the pager's current item for autoplay
 * unless autoplay is disabled. Each fragment's completion is forwarded to the given Handler as a
 * message with what 0 and the finished index in obj.
 */
package tv.teldetia.VideoShop.business.video.activity;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import tv.teldetia.VideoShop.bean.VideoBean;
import tv.teldetia.VideoShop.widget.verticalviewpager.VerticalViewPager;

public class VideoPagerAdapter extends FragmentPagerAdapter {
    private VerticalViewPager viewPager;

    private static final int DEFAULT_PAGE_LIMIT = 8;
    private int pageLimit = DEFAULT_PAGE_LIMIT;
    /**
     * There is one prebuilt fragment per video, at the same index. getItem assumes that every
     * position getCount() reports has a fragment here.
     */
    List<VideoFragment> fragments = new ArrayList<>();
    /**
     * Holds the caller's list by reference, not a copy, so getCount follows any later change to
     * its size.
     */
    List<VideoBean> videos = new ArrayList<>();
    private boolean autoPlayDisabled = false;
    private Handler handler;


    public VideoPagerAdapter( FragmentManager fm, List<VideoBean> datas, VerticalViewPager pager, Handler handler) {
        super(fm);
        this.handler = handler;
        videos = datas;
        viewPager = pager;
        for (int i = 0; i < videos.size(); i++) {
            VideoFragment fragment = new VideoFragment(pager, videos.get(i), i, new VideoFragment.OnVideoCompleteListener() {
                @Override
                public void onVideoCompleted(int index) {
                    Message moveMsg = new Message();
                    moveMsg.what = 0;
                    moveMsg.obj = index;
                    VideoPagerAdapter.this.handler.sendMessage(moveMsg);
                }
            });
            fragments.add(fragment);
        }
    }

    @Override
    public int getCount() {
        return videos == null ? 0 : videos.size();
    }

    /**
     * Autoplay is decided when the pager requests the fragment, e.g. with current item 3,
     * getItem(3) sets autoPlayPending and getItem(4) clears it.
     */
    @Override
    public Fragment getItem(int position) {
        VideoFragment fragment = fragments.get(position);
        if (viewPager.getCurrentItem() == position && !autoPlayDisabled) {
            fragment.autoPlayPending = true;
        } else {
            fragment.autoPlayPending = false;
        }
        return fragment;
    }

    /**
     * Sends every fragment back to its cover, which stops and releases each player.
     */
    public void resetAll() {
        for (int i = 0; i < fragments.size(); i++) {
            VideoFragment fragment = fragments.get(i);
            fragment.resetToCover();
        }
    }

    public void scheduleShowPlayer(int index) {
        VideoFragment fragment = fragments.get(index);
        fragment.schedulePlayerShow();
    }

    /**
     * The index arithmetic assumes result has already been appended to videos, e.g. 10 videos
     * after adding 4 gives the new fragments indices 6 to 9. Adding in order keeps fragments
     * aligned with videos.
     */
    public void addVideos(List<? extends VideoBean> result) {
        for (int i = 0; i < result.size(); i++) {
            VideoFragment fragment = new VideoFragment(viewPager, result.get(i), videos.size() - result.size() + i, new VideoFragment.OnVideoCompleteListener() {
                @Override
                public void onVideoCompleted(int index) {
                    Message moveMsg = new Message();
                    moveMsg.what = 0;
                    moveMsg.obj = index;
                    VideoPagerAdapter.this.handler.sendMessage(moveMsg);
                }
            });
            fragments.add(fragment);
        }
    }

    public void setAutoPlayDisabled(boolean autoPlayDisabled) {
        this.autoPlayDisabled = autoPlayDisabled;
    }
}
