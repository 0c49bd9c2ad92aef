/*
 * Feeds a horizontal RecyclerView with one card per video in the list it is given, showing the
 * cover, the owner's avatar and name, and a price. onCreateViewHolder inflates the card layout,
 * and CollectionViewHolder looks up its five views once per card. onBindViewHolder then fills
 * those views from the video at that position. Taps on four of the views go to a single
 * OnItemClickListener, set through setListener, which receives only the position.
 */
package tv.teldetia.VideoShop.fragments.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.bean.VideoBean;

public class CollectionVideoAdapter extends RecyclerView.Adapter<CollectionVideoAdapter.CollectionViewHolder>{
    private Context context;
    /**
     * Kept as given, not copied, so changes to the caller's list appear after a notify. A null
     * list counts as empty in getItemCount.
     */
    private List<VideoBean> videos;
    private OnItemClickListener listener;

    public CollectionVideoAdapter(Context context,List<VideoBean> list) {
        this.context = context;
        this.videos = list;
    }


    @Override
    public CollectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCollectionHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(CollectionViewHolder holder, int position) {
        bindCollection(holder,position);
    }

    @Override
    public int getItemCount() {
        return videos == null ? 0 : videos.size();
    }

    public CollectionViewHolder createCollectionHolder(ViewGroup parent, int viewType){
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.item_album_item_collection,parent,false);
        return new CollectionViewHolder(itemView);
    }

    public void bindCollection(final CollectionViewHolder holder, final int position){
        VideoBean collectionVideo = videos.get(position);
        holder.cover.setImageURI(collectionVideo.getCover());
        holder.avatar.setImageURI(collectionVideo.getOwner().getHeadImage());
        holder.nameView.setText(collectionVideo.getOwner().getName());
        // Only the first product's price is shown, and a video with no products shows "¥0".
        // Example: products priced 25 and then 40 give "¥25".
        holder.priceView.setText("¥"+(collectionVideo.getProducts().size() > 0? collectionVideo.getProducts().get(0).getPrice():"0"));

        // The listener field is read when the tap happens, not at bind time, so a listener set
        // after binding still gets taps. While it is null, taps do nothing. The position passed on
        // is the one captured at this bind.
        View.OnClickListener videoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    listener.onItemClick(position);
                }
            }
        };

        // The avatar gets no listener, so a tap on it does nothing here.
        holder.cover.setOnClickListener(videoClickListener);
        holder.nameView.setOnClickListener(videoClickListener);
        holder.priceView.setOnClickListener(videoClickListener);
        holder.playIcon.setOnClickListener(videoClickListener);
    }

    public class CollectionViewHolder extends RecyclerView.ViewHolder{
        private SimpleDraweeView cover;
        private SimpleDraweeView avatar;
        private TextView nameView;
        private TextView priceView;
        private ImageButton playIcon;

        public CollectionViewHolder(View view){
            super(view);
            cover = (SimpleDraweeView)view.findViewById(R.id.item_album_item_collection_cover);
            avatar = (SimpleDraweeView)view.findViewById(R.id.item_album_item_collection_head);
            nameView = (TextView)view.findViewById(R.id.item_album_item_collection_name);
            priceView = (TextView)view.findViewById(R.id.item_album_item_collection_price);
            playIcon = (ImageButton)view.findViewById(R.id.item_album_item_collection_cover_icon);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public OnItemClickListener getListener() {
        return listener;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
