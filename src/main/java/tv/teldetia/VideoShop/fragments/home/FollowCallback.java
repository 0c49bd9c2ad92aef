package tv.teldetia.VideoShop.fragments.home;

import android.view.View;

import tv.teldetia.VideoShop.api.observer.ApiObserver;

class FollowCallback extends ApiObserver {
    final FollowClickListener listener;

    FollowCallback(FollowClickListener listener) {
        this.listener = listener;
    }

    /**
     * Any successful response hides the follow button. AlbumBean's followed value is not changed
     * here.
     */
    @Override
    public void onNext(Object t) {
        this.listener.holder.followButton.setVisibility(View.GONE);
    }
}
