/*
 * Feeds a horizontal RecyclerView with one card per video of an album, showing the cover, the
 * video's subject and a price. onCreateViewHolder inflates the card, and UserVideoViewHolder finds
 * its four views once per card. onBindViewHolder fills those views from the video at that
 * position. Taps on any of the four views go to one OnItemClickListener, set through setListener,
 * which receives only the position.
 */
package tv.teldetia.VideoShop.fragments.home;

import android.content.Context;
import android.net.Uri;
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

public class UserVideoAdapter extends RecyclerView.Adapter<UserVideoAdapter.UserVideoViewHolder> {
    /**
     * Kept as given, not copied. A null list counts as empty in getItemCount.
     */
    private List<VideoBean> videos;
    private Context context;
    private OnItemClickListener listener;

    public UserVideoAdapter(Context context,List<VideoBean> list){
        videos = list;
        this.context = context;
    }

    @Override
    public UserVideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createUserVideoHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(UserVideoViewHolder holder, int position) {
        bindVideo(holder,position);
    }

    @Override
    public int getItemCount() {
        return videos == null ? 0 : videos.size();
    }

    public UserVideoViewHolder createUserVideoHolder(ViewGroup parent, int viewType){
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.item_album_item_user,parent,false);
        return new UserVideoViewHolder(itemView);
    }

    public void bindVideo(final UserVideoViewHolder holder, final int position){
        VideoBean userVideo = videos.get(position);
        // Unlike the collection card, the cover is passed as a parsed Uri, and the text shows the
        // video's subject rather than the owner's name.
        holder.cover.setImageURI(Uri.parse(userVideo.getCover()));
        holder.nameView.setText(userVideo.getSubject());
        // Only the first product's price is shown, and a video with no products shows "¥0".
        holder.priceView.setText("¥"+(userVideo.getProducts().size() > 0? userVideo.getProducts().get(0).getPrice():"0"));

        // The listener field is read at tap time, so a listener set after binding still works.
        // While it is null, taps are dropped. The position passed on is the one from this bind.
        View.OnClickListener videoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    listener.onItemClick(position);
                }
            }
        };

        // All four views share the one listener, so a tap on any part of the card reports the same
        // position.
        holder.cover.setOnClickListener(videoClickListener);
        holder.nameView.setOnClickListener(videoClickListener);
        holder.priceView.setOnClickListener(videoClickListener);
        holder.playIcon.setOnClickListener(videoClickListener);
    }

    public class UserVideoViewHolder extends RecyclerView.ViewHolder{
        private SimpleDraweeView cover;
        private TextView nameView;
        private TextView priceView;
        private ImageButton playIcon;

        public UserVideoViewHolder(View view) {
            super(view);
            cover = (SimpleDraweeView)view.findViewById(R.id.item_album_item_video_cover);
            nameView = (TextView)view.findViewById(R.id.item_album_item_video_name);
            priceView = (TextView)view.findViewById(R.id.item_album_item_video_price);
            playIcon = (ImageButton)view.findViewById(R.id.item_album_item_video_cover_icon);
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
