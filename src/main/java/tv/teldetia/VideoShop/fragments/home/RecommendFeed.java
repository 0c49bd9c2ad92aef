/*
 * Keeps one shared, page-by-page list of recommended videos and tells registered listeners when a
 * page arrives or when the feed has nothing more. loadPage requests a page along with the last
 * server timestamp. The result callback stores the page number and the new timestamp, extends or
 * replaces the items list, and notifies every listener. The reachedEnd flag, set by a short page,
 * stops any later non-zero page from being requested until page 0 loads again.
 */
package tv.teldetia.VideoShop.fragments.home;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.teldetia.VideoShop.api.callback.ResultCallback;
import tv.teldetia.VideoShop.api.client.VideoListApi;
import tv.teldetia.VideoShop.api.entity.response.RecommendForYouResponse;
import tv.teldetia.VideoShop.api.observer.LoadingObserver;

public class RecommendFeed {
    private static final int PAGE_SIZE = 20;
    /**
     * Created on the first getInstance call. The context passed at that point is kept, and later
     * contexts are ignored.
     */
    private static RecommendFeed instance;

    private Context context;
    private boolean reachedEnd = false;
    private int currentPage;
    private String timestamp = "0";
    private List<HomeVideoBean> items = new ArrayList<>();
    /**
     * Used as a set. The concurrent map lets a listener be added or removed during a callback loop
     * without the loop throwing.
     */
    private Map<FeedListener, FeedListener> listeners = new ConcurrentHashMap<>();

    private RecommendFeed(Context context) {
        this.context = context;
    }

    public static RecommendFeed getInstance(Context context) {
        if (instance == null) {
            instance = new RecommendFeed(context);
        }
        return instance;
    }

    /**
     * Page 0 always sends a request. Any other page, once the end was reached, only calls onReset
     * and sends nothing, until page 0 loads again.
     */
    public void loadPage(final int page) {
        if (reachedEnd && page != 0) {
            for (FeedListener listener : listeners.values()) {
                listener.onReset();
            }
            return;
        }
        VideoListApi.getInstance().getVideoListByTime(new LoadingObserver<RecommendForYouResponse>(
                new ResultCallback<RecommendForYouResponse>() {
                    @Override
                    public void onResult(RecommendForYouResponse response) {
                        currentPage = page;
                        // The next request sends this timestamp.
                        timestamp = response.getTs();
                        if (page == 0) {
                            reachedEnd = false;
                        }
                        if (response.getVideos().size() == 0 && page == 0) {
                            reachedEnd = true;
                            for (FeedListener listener : listeners.values()) {
                                listener.onReset();
                            }
                        } else {
                            // A page shorter than 20 videos marks the end. For example, page 2
                            // with 12 videos sets reachedEnd, so a later loadPage(3) only calls
                            // onReset. An empty non-zero page also lands here and is delivered as
                            // an empty onPageLoaded.
                            if (response.getVideos().size() < PAGE_SIZE) {
                                reachedEnd = true;
                            }
                            if (page == 0) {
                                items.clear();
                            }
                            items.addAll(response.getVideos());
                            for (FeedListener listener : listeners.values()) {
                                listener.onPageLoaded(page, response.getVideos());
                            }
                        }
                    }
                }, context, false), timestamp, page);
    }

    public void addListener(FeedListener listener) {
        listeners.put(listener, listener);
    }

    public void removeListener(FeedListener listener) {
        if (listeners.containsKey(listener)) {
            listeners.remove(listener);
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Returns the live list, which the next page 0 result clears.
     */
    public List<HomeVideoBean> getItems() {
        return items;
    }

    public interface FeedListener {
        void onPageLoaded(int page, List<HomeVideoBean> videos);
        void onReset();
    }
}
