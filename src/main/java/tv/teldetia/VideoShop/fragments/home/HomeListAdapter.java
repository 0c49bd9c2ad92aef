/*
 * Builds the rows of a pinned-section home list from one mixed list of items, choosing the kind of
 * row from each item's runtime class and, for albums, from a type string. getItemViewType maps
 * each item to one of five codes, and getView sends each code to its own builder. Every builder
 * reuses a recycled row through a HomeListViewHolder kept in the view's tag. Album rows nest a
 * horizontal RecyclerView driven by UserVideoAdapter or CollectionVideoAdapter, and taps on a
 * cover or a nested video start playback through playVideo. Video rows run a front/back flip
 * through a per-row AnimationHelper.
 */
package tv.teldetia.VideoShop.fragments.home;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.hb.views.PinnedSectionListView;

import java.io.Serializable;
import java.text.ParseException;
import java.util.List;

import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.bean.AlbumBean;
import tv.teldetia.VideoShop.bean.VideoBean;
import tv.teldetia.VideoShop.business.video.activity.VideoPlayActivity;
import tv.teldetia.VideoShop.util.AnimationHelper;
import tv.teldetia.VideoShop.util.DensityUtils;
import tv.teldetia.VideoShop.util.FormatUtil;
import tv.teldetia.VideoShop.widget.WatchAndLikeView;

public class HomeListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter{
    /**
     * Codes run from 0 to 4, matching getViewTypeCount's 5. The list recycles a row only into a
     * row with the same code, so a convertView handed to a builder was built by that same builder.
     */
    public static final int TYPE_SECTION = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_COLLECTION = 2;
    public static final int TYPE_USER = 3;
    public static final int TYPE_FEED = 4;

    /**
     * Album type strings are compared ignoring case. An album with any other type gets code -1.
     */
    private static final String userType = "user";
    private static final String collectionType = "collection";

    /**
     * Held as given, not copied. A null list counts as empty in getCount.
     */
    private List<Serializable> items;
    /**
     * Package-visible so FollowClickListener can cast it to RxAppCompatActivity for the follow
     * request, which needs it to be one.
     */
    Context context;
    private HomeSpacingDecoration spacing;

