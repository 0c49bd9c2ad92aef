/*
 * Shows one RecyclerView row per AlbumBucket, with a cover image taken from the bucket's first
 * image, the bucket name and its stored image count. The constructor keeps the caller's list by
 * reference, so later changes to that list show up once the adapter is notified. Taps reach a
 * listener held in a static field, which the static holder class can read directly. Whichever
 * instance calls setClickListener last supplies the listener for the rows of every instance.
 */
package tv.teldetia.VideoShop.business.album;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.widget.SquareDraweeView;
import tv.teldetia.commonui.album.CameraHelper;

public class AlbumBucketAdapter extends RecyclerView.Adapter<AlbumBucketAdapter.BucketViewHolder> {
    private List<AlbumBucket> buckets = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Static so that BucketViewHolder, a static nested class, can call it without an adapter
     * reference; setting it on any instance replaces it for all instances.
     */
    private static OnBucketClickListener clickListener;


    public AlbumBucketAdapter(Context context, List<AlbumBucket> buckets) {
        this.context = context;
        // Replaces the empty default list with the caller's list, which must be non-null because
        // getItemCount and binding read it without a check.
        this.buckets = buckets;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public BucketViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(
                R.layout.bucket_list_item, null);
        return new BucketViewHolder(itemView);
    }

    static class BucketViewHolder extends RecyclerView.ViewHolder {
        SquareDraweeView image;
        TextView nameView;
        TextView countView;
        LinearLayout itemLayout;

        public BucketViewHolder(final View convertView) {
            super(convertView);
            image = (SquareDraweeView) convertView
                    .findViewById(R.id.bucket_item_img);
            nameView = (TextView) convertView
                    .findViewById(R.id.bucket_item_name);
            countView = (TextView) convertView
                    .findViewById(R.id.bucket_item_num);
            itemLayout = (LinearLayout) convertView.findViewById(R.id.bucket_item_layout);
            // The whole row layout takes the tap, and getLayoutPosition is read at click time, so
            // the listener gets the row's current position rather than the one it had when bound.
            itemLayout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if(clickListener!=null)
                        clickListener.onBucketClick(v,getLayoutPosition());

                }
            });
        }
    }

    @Override
    public void onBindViewHolder(final BucketViewHolder holder,
                           final int position) {
        AlbumBucket bucket = buckets.get(position);
        // images must be non-null; an empty bucket (the "all" entry of an empty gallery) shows no
        // cover. As with photos, an empty url falls back to localPath.
        String uri = bucket.images.isEmpty() ? null : bucket.images.get(0).url;
        if (bucket.images.isEmpty()) {
            holder.image.setImageURI((Uri) null);
        } else if (TextUtils.isEmpty(uri)) {
            String path = bucket.images.get(0).localPath;
            CameraHelper.getExifOrientation(path);
            holder.image.setImageURI(Uri.parse(path));
        } else {
            CameraHelper.getExifOrientation(uri);
            holder.image.setImageURI(Uri.parse(uri));
        }

        holder.nameView.setText(bucket.name);
        // Shows the stored imageCount, which is not derived from images.size() here, so whoever
        // builds the bucket must keep the two in step.
        holder.countView.setText(bucket.imageCount + "");
    }

    @Override
    public int getItemCount() {
        return buckets.size();
    }

    public static interface OnBucketClickListener{
        public void onBucketClick(View v,int position);
    }

    public OnBucketClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(OnBucketClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
