package framework.router;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

/**
 * Entry for app links (vs-xpaitv://...): hands the link to UrlRouter and closes.
 */
public class RouterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        if (data != null) {
            UrlRouter.getInstance().handleUrl(data.toString());
        }
        finish();
    }
}
