package tv.teldetia.VideoShop.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.business.user.activity.LoginActivity;

/**
 * First-run guide. Going on marks the guide as seen ("guide"/"first"), so later starts skip it,
 * and opens the login.
 */
public class VideoGuideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_guide);
        findViewById(R.id.guide_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSharedPreferences("guide", MODE_PRIVATE).edit().putBoolean("first", true).apply();
                LoginActivity.launchForStart(VideoGuideActivity.this);
                finish();
            }
        });
    }
}
