/*
 * Binds videos to item_main_list_video cards: cover, owner head image, subject, view and like
 * counts, price and duration. It keeps the list it is given and shows at most fixedCount of its
 * items. Unlike VideoListAdapter, it shows the duration string as it comes and handles no clicks.
 */
package tv.teldetia.VideoShop.fragments.person.view;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.bean.VideoBean;
import tv.teldetia.VideoShop.widget.WatchAndLikeView;

public class VideoGridAdapter extends RecyclerView.Adapter<VideoGridAdapter.VideoGridHolder> {
  /**
   * Caps the rows: 100 videos show as 64, and 10 show as 10. Items past the cap are never bound.
   */
  private static final int fixedCount = 64;
  private LayoutInflater inflater;

  private List<VideoBean> videos = new ArrayList<>();

  public VideoGridAdapter(Context context, List<VideoBean> videos) {
    inflater = LayoutInflater.from(context);
    this.videos = videos;
  }


  @Override
  public void onBindViewHolder(VideoGridHolder holder, int position) {
    VideoBean item = videos.get(position);
    // A new Fresco controller is built on each bind, so a recycled card gets this video's cover.
    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(item.getCover()).build();
    holder.cover.setController(controller);
    // Uri.parse() needs a non-null head image string on the owner; an owner or image of null
    // throws here.
    holder.head.setImageURI(Uri.parse(item.getOwner().getHeadImage()));
    holder.subject.setText(item.getSubject());
    holder.watchLike.setWatchNum(item.getViewNum());
    holder.watchLike.setLikeNum(item.getLikeNum());
    // Only the first product's price is shown, and a video with no products shows "¥0".
    String price = "0";
    if (item.getProducts().size() > 0) {
      price = item.getProducts().get(0).getPrice();
    }
    holder.price.setText("¥" + price);
    // The duration is set as the raw string, with no minutes-and-seconds formatting.
    holder.duration.setText(item.getDuration());
  }

  @Override
  public VideoGridHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    // Inflated into the parent without attaching, so the card keeps its layout_ parameters.
    return new VideoGridHolder(inflater.inflate(R.layout.item_main_list_video, viewGroup, false));
  }

  @Override
  public int getItemCount() {
    return Math.min(videos.size(), fixedCount);
  }

  static class VideoGridHolder extends RecyclerView.ViewHolder {
    SimpleDraweeView cover, head;
    TextView subject;
    WatchAndLikeView watchLike;
    TextView price, duration;

    public VideoGridHolder(View itemView) {
      super(itemView);
      cover = (SimpleDraweeView) itemView.findViewById(R.id.item_cover);
      head = (SimpleDraweeView) itemView.findViewById(R.id.item_head);
      subject = (TextView) itemView.findViewById(R.id.item_video_subject);
      watchLike = (WatchAndLikeView) itemView.findViewById(R.id.item_video_watch_like);
      price = (TextView) itemView.findViewById(R.id.item_video_price);
      duration = (TextView) itemView.findViewById(R.id.item_video_duration);
    }
  }
}