    public HomeListAdapter(Context context,List result){
        this.context = context;
        items = result;
        // A single decoration, 9 dp converted to pixels, shared by the nested lists of all album
        // rows.
        spacing = new HomeSpacingDecoration(DensityUtils.dpToPx(this.context, 9.0F));
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only section title rows are pinned.
        return viewType == TYPE_SECTION;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A position past the end gives -1 instead of failing inside items.get.
        if (position >= items.size()) {
            return -1;
        }
        // The HomeVideoBean test runs before the VideoBean test, so an item that passes it is
        // reported as TYPE_FEED, never as TYPE_VIDEO.
        if (items.get(position) instanceof HomeVideoBean) {
            return TYPE_FEED;
        } else if (items.get(position) instanceof VideoBean) {
            return TYPE_VIDEO;
        } else if (items.get(position) instanceof AlbumBean) {
            // getType() must be non-null for an album. An album whose type is neither "user" nor
            // "collection" falls through to -1.
            if (((AlbumBean) items.get(position)).getType().equalsIgnoreCase(userType)) {
                return TYPE_USER;
            } else if (((AlbumBean) items.get(position)).getType().equalsIgnoreCase(collectionType)) {
                return TYPE_COLLECTION;
            }
        } else if (items.get(position) instanceof SerializableText) {
            return TYPE_SECTION;
        }
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    /**
     * A type of -1 matches no branch and gets an empty view, since the list recycles no row for it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (this.getItemViewType(position) == TYPE_VIDEO) {
            convertView = getVideoView(convertView,position);
        } else if (this.getItemViewType(position) == TYPE_USER) {
            convertView = getUserAlbumView(convertView,position);
        } else if (this.getItemViewType(position) == TYPE_COLLECTION) {
            convertView = getCollectionAlbumView(convertView,position);
        } else if (this.getItemViewType(position) == TYPE_SECTION) {
            convertView = getSectionView(convertView,position);
        } else if (this.getItemViewType(position) == TYPE_FEED) {
            // Feed rows share getVideoView, and therefore the video layout, with TYPE_VIDEO rows.
            convertView = getVideoView(convertView,position);
        } else if (convertView == null) {
            convertView = new View(context);
        }
        return convertView;
    }

    private View getUserAlbumView(View convertView, int position) {
        HomeListViewHolder holder;
        if (convertView == null) {
            holder = new HomeListViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_main_list_album_user, null);
            holder.albumCover = (SimpleDraweeView) convertView.findViewById(R.id.item_album_cover);
            holder.videoList = (RecyclerView) convertView.findViewById(R.id.item_album_video_list);
            holder.followButton = (Button) convertView.findViewById(R.id.item_album_focus_btn);
            convertView.setTag(holder);
        } else {
            holder = (HomeListViewHolder) convertView.getTag();
        }
        final AlbumBean album = (AlbumBean) items.get(position);
        holder.albumCover.setImageURI(Uri.parse(album.getCover()));

        // A fresh adapter and layout manager are made on every bind. This way a recycled row's
        // nested list shows this album's videos, and its taps refer to this album.
        UserVideoAdapter adapter = new UserVideoAdapter(context,album.getVideos());
        LinearLayoutManager layoutManager = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
        holder.videoList.setLayoutManager(layoutManager);
        // Removing the decoration before adding it keeps a recycled row from stacking the shared
        // decoration once per bind, which would widen the gaps each time.
        holder.videoList.removeItemDecoration(this.spacing);
        holder.videoList.addItemDecoration(this.spacing);
        holder.videoList.setAdapter(adapter);
        adapter.setListener(new UserVideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The nested position is used as the start offset into the album's video list.
                playVideo(album.getVideos(),position);
            }
        });
        holder.albumCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A cover tap plays the album from its first video.
                playVideo(album.getVideos(),0);
            }
        });

        // Only the text "true", in any case, counts as followed. getFollowed() must not be null.
        boolean followed = album.getOwner().getFollowed().equalsIgnoreCase("true"); //已关注
        if (followed) {
            //若已关注隐藏"关注"按钮
            holder.followButton.setVisibility(View.GONE);
        } else {
            // Visibility is set on both branches because a recycled row may still carry a hidden
            // button from another album.
            holder.followButton.setVisibility(View.VISIBLE);
            holder.followButton.setText(context.getResources().getString(R.string.focus));
        }
        // The followed flag is fixed at bind time. After a successful follow, FollowCallback marks
        // the owner followed and calls notifyDataSetChanged, and the rebind that follows hides the
        // button.
        holder.followButton.setOnClickListener(new FollowClickListener(this, followed, holder, album));
        return convertView;
    }

    private View getCollectionAlbumView(View convertView, int position) {
        HomeListViewHolder holder;
        if (convertView == null) {
            holder = new HomeListViewHolder();
            // This layout has no follow button, so holder.followButton stays null for collection
            // rows.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_main_list_album_collection, null);
            holder.albumCover = (SimpleDraweeView) convertView.findViewById(R.id.item_album_cover);
            holder.videoList = (RecyclerView) convertView.findViewById(R.id.item_album_video_list);
            convertView.setTag(holder);
        } else {
            holder = (HomeListViewHolder) convertView.getTag();
        }
        final AlbumBean album = (AlbumBean) items.get(position);
        holder.albumCover.setImageURI(Uri.parse(album.getCover()));

        // Uses the same per-bind adapter, layout manager and decoration handling as the user album
        // row, but with collection cards.
        CollectionVideoAdapter adapter = new CollectionVideoAdapter(context,album.getVideos());
        LinearLayoutManager layoutManager = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
        holder.videoList.setLayoutManager(layoutManager);
        holder.videoList.removeItemDecoration(this.spacing);
        holder.videoList.addItemDecoration(this.spacing);
        holder.videoList.setAdapter(adapter);
        adapter.setListener(new CollectionVideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                playVideo(album.getVideos(),position);
            }
        });
        holder.albumCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playVideo(album.getVideos(),0);
            }
        });
        return convertView;
    }

    private View getSectionView(View convertView, int position) {
        HomeListViewHolder holder;
        if (convertView == null) {
            holder = new HomeListViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_main_list_section, null);
            holder.sectionTitle = (TextView) convertView.findViewById(R.id.item_section);
            convertView.setTag(holder);
        } else {
            holder = (HomeListViewHolder) convertView.getTag();
        }
        SerializableText st = (SerializableText) items.get(position);
        holder.sectionTitle.setText(st.text);
        // TextUtils.isEmpty treats null and "" alike. An empty section keeps its row, but its
        // title takes no space.
        if (TextUtils.isEmpty(st.text)) {
            holder.sectionTitle.setVisibility(View.GONE);
        } else {
            holder.sectionTitle.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private View getVideoView(View convertView, final int position) {
        final HomeListViewHolder holder;
        if (convertView == null) {
            holder = new HomeListViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_main_list_video, null);
            holder.cover = (SimpleDraweeView) convertView.findViewById(R.id.item_cover);
            holder.head = (SimpleDraweeView) convertView.findViewById(R.id.item_head);
            holder.subject = (TextView) convertView.findViewById(R.id.item_video_subject);
            holder.watchLike = (WatchAndLikeView) convertView.findViewById(R.id.item_video_watch_like);
            holder.price = (TextView) convertView.findViewById(R.id.item_video_price);
            holder.duration = (TextView) convertView.findViewById(R.id.item_video_duration);
            holder.frontLayout = (LinearLayout) convertView.findViewById(R.id.item_video_anim_layout1);
            holder.backLayout = (LinearLayout) convertView.findViewById(R.id.item_video_anim_layout2);
            holder.titleName = (TextView) convertView.findViewById(R.id.item_video_name);
            holder.desc = (TextView) convertView.findViewById(R.id.item_video_user_desc);
            holder.switchBtn = (ImageView) convertView.findViewById(R.id.item_video_switch_btn);
            // Each video row owns one AnimationHelper for as long as the row exists, kept in the
            // holder.
            holder.animator = new AnimationHelper();
            convertView.setTag(holder);
        } else {
            holder = (HomeListViewHolder) convertView.getTag();
        }
        // The helper is cancelled before any of this row's views are reset and before a new flip
        // is requested below.
        holder.animator.cancel();

        // TYPE_FEED items also arrive here, so they must be VideoBean instances for this cast to
        // succeed.
        VideoBean video = (VideoBean) items.get(position);

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(video.getCover()).build();
        holder.cover.setController(controller);
        holder.head.setImageURI(Uri.parse(video.getOwner().getHeadImage()));
        holder.subject.setText(video.getSubject());
        holder.watchLike.setWatchNum(video.getViewNum());
        holder.watchLike.setLikeNum(video.getLikeNum());
        // Shows the first product's price, or "¥0" for a video with no products.
        holder.price.setText("¥"+(video.getProducts().size() > 0? video.getProducts().get(0).getPrice():"0"));
        // If formatting fails, the row shows no duration rather than the previous item's.
        try {
            holder.duration.setText(FormatUtil.formatMinutesSeconds(video.getDuration()));
        } catch (ParseException e) {
            e.printStackTrace();
            holder.duration.setText("");
        }

        holder.titleName.setText(video.getOwner().getName());
        holder.desc.setText(video.getOwner().getDesc());

        // A tap on the front face calls flip toward the back with 0L, the reverse direction of the
        // bind-time call below.
        holder.frontLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("xxx","rotation back" + position);
                holder.animator.flip(holder.frontLayout,holder.backLayout,0L);
            }
        });

        // Every bind resets both faces: the back is shown, the front hidden, and both have zero X
        // rotation, because a recycled row may have been left flipped or partway through a turn.
        holder.backLayout.setVisibility(View.VISIBLE);
        holder.backLayout.setRotationX(0f);
        holder.frontLayout.setVisibility(View.INVISIBLE);
        holder.frontLayout.setRotationX(0f);
        Log.d("xxx","rotation" + position);
        // Each bound row starts on its back face, and flip is called from back to front with
        // 3000L, compared with 0L for a tap.
        holder.animator.flip(holder.backLayout,holder.frontLayout,3000L);

        return convertView;
    }

    /**
     * One holder shape serves all row kinds. Each builder sets only the fields its own layout
     * needs and leaves the rest null.
     */
    class HomeListViewHolder {
        AnimationHelper animator;
        SimpleDraweeView cover;
        SimpleDraweeView head;
        TextView subject;
        WatchAndLikeView watchLike;
        TextView price;
        TextView duration;

        TextView titleName;
        TextView desc;
        ImageView switchBtn;
        LinearLayout frontLayout;
        LinearLayout backLayout;

        TextView sectionTitle;

        SimpleDraweeView albumCover;
        RecyclerView videoList;
        Button followButton;

        private HomeListViewHolder() {}
    }

    /**
     * Every item gets bottom spacing. With spacing 27, a view where parent.getChildAdapterPosition(view) is 0 gets left
     * 27 and right 13. Others get 13 on both sides.
     */
    class HomeSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public HomeSpacingDecoration(int spacing){
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = spacing;
            if (parent.getChildAdapterPosition(view) == 0){
                outRect.left = spacing;
                outRect.right = spacing / 2;
            }else{
                outRect.left = spacing / 2;
                outRect.right = spacing / 2;
            }
        }

    }

    /**
     * All playback goes through here with the full video list and a start index. For example,
     * tapping the third nested video gives offset 2.
     */
    private void playVideo(List<VideoBean> videos, int offset) {
        VideoPlayActivity.start(context, videos, offset);
    }
}
