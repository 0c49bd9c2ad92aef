/*
 * Shows the signed-in user's profile screen: a sticky top area holding header, order and reward
 * views, above a tab strip whose pages list that user's content. initViews sends users without a
 * stored token to the login screen; otherwise it shows the stored user at once. loadProfile then
 * fetches the profile on each resume, whenever the fragment is shown again and on each VoidPayload
 * event. The result flows through bindStats, bindUserInfo and bindOrder. bindStats picks viewer or
 * creator tabs by role, writes counts into the shared ProfileTab titles and sets a new pager
 * adapter, whose pages come from ProfileTab.createFragment.
 */
package tv.teldetia.VideoShop.fragments.person;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gxz.library.StickyNavLayout;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import rx.Subscription;

import framework.event.Payload;
import framework.event.payload.VoidPayload;
import framework.http.base.ApiError;

import java.util.ArrayList;
import java.util.List;

import tv.teldetia.VideoShop.BaseFragment;
import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.api.callback.AbstractResultCallback;
import tv.teldetia.VideoShop.api.client.MessageApi;
import tv.teldetia.VideoShop.api.entity.response.ProfileResponse;
import tv.teldetia.VideoShop.api.observer.ApiObserver;
import tv.teldetia.VideoShop.bean.UserInfoBean;
import tv.teldetia.VideoShop.business.user.activity.LoginActivity;
import tv.teldetia.VideoShop.business.user.view.UserCenterView;
import tv.teldetia.VideoShop.business.user.view.UserHeaderView;
import tv.teldetia.VideoShop.business.user.view.UserRewardView;

public class PersonFragment extends BaseFragment {
    private StickyNavLayout stickyNavLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private RelativeLayout headerContainer;
    private LinearLayout centerContainer;
    private LinearLayout rewardContainer;
    /**
     * Both views are built once in initViews and reused; later binds update these instances rather
     * than replacing them.
     */
    public UserHeaderView headerView;
    public UserCenterView orderView;

    /**
     * Last order and account sections from a profile result. Both stay null until a result
     * arrives, and accountBean is also read when a failed load falls back to the stored user.
     */
    private ProfileResponse.OrderBean orderBean = null;
    private ProfileResponse.AccountBean accountBean = null;

    protected View rootView;
    protected UserInfoBean userInfo;

    /**
     * Handle of the profile request in flight; it is cancelled before a new request starts and
     * released after a result is bound.
     */
    private Subscription profileSubscription;

