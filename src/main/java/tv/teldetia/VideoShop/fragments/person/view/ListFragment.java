/*
 * Shows a user's published, claimed or liked videos, chosen by a ProfileTab value. The user and
 * tab come from setArguments() or from the "id" and "type" arguments. refresh() reloads the first
 * page on every onResume() and whenever the tab becomes visible with a view in place. The scroll
 * listener calls loadMore() at the end of the list, and it dispatches on the same tab. All tabs
 * share the videos list, the hasMore flag and the nextPage subscriber. First pages replace videos,
 * later pages append from the last video's id, and fewer than 20 results ends paging.
 */
package tv.teldetia.VideoShop.fragments.person.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import framework.http.base.ApiError;
import rx.Subscriber;

import java.util.ArrayList;
import java.util.List;

import tv.teldetia.VideoShop.BaseFragment;
import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.api.callback.AbstractResultCallback;
import tv.teldetia.VideoShop.api.callback.ResultCallback;
import tv.teldetia.VideoShop.api.client.MessageApi;
import tv.teldetia.VideoShop.api.client.VideoManager;
import tv.teldetia.VideoShop.api.observer.ApiObserver;
import tv.teldetia.VideoShop.api.observer.LoadingObserver;
import tv.teldetia.VideoShop.bean.VideoBean;
import tv.teldetia.VideoShop.business.video.activity.VideoPlayActivity;
import tv.teldetia.VideoShop.fragments.person.ProfileTab;
import tv.teldetia.commonui.widget.EmptyView;

/**
 * 发布、认领和喜欢的视频列表
 */
public class ListFragment extends BaseFragment {
  private RecyclerView recyclerView;
  private EmptyView emptyView;
  private VideoListAdapter adapter;
  /**
   * The same list object is held by the adapter and passed to VideoPlayActivity on a tap.
   */
  private List<VideoBean> videos = new ArrayList<>();
  private boolean hasMore=true;
  /** The next-page request last sent; paging waits while it is pending. */
  private Subscriber<List<VideoBean>> nextPage;
  /**
   * Still null when neither setArguments() nor onCreateView() has set it; refresh() and loadMore()
   * then read it from the arguments.
   */
  private ProfileTab listType;
  private boolean hasArguments = false;
  /**
   * Parsed as an int for the owner requests; the liked-video requests do not use it.
   */
  private String userId;

