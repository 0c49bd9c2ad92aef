/*
 * Entry screen of an image-pick flow. It shows the images AlbumManager loads in a three-column
 * grid whose first item spans the whole row, and routes each choice onward. A tapped image goes to
 * CropImageActivity when EXTRA_NEED_CROP is true (the default); otherwise its path is posted as a
 * StringPayload. A tap on the first item's preview, or an empty image list, opens CameraActivity,
 * and the title-bar button opens BucketListActivity. Each hop reuses this screen's own Intent with
 * only its class changed, so incoming extras such as EXTRA_RATIO travel down the flow, and any
 * event this screen receives finishes it.
 */
package tv.teldetia.VideoShop.business.album;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import framework.event.Payload;
import framework.event.payload.StringPayload;
import tv.teldetia.VideoShop.BaseActivity;
import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.widget.TitleBar;

public class AlbumActivity extends BaseActivity {

    public static final String EXTRA_NEED_CROP = "extra_need_crop";
    private AlbumAdapter adapter;
    /**
     * Defaults to true and is overridden only when an Intent is present; CameraActivity reads the
     * same extra from the forwarded Intent.
     */
    private boolean needCrop = true;
    /**
     * Saved in onCreate and restored in onDestroy, both only on Lollipop and later, where the
     * Window status bar color calls exist.
     */
    private int originalStatusBarColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            originalStatusBarColor = getWindow().getStatusBarColor();
            getWindow().setStatusBarColor(getResources().getColor(R.color.titlebar_bg));
        }
        // A result posted by a later screen (crop, camera or this one) reaches onEvent, which
        // closes this screen.
        subscribe(StringPayload.class);
        setContentView(R.layout.album_layout);
        TitleBar titleBar = (TitleBar)findViewById(R.id.detail_title_bar);

        // A plain TextView built in code serves as the title bar's right button and opens the
        // bucket list.
        TextView rightBtn = new TextView(this);
        rightBtn.setText("相册");
        rightBtn.setOnClickListener(new OpenBucketListListener());
        titleBar.setRightTitleView(rightBtn);

        if(getIntent() != null) {
            needCrop = getIntent().getBooleanExtra(EXTRA_NEED_CROP, true);
        }

        RecyclerView albumRecyclerView = (RecyclerView)findViewById(R.id.album_recycle);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setSpanSizeLookup(new HeaderSpanSizeLookup());
        albumRecyclerView.setLayoutManager(gridLayoutManager);

        albumRecyclerView.addItemDecoration(new GridSpacingDecoration(6));

        AlbumManager albumManager = AlbumManager.getInstance();
        albumManager.setContext(this);
        // The list is read right after loading, and the click listener captures it, indexing it
        // directly with the clicked position.
        albumManager.loadImages(false);
        final List<AlbumImage> images = albumManager.getAlbumImages();
        // On a null or empty list no adapter is set and the camera opens at once; adapter then
        // stays null, which onResume and onPause check.
        if(images != null && !images.isEmpty()) {
            adapter = new AlbumAdapter(this, images);
            adapter.setItemClickListener(new AlbumAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int pos) {
                    String localPath = images.get(pos).getLocalPath();
                    // With needCrop false the tapped image is the result.
                    if(needCrop) {
                        // The activity's own Intent is re-targeted, so every extra it arrived
                        // with, plus EXTRA_IMAGE, reaches the crop screen.
                        Intent intent = getIntent();
                        intent.setClass(AlbumActivity.this, CropImageActivity.class);
                        intent.putExtra(CropImageActivity.EXTRA_IMAGE, localPath);
                        startActivity(intent);
                    } else {
                        // The posted path also reaches this screen's own onEvent, which finishes
                        // it.
                        postEvent(new StringPayload(localPath));
                    }
                }
            });
            adapter.setPreviewClickListener(new AlbumAdapter.OnPreviewClickListener() {
                @Override
                public void onPreviewClick() {
                    launchCamera();
                }
            });
            albumRecyclerView.setAdapter(adapter);
        } else {
            launchCamera();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null when the image list was empty, so no preview exists to start.
        if(adapter != null) {
            adapter.startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("xxx", "AlbumActivity onPause");
        if(adapter != null) {
            adapter.stopPreview();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("xxx", "AlbumActivity onDestroy");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(originalStatusBarColor);
        }
    }

    /**
     * Forwards the same Intent so CameraActivity reads EXTRA_NEED_CROP and EXTRA_RATIO from it.
     */
    private void launchCamera() {
        Intent intent = getIntent();
        intent.setClass(AlbumActivity.this, CameraActivity.class);
        startActivity(intent);
    }

    class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    class OpenBucketListListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = getIntent();
            intent.setClass(AlbumActivity.this, BucketListActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public <T extends Payload> void onEvent(T payload) {
        super.onEvent(payload);
        // Finishes on any payload type, after the base class has handled it.
        finish();
    }

    // The first item spans the whole row
    class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            // 3 equals the span count given to the GridLayoutManager in onCreate; changing one
            // requires changing the other.
            if(position == 0) {
                return 3;
            } else {
                return 1;
            }
        }
    }

    class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public GridSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // With spacing 6 every item gets 6 px at the bottom. Where the adapter position is not 0, items
            // also get 4 px of horizontal inset, split 0+4, 2+2 or 4+0 by the position % 3, and the
            // equal totals keep widths equal.
            outRect.bottom = spacing;

            // Position 0 is the full-width item, so it gets only the bottom spacing; grid items
            // therefore start at position 1, which is why residue 1 is the left column.
            if (parent.getChildAdapterPosition(view) != 0) {
                if(parent.getChildAdapterPosition(view) % 3 == 2) {
                    outRect.left = spacing / 3;
                    outRect.right = spacing / 3;
                }
                if(parent.getChildAdapterPosition(view) % 3 == 1) {
                    outRect.right = (spacing / 3) * 2;
                    outRect.left = 0;
                }
                if(parent.getChildAdapterPosition(view) % 3 == 0) {
                    outRect.left = (spacing / 3) * 2;
                    outRect.right = 0;
                }
            }
        }
    }
}
