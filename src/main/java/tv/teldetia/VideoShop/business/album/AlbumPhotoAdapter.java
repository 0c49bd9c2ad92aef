/*
 * Binds a list of AlbumImage entries into a RecyclerView of square images. Each image loads from
 * its url or, when the url is null or empty, from its local path. Taps reach one listener through
 * a static field shared by every adapter instance, and the holder reports the tapped row's current
 * layout position. The context is also static, so every instance inflates rows with the context of
 * the most recently constructed adapter.
 */
package tv.teldetia.VideoShop.business.album;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.widget.SquareDraweeView;
import tv.teldetia.commonui.album.CameraHelper;

public class AlbumPhotoAdapter extends RecyclerView.Adapter<AlbumPhotoAdapter.ImageViewHolder> {
    private List<AlbumImage> photos = new ArrayList<>();
    private static OnItemClickListener clickListener;
    private static Context context;
    private LayoutInflater inflater;

    public AlbumPhotoAdapter(Context context, List<AlbumImage> photos) {
        this.context = context;
        this.photos = photos;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(
                R.layout.album_recycle_item_img, null);
        ImageViewHolder holder = new ImageViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, final int position) {
        // TextUtils.isEmpty treats both null and "" as empty, so either case loads from the local
        // path instead.
        String uri = photos.get(position).getUrl();
        if (TextUtils.isEmpty(uri)) {
            String path = photos.get(position).getLocalPath();
            CameraHelper.getExifOrientation(path);
            holder.image.setImageURI(Uri.parse(path));
        } else {
            CameraHelper.getExifOrientation(uri);
            holder.image.setImageURI(Uri.parse(uri));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so no row is bound and photos.get is never reached.
        return photos != null ? photos.size() : 0;
    }

    public interface OnItemClickListener {
        void onItemClick(View v,int position);
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }
    static class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        SquareDraweeView image;

        public ImageViewHolder(View convertView) {
            super(convertView);
            image = (SquareDraweeView) convertView
                    .findViewById(R.id.album_item_img);
            // The holder is itself the click listener, so each image needs no separate listener
            // object.
            image.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onItemClick(v,getLayoutPosition());
            }
        }
    }
}
