/*
 * Shows the users a given user follows, or its followers, as a paged list loaded from
 * RelationManager. The target comes from setTarget() when it was called before the view was made;
 * otherwise it comes from the "id" and "type" arguments, and an empty id falls back to the id from
 * UserInfoBean.getMySelfUserInfo(). bindViews() wires the RecyclerView to the shared users list
 * and starts the first load. After that, the scroll listener asks for later pages keyed by the
 * last user's id. A page of fewer than 20 users ends paging, and the empty view takes the list's
 * place on an error or an empty first page.
 */
package tv.teldetia.VideoShop.fragments.person.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import rx.Subscription;

import framework.http.base.ApiError;

import java.util.ArrayList;
import java.util.List;

import tv.teldetia.VideoShop.BaseFragment;
import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.api.callback.AbstractResultCallback;
import tv.teldetia.VideoShop.api.callback.ResultCallback;
import tv.teldetia.VideoShop.api.client.RelationManager;
import tv.teldetia.VideoShop.api.observer.ApiObserver;
import tv.teldetia.VideoShop.bean.UserInfoBean;
import tv.teldetia.commonui.widget.EmptyView;

/**
 * 粉丝和关注列表
 */
public class FocusListFragment extends BaseFragment {
  /**
   * The type values that onResult compares against to pick the empty message; any other non-empty
   * type still loads, but an empty result then changes nothing on screen.
   */
  public static final String followingType = "following";
  public static final String followerType = "follower";
  /**
   * Set only by setTarget(); when true, onCreateView() leaves userId and type as given and does
   * not read the arguments bundle.
   */
  private boolean hasArguments = false;
  /**
   * Reset to true by each first-page load and cleared once a page returns fewer than 20 users;
   * both the scroll listener and loadNextPage() check it.
   */
  private boolean hasMore = true;
  private UserListAdapter adapter;
  private EmptyView emptyView;
  private RecyclerView recyclerView;
  /**
   * Holds only the most recent request. Every load overwrites it, so onDestroyView() can cancel
   * only that one; a next page is not asked for while it is pending.
   */
  private Subscription relationSubscription;
  /**
   * The adapter is handed this same list object, so clearing or appending here shows up once
   * notifyDataSetChanged() runs.
   */
  private List<UserInfoBean> users = new ArrayList<UserInfoBean>();
  private String type;
  private String userId;

  /**
   * Takes effect only if called before onCreateView(), which is where hasArguments is read.
   */
  public void setTarget(String userId, String type) {
    this.userId = userId;
    this.type = type;
    hasArguments = true;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_list, null);

    // Without setTarget() the fragment needs an arguments bundle; getArguments() returning null
    // would throw here.
    if (!hasArguments) {
      userId = getArguments().getString("id");
      if (TextUtils.isEmpty(userId)) {
        userId = UserInfoBean.getMySelfUserInfo().getId();
      }
      type=getArguments().getString("type");
    }

    bindViews(view);
    return view;
  }

  private void bindViews(View view) {
    emptyView = (EmptyView) view.findViewById(R.id.empty_view);
    emptyView.setTextView(getResources().getString(R.string.empty_home));


    recyclerView = (RecyclerView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
    final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
    recyclerView.setLayoutManager(layoutManager);
    adapter = new UserListAdapter(context, users);
    recyclerView.setAdapter(adapter);
    recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
      }
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Paging starts when the last row is fully in view: with 20 users, getItemCount() is 20
        // and reaching position 19 calls loadNextPage(). The "> 0" test rules out a single-row
        // list and the -1 returned when no row is visible.
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        // 判断是否滚动到底部
        if ( lastVisibleItemPosition >0 && lastVisibleItemPosition == layoutManager
            .getItemCount() - 1) {
          if (hasMore) {
            loadNextPage(type);
          }
        }
      }
    });
    // The first request goes out as soon as the views exist, so type must already be set by
    // setTarget() or the arguments.
    loadFirstPage(type);
  }

  /**
   * An empty type returns before any request, leaving the layout as inflated. Otherwise it resets
   * hasMore and, on success, replaces rather than extends the users list.
   */
  private void loadFirstPage(final String targetType) {
    if (TextUtils.isEmpty(targetType)) {
      return;
    }
    hasMore = true;
    relationSubscription =
        RelationManager.getInstance((RxAppCompatActivity) getActivity()).loadRelations (
            userId,targetType,new ApiObserver<List<UserInfoBean>>(
            new AbstractResultCallback<List<UserInfoBean>>() {
              @Override
              public boolean accepts(ApiError error) {
                // Every error switches to the empty view; the list's contents are left as they
                // were.
                showEmpty();
                return true;
              }

              @Override
              public void onResult(List<UserInfoBean> result) {
                // On an empty result the users list is kept as it was and hasMore stays true.
                if (result.isEmpty()) {
                  if(followerType.equals(targetType)) {
                    showEmptyMessage("别灰心，总会有人欣赏你哒~");
                  } else if(followingType.equals(targetType)) {
                    showEmptyMessage("居然没有关注，真可耻哒~");
                  }
                  return;
                }
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                users.clear();
                users.addAll(result);
                adapter.notifyDataSetChanged();
                // A full page of 20 keeps paging on. For 45 users, the pages come back as 20, 20
                // and 5, and only the third sets hasMore to false. For exactly 40, a third request
                // returns 0 and ends it.
                if (result.size() < 20) {
                  hasMore = false;
                }
              }
            }, context));
  }

  private void loadNextPage(final String targetType) {
    if (TextUtils.isEmpty(targetType)) {
      return;
    }
    // A request still pending holds paging until its page has arrived.
    if (!hasMore || (relationSubscription != null && !relationSubscription.isUnsubscribed())) {
      return;
    }
    // With nothing loaded yet there is no last id to page from, so it falls back to a first-page
    // load.
    if (users.isEmpty()) {
      loadFirstPage(targetType);
    } else {
      relationSubscription =
          RelationManager.getInstance((RxAppCompatActivity) getActivity()).loadRelationsFrom (
              userId,targetType,Integer.parseInt(users.get(users.size()-1).getId()),
              new ApiObserver<List<UserInfoBean>>(
                  new ResultCallback<List<UserInfoBean>>() {
                    @Override
                    public void onResult(List<UserInfoBean> result) {
                      // Results are appended with no check for users already in the list.
                      users.addAll(result);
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
    // Cancels only the request held in relationSubscription, so no callback touches the views
    // after they are gone.
    if (relationSubscription != null && !relationSubscription.isUnsubscribed()) {
      relationSubscription.unsubscribe();
    }
  }
  protected void showEmpty() {
    emptyView.setVisibility(View.VISIBLE);
    recyclerView.setVisibility(View.GONE);
  }

  protected void showEmptyMessage(String message) {
    // showEmpty() runs first, so the message lands on an empty view that is already shown.
    showEmpty();
    emptyView.setTextView(message);
  }
}
