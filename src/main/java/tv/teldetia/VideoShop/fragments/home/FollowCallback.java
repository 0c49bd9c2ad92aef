package tv.teldetia.VideoShop.fragments.home;

import android.view.View;

import tv.teldetia.VideoShop.api.observer.ApiObserver;

class FollowCallback extends ApiObserver {
    final FollowClickListener listener;

    FollowCallback(FollowClickListener listener) {
        this.listener = listener;
    }

    /**
     * Any successful response hides the follow button and marks the album owner followed, so a
     * later bind of the row shows no button either.
     */
    @Override
    public void onNext(Object t) {
        this.listener.holder.followButton.setVisibility(View.GONE);
        this.listener.album.getOwner().setFollowed("true");
        this.listener.adapter.notifyDataSetChanged();
    }
}
