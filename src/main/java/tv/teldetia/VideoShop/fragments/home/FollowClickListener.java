/*
 * Sends a follow request for an album owner when the follow button is tapped, but only if the
 * owner was not followed when the row was bound. FollowCallback reads this listener's adapter,
 * holder and album to hide the button and refresh the list after success.
 */
package tv.teldetia.VideoShop.fragments.home;

import android.view.View;

import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import tv.teldetia.VideoShop.api.client.RelationManager;
import tv.teldetia.VideoShop.bean.AlbumBean;

class FollowClickListener implements View.OnClickListener {
    final HomeListAdapter adapter;
    final boolean followed;
    final HomeListAdapter.HomeListViewHolder holder;
    final AlbumBean album;

    FollowClickListener(HomeListAdapter adapter, boolean followed,
                               HomeListAdapter.HomeListViewHolder holder, AlbumBean album) {
        this.adapter = adapter;
        this.followed = followed;
        this.holder = holder;
        this.album = album;
    }

    @Override
    public void onClick(View view) {
        if (!this.followed) {
            // 关注
            RelationManager.getInstance((RxAppCompatActivity) this.adapter.context).follow(
                    new FollowCallback(this), this.album.getOwner().getId());
        }
    }
}
