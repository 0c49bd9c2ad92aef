/*
 * Builds the home tab list from two sources: the main recommendation sections, kept in mainItems,
 * and the pages of the shared RecommendFeed, which this fragment listens to. refresh requests the
 * sections and the star header and loads feed page 0. The sections answer and each loaded feed
 * page call rebuild, which lays out the sections, then a "for you" title and every feed item, in
 * the adapter's list. Reaching the end of the list asks the feed for its next page, guarded by
 * feedLoading and feedEnded, which onPageLoaded and onReset update. A tap plays the video within
 * the list it came from.
 */
package tv.teldetia.VideoShop.fragments.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.hb.views.PinnedSectionListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import framework.http.ApiClient;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import tv.teldetia.VideoShop.BaseFragment;
import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.api.callback.ResultCallback;
import tv.teldetia.VideoShop.api.entity.request.RecommendApi;
import tv.teldetia.VideoShop.api.entity.response.RecommendResponse;
import tv.teldetia.VideoShop.api.observer.ApiObserver;
import tv.teldetia.VideoShop.bean.UserInfoBean;
import tv.teldetia.VideoShop.bean.VideoBean;
import tv.teldetia.VideoShop.business.video.activity.VideoPlayActivity;

/**
 * 首页: recommended stars on top, the main sections, then the "for you" feed, which pages on when
 * the list reaches its end.
 */
public class HomeFragment extends BaseFragment implements RecommendFeed.FeedListener {
    /**
     * The adapter's list, rebuilt in place from mainItems and the feed.
     */
    private final List<Serializable> items = new ArrayList<>();
    /**
     * Section titles and cards from the last answer, kept so rebuild can merge them again whenever
     * the feed changes.
     */
    private final List<Serializable> mainItems = new ArrayList<>();
    private PinnedSectionListView listView;
    private RecommendLayout recommendLayout;
    private HomeListAdapter adapter;
    private RecommendFeed feed;
    /**
     * True while a feed page request is out, so the end of the list does not send it twice.
     */
    private boolean feedLoading;
    /**
     * Set once the feed reports no more pages; refresh clears it.
     */
    private boolean feedEnded;
    private final RecommendApi api = ApiClient.getInstance().create(RecommendApi.class);

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        // Home asks first, so the feed keeps the long-lived main activity for its dialog.
        feed = RecommendFeed.getInstance(getActivity());
        // Removed in onDestroyView, so the shared feed stops calling into a destroyed view.
        feed.addListener(this);
        listView = (PinnedSectionListView) root.findViewById(R.id.home_list);
        recommendLayout = new RecommendLayout(getActivity());
        listView.addHeaderView(recommendLayout);
        adapter = new HomeListAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's own item lookup accounts for the header, so the tapped row maps to
                // its item.
                play(parent.getItemAtPosition(position));
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Pages on only when no request is out, the feed has not ended, page 0 has items
                // and the last row is visible: with total 40, first 32 and visible 8, 32 + 8 >= 40
                // requests the next page.
                if (!feedLoading && !feedEnded && !feed.getItems().isEmpty() && total > 0 && first + visible >= total) {
                    feedLoading = true;
                    feed.loadPage(feed.getCurrentPage() + 1);
                }
            }
        });
        refresh();
        return root;
    }

    private void refresh() {
        api.getMainRecommendation().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<RecommendResponse>(new ResultCallback<RecommendResponse>() {
                    @Override
                    public void onResult(RecommendResponse response) {
                        mainItems.clear();
                        // Each section becomes a title row followed by its videos, then its
                        // albums.
                        if (response.getSections() != null) {
                            for (RecommendResponse.Section section : response.getSections()) {
                                mainItems.add(new SerializableText(section.getTitle()));
                                if (section.getVideos() != null) mainItems.addAll(section.getVideos());
                                if (section.getAlbums() != null) mainItems.addAll(section.getAlbums());
                            }
                        }
                        rebuild();
                    }
                }, getActivity()));
        api.getStars(new HashMap<String, String>()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<List<UserInfoBean>>(new ResultCallback<List<UserInfoBean>>() {
                    @Override
                    public void onResult(List<UserInfoBean> stars) {
                        recommendLayout.setData(stars);
                    }
                }, getActivity()));
        // Flags are reset before page 0, so an ended feed can page again after a refresh.
        feedLoading = true;
        feedEnded = false;
        feed.loadPage(0);
    }

    /** Main sections first, then the feed under its own title. */
    private void rebuild() {
        // Answers arriving after the fragment is detached are dropped, and getString below needs
        // an attached fragment.
        if (!isAdded()) {
            return;
        }
        items.clear();
        items.addAll(mainItems);
        if (!feed.getItems().isEmpty()) {
            // The title only appears when the feed has items.
            items.add(new SerializableText(getString(R.string.home_for_you)));
            items.addAll(feed.getItems());
        }
        adapter.notifyDataSetChanged();
    }

    /** Feed rows play on through the feed's own list; section cards through the sections' cards. */
    private void play(Object item) {
        if (item instanceof HomeVideoBean) {
            // Feed rows play within the feed's own list, starting at the tapped item's index
            // there.
            VideoPlayActivity.start(getActivity(), feed.getItems(), feed.getItems().indexOf(item));
        } else if (item instanceof VideoBean) {
            // Section cards play within all section videos in order, across sections; albums and
            // titles are skipped, so the second video card starts at index 1, while a tap on a
            // title or album plays nothing.
            List<VideoBean> cards = new ArrayList<>();
            for (Serializable each : mainItems) {
                if (each instanceof VideoBean) cards.add((VideoBean) each);
            }
            VideoPlayActivity.start(getActivity(), cards, cards.indexOf(item));
        }
    }

    @Override
    public void onPageLoaded(int page, List<HomeVideoBean> videos) {
        // Rebuilding shows the new page at the end of the list.
        feedLoading = false;
        rebuild();
    }

    @Override
    public void onReset() {
        // The feed has no more pages until the next refresh.
        feedLoading = false;
        feedEnded = true;
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the view goes, since the feed outlives this fragment.
        feed.removeListener(this);
        super.onDestroyView();
    }
}
