/*
 * Lists AlbumManager's buckets vertically, headed by a bucket built here that holds every image,
 * and opens BucketGridActivity for the tapped entry. The built bucket's folderPath is
 * BUCKET_ALL_ID, which BucketGridActivity checks for instead of looking it up in bucketMap. The
 * Intent is forwarded with its extras, and any received event finishes the screen.
 */
package tv.teldetia.VideoShop.business.album;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import framework.event.Payload;
import framework.event.payload.StringPayload;
import tv.teldetia.VideoShop.BaseActivity;
import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.widget.TitleBar;

public class BucketListActivity extends BaseActivity implements AlbumBucketAdapter.OnBucketClickListener {

    public static final String BUCKET_ALL_ID = "bucket_all_id";
    private List<AlbumBucket> buckets;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_bucket_list);
        // A saved crop (StringPayload) closes the whole pick flow, this screen too.
        subscribe(StringPayload.class);
        TitleBar detailTitleBar = (TitleBar) findViewById(R.id.detail_title_bar);

        RecyclerView bucketRecyclerView = (RecyclerView) findViewById(R.id.bucket_list);

        RecyclerView.LayoutManager layoutManager =
                new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        bucketRecyclerView.setLayoutManager(layoutManager);
        bucketRecyclerView.setHasFixedSize(true);

        AlbumManager albumManager = AlbumManager.getInstance();

        // A new list over the map's values, so inserting at index 0 leaves the map untouched; the
        // other buckets keep the map's iteration order.
        buckets = new ArrayList<>(albumManager.bucketMap.values());

        AlbumBucket allBucket = new AlbumBucket();
        allBucket.folderPath = BUCKET_ALL_ID;
        allBucket.images = albumManager.getAllImages();
        allBucket.name = getString(R.string.bucket_all_name);
        // The count is the size of the same all-images list the bucket holds.
        allBucket.imageCount = albumManager.getAllImages().size();
        buckets.add(0, allBucket);
        AlbumBucketAdapter albumBucketAdapter = new AlbumBucketAdapter(this, buckets);
        albumBucketAdapter.setClickListener(this);
        bucketRecyclerView.setAdapter(albumBucketAdapter);
    }

    @Override
    public void onBucketClick(View v, int pos) {
        Intent intent = getIntent();
        intent.setClass(this, BucketGridActivity.class);
        // pos indexes the list including the all-images entry at 0; folderPath becomes the id
        // BucketGridActivity resolves.
        intent.putExtra(BucketGridActivity.EXTRA_BUCKET_ID, buckets.get(pos).folderPath);
        startActivity(intent);
    }

    class BucketListCloseListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    @Override
    public <T extends Payload> void onEvent(T payload) {
        finish();
    }
}
