/*
 * Defines the profile pager's tabs as enum constants, each with a label, a title that changes at
 * runtime and a factory that returns the tab's content fragment for a user id. All the factories
 * share one static fragment map, each under its own key, so a fragment no manager holds is
 * retargeted and handed out again. PUBLISHED, CLAIMED and LIKED yield ListFragment pages, and the
 * follow tabs yield FocusListFragment pages. Three static arrays group the constants into the tab
 * sets that screens pass to their pagers.
 */
package tv.teldetia.VideoShop.fragments.person;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import tv.teldetia.VideoShop.fragments.person.view.FocusListFragment;
import tv.teldetia.VideoShop.fragments.person.view.ListFragment;

/**
 * Definition of profile tabs for both viewer and creator.
 */
public enum ProfileTab {

    /**
     * Each constant keeps one fragment per cache key. Later calls re-target the cached fragment to
     * the new id instead of building another, unless a fragment manager still holds it (another
     * profile screen); then a new one is built and cached.
     */
    PUBLISHED("已发布") {

        // The bundle carries the id and this constant's ordinal as an int "type"; it is attached
        // only on the path that builds a new fragment.
        @Override
        public Fragment createFragment(String id) {
            Fragment fragment;
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            // Ordinals follow declaration order (PUBLISHED 0, CLAIMED 1, LIKED 2), so reordering
            // the constants changes the type each list receives.
            bundle.putInt("type", PUBLISHED.ordinal());
            // getFragmentManager() is null for a fragment never added or no longer added. The
            // reuse path goes through ListFragment's own setArguments(id, tab) overload, not the
            // bundle built above.
            if (fragmentCache.get("PUBLISHED") != null && fragmentCache.get("PUBLISHED").getFragmentManager() == null) {
                ((ListFragment) fragmentCache.get("PUBLISHED")).setArguments(id, PUBLISHED);
                fragment = fragmentCache.get("PUBLISHED");
            } else {
                // The new fragment replaces the cached entry, so a fragment still held by a
                // manager drops out of the cache but stays with that manager.
                fragment = new ListFragment();
                fragment.setArguments(bundle);
                fragmentCache.put("PUBLISHED", fragment);
            }
            return fragment;
        }
    }, CLAIMED("已认领") {

        @Override
        public Fragment createFragment(String id) {
            Fragment fragment;
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            bundle.putInt("type", CLAIMED.ordinal());
            if (fragmentCache.get("CLAIMED") != null && fragmentCache.get("CLAIMED").getFragmentManager() == null) {
                ((ListFragment) fragmentCache.get("CLAIMED")).setArguments(id, CLAIMED);
                fragment = fragmentCache.get("CLAIMED");
            } else {
                fragment = new ListFragment();
                fragment.setArguments(bundle);
                fragmentCache.put("CLAIMED", fragment);
            }
            return fragment;
        }
    }, LIKED("已喜欢") {

        @Override
        public Fragment createFragment(String id) {
            Fragment fragment;
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            bundle.putInt("type", LIKED.ordinal());
            if (fragmentCache.get("LIKED") != null && fragmentCache.get("LIKED").getFragmentManager() == null) {
                ((ListFragment) fragmentCache.get("LIKED")).setArguments(id, LIKED);
                fragment = fragmentCache.get("LIKED");
            } else {
                fragment = new ListFragment();
                fragment.setArguments(bundle);
                fragmentCache.put("LIKED", fragment);
            }
            return fragment;
        }
    }, FOCUSED("关注") {

        // Follow tabs pass "type" as the string "following" or "follower" instead of an ordinal,
        // and reuse goes through FocusListFragment.setTarget.
        @Override
        public Fragment createFragment(String id) {
            Fragment fragment;
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            bundle.putString("type", "following");
            // The cache key "TYPE_FOLLOWING" differs from the constant's name, unlike the list
            // tabs' keys.
            if (fragmentCache.get("TYPE_FOLLOWING") != null && fragmentCache.get("TYPE_FOLLOWING").getFragmentManager() == null) {
                ((FocusListFragment) fragmentCache.get("TYPE_FOLLOWING")).setTarget(id, "following");
                fragment = fragmentCache.get("TYPE_FOLLOWING");
            } else {
                fragment = new FocusListFragment();
                fragment.setArguments(bundle);
                fragmentCache.put("TYPE_FOLLOWING", fragment);
            }
            return fragment;
        }
    }, FANS("粉丝") {

        @Override
        public Fragment createFragment(String id) {
            Fragment fragment;
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            bundle.putString("type", "follower");
            if (fragmentCache.get("TYPE_FOLLOWER") != null && fragmentCache.get("TYPE_FOLLOWER").getFragmentManager() == null) {
                ((FocusListFragment) fragmentCache.get("TYPE_FOLLOWER")).setTarget(id, "follower");
                fragment = fragmentCache.get("TYPE_FOLLOWER");
            } else {
                fragment = new FocusListFragment();
                fragment.setArguments(bundle);
                fragmentCache.put("TYPE_FOLLOWER", fragment);
            }
            return fragment;
        }
    }, FOCUSED2("关注") {

        // Same label and list type as FOCUSED, but a separate cache key, so the publisher tab set
        // gets its own instance apart from the one FOCUSED caches; FANS2 mirrors FANS the same
        // way.
        @Override
        public Fragment createFragment(String id) {
            Fragment fragment;
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            bundle.putString("type", "following");
            if (fragmentCache.get("TYPE_FOLLOWING2") != null && fragmentCache.get("TYPE_FOLLOWING2").getFragmentManager() == null) {
                ((FocusListFragment) fragmentCache.get("TYPE_FOLLOWING2")).setTarget(id, "following");
                fragment = fragmentCache.get("TYPE_FOLLOWING2");
            } else {
                fragment = new FocusListFragment();
                fragment.setArguments(bundle);
                fragmentCache.put("TYPE_FOLLOWING2", fragment);
            }
            return fragment;
        }
    }, FANS2("粉丝") {

        @Override
        public Fragment createFragment(String id) {
            Fragment fragment;
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            bundle.putString("type", "follower");
            if (fragmentCache.get("TYPE_FOLLOWER2") != null && fragmentCache.get("TYPE_FOLLOWER2").getFragmentManager() == null) {
                ((FocusListFragment) fragmentCache.get("TYPE_FOLLOWER2")).setTarget(id, "follower");
                fragment = fragmentCache.get("TYPE_FOLLOWER2");
            } else {
                fragment = new FocusListFragment();
                fragment.setArguments(bundle);
                fragmentCache.put("TYPE_FOLLOWER2", fragment);
            }
            return fragment;
        }
    };

