/*
 * Binds videos to item_main_list_video cards in a list of any length, like VideoGridAdapter but
 * with formatted durations and cover clicks. A tap on the cover reports the row's position to the
 * OnItemClickListener, if one is set. ListFragment sets it to open the player. Each new holder
 * puts the card's two animated layouts in the same start state.
 */
package tv.teldetia.VideoShop.fragments.person.view;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.bean.VideoBean;
import tv.teldetia.VideoShop.util.FormatUtil;
import tv.teldetia.VideoShop.widget.WatchAndLikeView;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoListHolder> {
  private OnItemClickListener listener;
  private Context context;
  /**
   * The empty list made here is replaced by the constructor's argument, which the owner keeps
   * changing.
   */
  private List<VideoBean> videos = new ArrayList<VideoBean>();
  public VideoListAdapter(Context context, List<VideoBean> videos) {
    this.context = context;
    this.videos = videos;
  }

  @Override
  public int getItemCount() {
    return videos.size();
  }

  @Override
  public long getItemId(int position) {
    // Ids are row positions, so a video that moves to another row gets a different id.
    return position;
  }


  @Override
  public void onBindViewHolder(final VideoListHolder holder, final int position) {
    VideoBean item = videos.get(position);
    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(item.getCover()).build();
    holder.cover.setController(controller);
    holder.head.setImageURI(Uri.parse(item.getOwner().getHeadImage()));
    holder.subject.setText(item.getSubject());
    holder.watchLike.setWatchNum(item.getViewNum());
    holder.watchLike.setLikeNum(item.getLikeNum());
    String price = "0";
    // Only the first product's price is used; with no products the card shows "¥0".
    if (item.getProducts().size() > 0) {
      price = item.getProducts().get(0).getPrice();
    }
    holder.price.setText("¥" + price);
    // When the duration fails to parse, the row shows no duration rather than the one it showed
    // before.
    try {
      // FormatUtil.formatMinutesSeconds() turns the duration string into minutes and seconds.
      holder.duration.setText(FormatUtil.formatMinutesSeconds(item.getDuration()));
    } catch (ParseException e) {
      e.printStackTrace();
      holder.duration.setText("");
    }
    // The position is fixed at bind time, while the listener field is read at click time. A
    // listener set after binding still gets clicks, and with none set a tap does nothing.
    holder.cover.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(listener !=null)
          listener.onItemClick(position);
      }
    });
  }

  @Override
  public VideoListHolder onCreateViewHolder(ViewGroup viewGroup, int viewType){
    // Inflated into the parent without attaching, so the card keeps its layout_ parameters.
    View itemView = LayoutInflater.from(context).inflate(R.layout.item_main_list_video, viewGroup, false);
    return new VideoListHolder(itemView);
  }

  public OnItemClickListener getListener() {
    return listener;
  }

  public void setListener(OnItemClickListener listener) {
    this.listener = listener;
  }

  /**
   * Receives the adapter position of the tapped card, which ListFragment uses as an index into its
   * own videos list.
   */
  public static interface OnItemClickListener{
    public void onItemClick(int position);
  }

  /**
   * Not static, so each holder keeps a reference to its adapter.
   */
  class VideoListHolder extends RecyclerView.ViewHolder {
    SimpleDraweeView cover, head;
    TextView subject;
    WatchAndLikeView watchLike;
    TextView price, duration;
    /**
     * The two animated layouts are only found and given their start visibility here; binding never
     * changes them.
     */
    LinearLayout frontLayout, backLayout;

    public VideoListHolder(View itemView) {
      super(itemView);
      cover = (SimpleDraweeView) itemView.findViewById(R.id.item_cover);
      head = (SimpleDraweeView) itemView.findViewById(R.id.item_head);
      subject = (TextView) itemView.findViewById(R.id.item_video_subject);
      watchLike = (WatchAndLikeView) itemView.findViewById(R.id.item_video_watch_like);
      price = (TextView) itemView.findViewById(R.id.item_video_price);
      duration = (TextView) itemView.findViewById(R.id.item_video_duration);
      frontLayout = (LinearLayout) itemView.findViewById(R.id.item_video_anim_layout1);
      backLayout = (LinearLayout) itemView.findViewById(R.id.item_video_anim_layout2);
      // Every card starts with the front layout hidden and the back one shown.
      frontLayout.setVisibility(View.INVISIBLE);
      backLayout.setVisibility(View.VISIBLE);
    }
  }
}
