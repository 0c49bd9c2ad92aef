/*
 * A LinearLayout that inflates its own layout and shows a horizontal row of user avatars and
 * names; tapping an avatar opens StarInfoActivity for that user. setData replaces the contents of
 * starList, the same list the inner StarAdapter reads, and then notifies the adapter. Views are
 * looked up and the RecyclerView is set up in initViews, reached either from the one-argument
 * constructor or from onFinishInflate. StarSpacingDecoration gives the first avatar a wider left
 * gap than the others.
 */
package tv.teldetia.VideoShop.fragments.home;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.bean.UserInfoBean;
import tv.teldetia.VideoShop.business.user.activity.StarInfoActivity;
import tv.teldetia.VideoShop.util.DensityUtils;

public class RecommendLayout extends LinearLayout{
    private ImageView starImage;
    private RecyclerView recyclerView;
    private StarAdapter starAdapter;
    private View.OnClickListener clickListener;
    /**
     * Created once and never replaced, so the adapter built in initViews always sees its current
     * contents.
     */
    private List<UserInfoBean> starList = new ArrayList<>();
    private Context context;
    /**
     * When the view is built in code, the three-argument constructor has already inflated the
     * layout, so the views are set up right away.
     */
    public RecommendLayout(Context context) {
        this(context,null);
        initViews();
    }

    public RecommendLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public RecommendLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
        this.context = context;
        // Inflates into this view itself, so findViewById in initViews finds the layout's
        // children.
        LayoutInflater.from(context).inflate(R.layout.layout_recommend,this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Skips setup when initViews has already run, so the RecyclerView never gets a second
        // adapter or a second decoration.
        if (recyclerView == null) {
            initViews();
        }
    }

    private void initViews() {
        starImage = (ImageView)findViewById(R.id.recommend_star);
        recyclerView = (RecyclerView)findViewById(R.id.recycle_head);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new StarSpacingDecoration(DensityUtils.dpToPx(context,15.0F)));
        starAdapter = new StarAdapter(starList);
        recyclerView.setAdapter(starAdapter);
    }

    public void setClick(View.OnClickListener clickListener){
        this.clickListener = clickListener;
        // This listener covers taps on the whole layout. Avatar taps are handled by their own
        // listeners.
        setOnClickListener(this.clickListener);
    }

    public void setData(List<UserInfoBean> list){
        starList.clear();
        // Copies into the existing list rather than swapping it, because the adapter holds a
        // reference to starList. The list passed in must not be null.
        starList.addAll(list);
        // The adapter is null only if setData runs before initViews; the list is still filled and
        // shows once the adapter is created.
        if (starAdapter != null) {
            starAdapter.notifyDataSetChanged();
        }
    }

    class StarAdapter extends RecyclerView.Adapter<StarAdapter.StarViewHolder>{
        private List<UserInfoBean> stars;

        public StarAdapter(List<UserInfoBean> starList){
            stars = starList;
        }

        @Override
        public StarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createStarHolder(parent,viewType);
        }

        @Override
        public void onBindViewHolder(StarViewHolder holder, int position) {
            bindStar(holder,position);
        }

        @Override
        public int getItemCount() {
            return stars == null ? 0 : stars.size();
        }

        public StarViewHolder createStarHolder(ViewGroup parent, int viewType){
            LayoutInflater inflater = LayoutInflater.from(context);
            View starView = inflater.inflate(R.layout.item_stars,parent,false);
            return new StarViewHolder(starView);
        }

        public void bindStar(StarViewHolder holder, int position){
            final UserInfoBean star = stars.get(position);
            holder.avatar.setImageURI(Uri.parse(star.getHeadImage()));
            holder.nameView.setText(star.getName());
            // Each bind sets a new listener that captures this star, so a recycled holder opens
            // the star it currently shows.
            holder.avatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    StarInfoActivity.start(context,star);
                }
            });
        }

        public class StarViewHolder extends RecyclerView.ViewHolder{
            SimpleDraweeView avatar;
            TextView nameView;
            public StarViewHolder(View view){
                super(view);
                avatar = (SimpleDraweeView)view.findViewById(R.id.item_star_head);
                nameView = (TextView)view.findViewById(R.id.item_star_name);
            }
        }
    }

    class StarSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public StarSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Integer math divides before it multiplies. With spacing 45, a view where
            // parent.getChildAdapterPosition(view) is 0 gets left 30 and right 22. Every other view gets 22 on both
            // sides.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = spacing / 3 * 2;
                outRect.right = spacing / 2;
            } else {
                outRect.left = spacing / 2;
                outRect.right = spacing / 2;
            }
        }
    }
}