    /**
     * Every fragment handed to the pager. This class only adds to it, so it grows each time an
     * adapter asks for a page.
     */
    List<Fragment> fragments = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent, so its root layout parameters are not applied;
        // the VoidPayload subscription is what lets onEvent reload the profile.
        rootView = inflater.inflate(R.layout.fragment_me, null);
        subscribe(VoidPayload.class);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the counts reflect the server each time the screen returns
        // to the foreground.
        loadProfile();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment switched with show and hide gets no onResume when it becomes visible again,
        // so the reload also happens here; hiding does nothing.
        if (!hidden)
            loadProfile();
    }

    protected void loadProfile() {
        // Only a stored user is required here, whereas checkLoggedIn also demands a non-empty
        // token.
        if (UserInfoBean.getMySelfUserInfo() == null)
            return;
        // A load still pending is cancelled, so the field holds the only request that can answer.
        if (profileSubscription != null)
            profileSubscription.unsubscribe();
        // context is cast to RxAppCompatActivity, so the host must be one or the cast throws.
        profileSubscription = MessageApi.getInstance((RxAppCompatActivity) context)
                .getMyProfile(new ApiObserver(new AbstractResultCallback<ProfileResponse>() {
                    // On failure, fall back to the locally stored user
                    @Override
                    public boolean accepts(ApiError error) {
                        // Returning true marks the error as handled by this callback; with no
                        // stored user it returns false and leaves the error unhandled here.
                        if (UserInfoBean.getMySelfUserInfo() != null) {
                            // profile is null here, so the liked count shows empty, while video,
                            // following and follower counts come from the stored user and
                            // accountBean keeps its last value.
                            bindStats(UserInfoBean.getMySelfUserInfo(), null);
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public void onResult(ProfileResponse profile) {
                        if (profile != null) {
                            // The fields are assigned before bindStats, because bindStats reads
                            // accountBean for hosts and the tab pages read userInfo's id.
                            userInfo = profile.getUser();
                            orderBean = profile.getOrder();
                            accountBean = profile.getAccount();
                            bindStats(userInfo, profile);
                            bindUserInfo(userInfo);
                            bindOrder(orderBean);
                            profileSubscription.unsubscribe();
                        }
                    }
                }, context));
    }

    protected void initViews(@NonNull View root) {
        tabLayout = (TabLayout) root.findViewById(R.id.id_stickynavlayout_indicator);
        stickyNavLayout = (StickyNavLayout) root.findViewById(R.id.id_stick);
        viewPager = (ViewPager) root.findViewById(R.id.id_stickynavlayout_viewpager);
        headerContainer = (RelativeLayout) root.findViewById(R.id.id_user_header);
        centerContainer = (LinearLayout) root.findViewById(R.id.id_user_center);
        rewardContainer = (LinearLayout) root.findViewById(R.id.id_user_center2);
        headerView = new UserHeaderView(context);
        orderView = new UserCenterView(context);


        // A logged-out user is sent to login and nothing is bound. Otherwise the stored user is
        // shown with orderBean still null and an empty ProfileResponse, so tabs exist before the
        // server answers.
        if (!checkLoggedIn()) {
            bindUserInfo(userInfo);
            bindOrder(orderBean);
            bindStats(userInfo, new ProfileResponse());
        }
    }

    /**
     * Returns true when the user has to log in; the login screen is opened in that case.
     */
    protected boolean checkLoggedIn() {
        // TextUtils.isEmpty treats a null token as empty, so a user without a token is also sent
        // to login.
        if (UserInfoBean.getMySelfUserInfo() == null || TextUtils.isEmpty(UserInfoBean.getMySelfUserInfo().getToken())) {
            LoginActivity.launchClearTask(getActivity());
            return true;
        } else {
            userInfo = UserInfoBean.getMySelfUserInfo();
        }
        return false;
    }

    protected void bindUserInfo(UserInfoBean userInfo) {
        headerView.setData(userInfo);
        addHeaderView(headerView);

    }

    protected void addHeaderView(View view) {
        // The container is filled only once; later calls find a child and do nothing, so
        // updateTopViews runs only when the sticky top area actually changed.
        if (headerContainer.getChildCount() == 0) {
            headerContainer.addView(view);
            stickyNavLayout.updateTopViews();
        }
    }

    protected void bindAccount(ProfileResponse.AccountBean account) {

        // Nothing is shown without an account, which is the case before the first successful load.
        if (account != null) {
            UserRewardView rewardView = new UserRewardView(context, account);
            addRewardView(rewardView);
        }
    }

    protected void addCenterView(View view) {
        if (centerContainer.getChildCount() == 0) {
            centerContainer.addView(view);
            stickyNavLayout.updateTopViews();
        }
    }

    protected void addRewardView(View view) {
        if (rewardContainer.getChildCount() == 0) {
            rewardContainer.addView(view);
            stickyNavLayout.updateTopViews();
        }
    }

    protected void bindOrder(ProfileResponse.OrderBean order) {
        orderView.setOrderCount(order);
        addCenterView(orderView);
    }

    protected void bindStats(UserInfoBean userInfo, ProfileResponse profile) {
        // The role check below is separate, so a host also falls into the creator branch and gets
        // both the reward section and creator tabs.
        if (userInfo.getRole() == UserInfoBean.ROLE_HOST) {
            bindAccount(accountBean);
        }
        if (userInfo.getRole() == UserInfoBean.ROLE_CUSTOM) {
            // Example: a viewer with a liked count of 5, following "3" and null followers gets the
            // titles "已喜欢 5", "关注 3" and "粉丝 ", the last with a trailing space.
            setStatText(ProfileTab.VIEWER_TABS[0], orEmpty(profile == null ? "" : profile.getLiked_video_num() + ""));
            setStatText(ProfileTab.VIEWER_TABS[1], orEmpty(userInfo.getFollowing()));
            setStatText(ProfileTab.VIEWER_TABS[2], orEmpty(userInfo.getFollowers()));
            // Titles are written before setTabs, since the new adapter hands them to TabLayout
            // through getPageTitle.
            setTabs(ProfileTab.VIEWER_TABS);
        } else {
            setStatText(ProfileTab.CREATOR_TABS[0], orEmpty(userInfo.getVideoNum()));
            setStatText(ProfileTab.CREATOR_TABS[1], orEmpty(profile == null ? "" : profile.getLiked_video_num() + ""));
            setStatText(ProfileTab.CREATOR_TABS[2], orEmpty(userInfo.getFollowing()));
            setStatText(ProfileTab.CREATOR_TABS[3], orEmpty(userInfo.getFollowers()));
            setTabs(ProfileTab.CREATOR_TABS);

        }
    }

    /**
     * Both null and "" yield ""; any other string is returned unchanged.
     */
    protected String orEmpty(String number) {
        return TextUtils.isEmpty(number) ? "" : number;
    }

    protected void setStatText(ProfileTab tab, String number) {
        // The title is stored on the enum constant, so it is shared with every other screen that
        // uses the same ProfileTab.
        tab.setTitle(tab.getLabel() + " " + number);
    }

    protected void setTabs(ProfileTab[] tabs) {
        // A new adapter is set on every bind, and setupWithViewPager then rebuilds the tab strip
        // from that adapter's page titles.
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), tabs));
        tabLayout.setupWithViewPager(viewPager);
    }

    protected Fragment createTabFragment(ProfileTab[] tabs, int index) {
        // userInfo must be non-null here. The tab either reuses its cached fragment, retargeted to
        // this id, or builds a new one.
        Fragment tabContent = tabs[index].createFragment(userInfo.getId());
        fragments.add(tabContent);
        return tabContent;
    }

    /**
     * Adapter over a fixed tab array; FragmentPagerAdapter calls getItem only for a position whose
     * fragment it cannot find in the child fragment manager.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private ProfileTab[] tabs;

        public TabPagerAdapter(FragmentManager fm, ProfileTab[] tabs) {
            super(fm);
            this.tabs = tabs;
        }

        @Override
        public Fragment getItem(int position) {
            return createTabFragment(tabs, position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns the mutable title written by setStatText, not the fixed label.
            return tabs[position].getTitle();
        }

        @Override
        public int getCount() {
            return tabs.length;
        }
    }

    @Override
    public <T extends Payload> void onEvent(T event) {
        super.onEvent(event);
        // Any VoidPayload reloads the profile; other payloads only reach the base class.
        if (event instanceof VoidPayload) {
            loadProfile();
        }

    }
}
