/*
 * Feeds a RecyclerView with album images, where position 0 is a camera preview cell and every
 * other position is an image cell. onCreateViewHolder inflates one layout per view type and keeps
 * the camera holder in previewHolder, so that startPreview and stopPreview can resume or destroy
 * its SquarePreview. onBindViewHolder loads each item's URL, or its local path when the URL is
 * empty, into the holder's image view. The click listeners, camera and context sit in static
 * fields, so the holders reach them without an adapter reference, and the last value set is shared
 * by every adapter instance.
 */
package tv.teldetia.VideoShop.business.album;

import android.content.Context;
import android.hardware.Camera;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.widget.SquareDraweeView;
import tv.teldetia.commonui.album.CameraHelper;
import tv.teldetia.commonui.album.SquarePreview;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_CAMERA = 1;


    private List<AlbumImage> items;
    private static Context appContext;

    private static OnItemClickListener itemClickListener;
    private static OnPreviewClickListener previewClickListener;
    private static Camera camera;
    private static boolean frontCamera = true;
    private AlbumViewHolder previewHolder;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnPreviewClickListener {
        void onPreviewClick();
    }
    public AlbumAdapter(Context appContext, List<AlbumImage> items) {
        this.items = items;
        AlbumAdapter.appContext = appContext;
    }

    @Override
    public int getItemViewType(int i) {
        // Only position 0 gets the camera type, yet list item 0 is still bound as an image, shown
        // in the camera cell's head image view.
        return i ==0? TYPE_CAMERA:TYPE_IMAGE;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_CAMERA){
            View view = LayoutInflater.from(appContext).inflate(R.layout.album_recycle_item, null);
            // Kept so startPreview and stopPreview can reach the preview; each newly created
            // camera holder replaces the one stored before.
            previewHolder =new AlbumViewHolder(view,viewType);
            return previewHolder;
        }else{
            View view = LayoutInflater.from(appContext).inflate(R.layout.album_recycle_item_img, null);
            return new AlbumViewHolder(view,viewType);
        }

    }

    @Override
    public void onBindViewHolder(AlbumViewHolder viewHolder, int i) {
        String path = items.get(i).getUrl();
        // TextUtils.isEmpty is true for null or zero length; for example, an item whose URL is ""
        // falls back to its local path, which then goes to Uri.parse unchanged.
        if (TextUtils.isEmpty(path)){
            path = items.get(i).getLocalPath();
            CameraHelper.getExifOrientation(path);
        }else{
            CameraHelper.getExifOrientation(path);
        }
        viewHolder.imageView.setImageURI(Uri.parse(path));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public OnPreviewClickListener getPreviewClickListener() {
        return previewClickListener;
    }

    /**
     * Writes the static field, so the listener applies to every adapter instance and to holders
     * created by any of them.
     */
    public void setPreviewClickListener(OnPreviewClickListener previewClickListener) {
        this.previewClickListener = previewClickListener;
    }



    public OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    static class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        SquareDraweeView imageView;
        SquarePreview previewView;
        public AlbumViewHolder(View itemView,int viewType) {
            super(itemView);
            // Image holders never get a previewView; camera holders route both the preview and the
            // head image to this same onClick.
            if (viewType==TYPE_IMAGE){
                imageView = (SquareDraweeView) itemView.findViewById(R.id.album_item_img);
            }else if(viewType == TYPE_CAMERA){
                imageView = (SquareDraweeView) itemView.findViewById(R.id.album_head_img);
                previewView = (SquarePreview) itemView.findViewById(R.id.album_preview_item);
                previewView.setOnClickListener(this);
            }
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
           // Preview clicks are forwarded only while the preview is not released; all other clicks
           // report getLayoutPosition, which is 0 for the camera cell's head image.
           if (v instanceof SquarePreview){
               if (AlbumAdapter.previewClickListener!=null&&!previewView.isReleased())AlbumAdapter.previewClickListener.onPreviewClick();
           }else{
               if (AlbumAdapter.itemClickListener!=null){
                   AlbumAdapter.itemClickListener.onItemClick(v,getLayoutPosition());
               }
           }
        }
    }

    public void stopPreview() {
        // Does nothing until a camera-type holder has been created, since previewHolder stays null
        // before that.
        if (previewHolder != null&&previewHolder.previewView!=null){
            previewHolder.previewView.destroy();
        }
    }

    public void startPreview() {
        if (previewHolder != null&&previewHolder.previewView!=null){
            previewHolder.previewView.resume();
        }
    }

    /**
     * Stored in static fields, so the values are shared by all instances rather than held per
     * adapter.
     */
    public void setCamera(Camera camera, boolean frontCamera) {
        AlbumAdapter.camera =  camera;
        AlbumAdapter.frontCamera = frontCamera;
    }
}
