/*
 * Shows the images of one bucket in a three-column grid and sends a tapped image to
 * CropImageActivity. The bucket comes from EXTRA_BUCKET_ID: BucketListActivity.BUCKET_ALL_ID,
 * matched ignoring case, selects every image from AlbumManager, and any other value is used as a
 * key into its bucketMap. Like the other pick screens it forwards its own Intent with all its
 * extras, and finishes on any event it receives.
 */
package tv.teldetia.VideoShop.business.album;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import framework.event.Payload;
import framework.event.payload.StringPayload;
import tv.teldetia.VideoShop.BaseActivity;
import tv.teldetia.VideoShop.R;

public class BucketGridActivity extends BaseActivity {

    public static final String EXTRA_BUCKET_ID = "extra_bucket_id";
    /**
     * Replaced in onCreate by a list owned by AlbumManager; the click listener indexes it by
     * adapter position, so it must be the same list the adapter shows.
     */
    private List<AlbumImage> images = new ArrayList<>();

    private int originalStatusBarColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bucket_content_layout);
        // A saved crop (StringPayload) closes the whole pick flow, this screen too.
        subscribe(StringPayload.class);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            originalStatusBarColor = getWindow().getStatusBarColor();
            getWindow().setStatusBarColor(getResources().getColor(R.color.titlebar_bg));
        }

        Intent intent = getIntent();
        // All grid setup happens only with an Intent; without one the layout stays empty.
        if(intent != null) {
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 3);
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.bucket_content);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);

            recyclerView.addItemDecoration(new BucketGridSpacingDecoration(6));

            AlbumManager albumManager = AlbumManager.getInstance();
            String targetId = intent.getStringExtra(EXTRA_BUCKET_ID);
            // The id is the folderPath BucketListActivity sent. The all-images id belongs to a
            // bucket built on the fly, not stored in bucketMap, so it is handled first.
            if(BucketListActivity.BUCKET_ALL_ID.equalsIgnoreCase(targetId)) {
                images = albumManager.getAllImages();
            } else {
                images = albumManager.bucketMap.get(targetId).images;
            }

            AlbumPhotoAdapter albumPhotoAdapter = new AlbumPhotoAdapter(this, images);
            recyclerView.setAdapter(albumPhotoAdapter);

            albumPhotoAdapter.setOnItemClickListener(new AlbumPhotoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int pos) {
                    // There is no EXTRA_NEED_CROP check here, so a tap always opens the crop
                    // screen.
                    String localPath = images.get(pos).getLocalPath();
                    Intent intent = getIntent();
                    intent.setClass(BucketGridActivity.this, CropImageActivity.class);
                    intent.putExtra(CropImageActivity.EXTRA_IMAGE, localPath);
                    startActivity(intent);
                }
            });
        }

    }

    class BucketGridSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public BucketGridSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // With no full-width item, every position, including 0, gets the bottom spacing.
            outRect.bottom = spacing;

            // With no header, the residues are shifted by one from AlbumActivity. For spacing 6,
            // the adapter position % 3 of 0 gets 0 left and 4 right, 1 gets 2 and 2, and 2 gets 4 left and 0
            // right.
            if(parent.getChildAdapterPosition(view) % 3 == 1) {
                outRect.left = spacing / 3;
                outRect.right = spacing / 3;
            }
            if(parent.getChildAdapterPosition(view) % 3 == 0) {
                outRect.right = (spacing / 3) * 2;
                outRect.left = 0;
            }
            if(parent.getChildAdapterPosition(view) % 3 == 2) {
                outRect.left = (spacing / 3) * 2;
                outRect.right = 0;
            }
        }
    }

    class BucketGridCloseListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    @Override
    public <T extends Payload> void onEvent(T payload) {
        // Finishes on any payload without calling the base handler.
        finish();
    }
}