  /**
   * Not the Bundle-based Fragment.setArguments(); it must be called before onCreateView() to stop
   * the bundle from being read.
   */
  public void setArguments(String userId, ProfileTab type) {
    this.userId = userId;
    this.listType = type;
    hasArguments = true;
  }
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_list,null);
    if (!hasArguments) {
      userId = getArguments().getString("id");
      readListType();
    }
    bindViews(view);
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reloads the current tab every time onResume() runs, replacing the shown list.
    refresh();
  }

  private void readListType() {
    // "type" is an index into ProfileTab.values() in declaration order; a missing key reads as 0,
    // the first constant, and an index past the end throws ArrayIndexOutOfBoundsException.
    int type = getArguments().getInt("type");
    listType = ProfileTab.values()[type];
  }
  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // A pager can call this before the view exists, so the getView() check holds the reload until
    // views are bound. With onResume() also refreshing, one screen can get two first-page loads.
    if (isVisibleToUser && getView() != null) {
      refresh();
    }
  }
  private void bindViews(View view) {
    recyclerView = (RecyclerView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
    emptyView = (EmptyView) view.findViewById(R.id.empty_view);
    emptyView.setTextView(getResources().getString(R.string.empty_home));

    final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
    recyclerView.setLayoutManager(layoutManager);
    adapter=new VideoListAdapter(context, videos);
    // Items are told their size does not depend on the adapter's contents, so changes to the list
    // don't relayout the RecyclerView itself.
    recyclerView.setHasFixedSize(true);
    recyclerView.setAdapter(adapter);
    adapter.setListener(new VideoListAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(int position) {
        // The player gets the whole current list and the tapped index, not just one video.
        VideoPlayActivity.start(context, videos, position);
      }
    });
    recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
      }
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        // Same end-of-list test as the follower list: only when the last row is the final item,
        // and never for a single row.
        if ( lastVisibleItemPosition>0 && lastVisibleItemPosition == layoutManager.getItemCount() - 1) {
          if (hasMore) {
            loadMore();
          }
        }
      }
    });
  }


  private void refresh() {
    if (listType == null) {
      readListType();
    }
    // hasMore is reset before the tab's first page is asked for, so a finished list can page again
    // after a refresh.
    hasMore = true;
    switch (listType) {
      // PUBLISHED and CLAIMED both go through loadFirstPage() and loadNextPage(), so both request
      // videos by owner. Tab values with no case load nothing.
      case PUBLISHED:
        loadFirstPage();
        break;
      case CLAIMED:
        loadFirstPage();
        break;
      case LIKED:
        loadFirstLiked();
        break;
      default:
        break;
    }
  }
  private void loadMore() {
    if (listType == null) {
      readListType();
    }
    switch (listType) {
      case PUBLISHED:
        loadNextPage();
        break;
      case CLAIMED:
        loadNextPage();
        break;
      case LIKED:
        loadNextLiked();
        break;
      default:
        break;
    }
  }

  /**
   * The request is not stored in nextPage, so a pending first page does not hold back paging.
   */
  private void loadFirstPage() {
    VideoManager.getInstance().loadVideosByOwner(Integer.parseInt(userId), new LoadingObserver<List<VideoBean>>(new AbstractResultCallback<List<VideoBean>>() {
      @Override
      public boolean accepts(ApiError error) {
        showEmpty();
        return true;
      }

      @Override
      public void onResult(List<VideoBean> result) {
        // An empty result still clears videos, so the tab drops what it showed before and leaves
        // the empty view up.
        showList();
        if(result.isEmpty()){
          showEmpty();
        }
        videos.clear();
        videos.addAll(result);
        adapter.notifyDataSetChanged();
      }
    }, context));

  }

  protected void showEmpty() {
    emptyView.setVisibility(View.VISIBLE);
    recyclerView.setVisibility(View.GONE);
  }

  protected void showList() {
    emptyView.setVisibility(View.GONE);
    recyclerView.setVisibility(View.VISIBLE);
  }


  private void loadNextPage() {
    // nextPage is assigned inside the request call below, so this guard sees a page that is still
    // pending and sends no second one.
    if (!hasMore || (nextPage != null && !nextPage.isUnsubscribed())) {
      return;
    }
    if (videos.isEmpty()) {
      loadFirstPage();
    }
    else {
      // The paging key is the last video's id parsed as an int, like userId; either one being
      // non-numeric throws NumberFormatException.
      VideoManager.getInstance().loadVideosByOwnerFrom(Integer.parseInt(userId), Integer.parseInt(videos.get(videos.size() - 1).getId()), nextPage = new ApiObserver<List<VideoBean>>(new ResultCallback<List<VideoBean>>() {
        @Override
        public void onResult(List<VideoBean> result) {
          videos.addAll(result);
          adapter.notifyDataSetChanged();
          // Fewer than 20 ends paging, so 20 videos on the last page cost one more request that
          // comes back empty.
          if (result.size() < 20) {
            hasMore = false;
          }
        }
      }, context));

    }
  }

  private void loadFirstLiked() {
    // The fragment's context is cast to RxAppCompatActivity, so it has to be one, or this throws
    // ClassCastException.
    MessageApi.getInstance((RxAppCompatActivity) context).getLikedVideos(new ApiObserver<List<VideoBean>>(new AbstractResultCallback<List<VideoBean>>() {
      @Override
      public boolean accepts(ApiError error) {
        showEmpty();
        return true;
      }

      @Override
      public void onResult(List<VideoBean> result) {
        showList();
        if(result.isEmpty()){
          showEmpty();
        }
        videos.clear();
        videos.addAll(result);
        adapter.notifyDataSetChanged();
      }
    }, context));

  }

  private void loadNextLiked() {
    if (!hasMore || (nextPage != null && !nextPage.isUnsubscribed())) {
      return;
    }
    // Like loadNextPage(), it falls back to the first page when nothing is loaded, since there is
    // no last id to page after.
    if (videos.isEmpty()) {
      loadFirstLiked();
    }
    else {
      MessageApi.getInstance((RxAppCompatActivity) context).getLikedVideosAfter(Integer.parseInt(videos.get(videos.size()-1).getId()), nextPage = new ApiObserver<List<VideoBean>>(new ResultCallback<List<VideoBean>>() {
        @Override
        public void onResult(List<VideoBean> result) {
          videos.addAll(result);
          adapter.notifyDataSetChanged();
          if (result.size() < 20) {
            hasMore = false;
          }

        }
      }, context));

    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }
}
