/*
 * A RelativeLayout subclass that adds nothing: its three constructors pass their arguments
 * straight to the matching superclass constructors, so it measures and lays out children exactly
 * as RelativeLayout does.
 */
package tv.teldetia.commonui.album;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AlbumGridView extends RelativeLayout {
    public AlbumGridView(Context context) {
        super(context);
    }

    public AlbumGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}