    /**
     * Each constant supplies its own body; callers pass the id of the user whose content the tab
     * should list.
     */
    public abstract Fragment createFragment(String id);

    /**
     * Positions matter, because callers write stats into entries by index; for example,
     * CREATOR_TABS[0] is CLAIMED and VIEWER_TABS[0] is LIKED.
     */
    public static ProfileTab[] VIEWER_TABS = {LIKED, FOCUSED, FANS};
    /**
     * LIKED, FOCUSED and FANS appear in two arrays, so a title set through one array shows up in
     * the other.
     */
    public static ProfileTab[] CREATOR_TABS = {CLAIMED, LIKED, FOCUSED, FANS};
    public static ProfileTab[] PUBLISHER_TABS = {PUBLISHED, FOCUSED2, FANS2};
    /**
     * title is what the pager displays and is rewritten at runtime, while label is the text set at
     * construction that prefixes the counts.
     */
    private String title;
    private String label;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * One map shared by every constant and every caller for the life of the process; each constant
     * uses its own key, so entries never collide.
     */
    private static Map<String, Fragment> fragmentCache = new HashMap<>();


    ProfileTab(String label) {
        this.label = label;
    }

    String getLabel() {
        return label;
    }

    /**
     * The change reaches every user of this constant, since each enum constant is a single
     * instance.
     */
    public void setLabel(String content) {
        this.label = content;

    }

}
