/*
 * A RelativeLayout that inflates the empty-state layout into itself and switches between an image
 * with a fixed "empty" message and caller-supplied text. The text given at construction is kept in
 * emptyText so hideEmptyState can restore it. The image also serves as the reload tap target
 * through setReloadListener.
 */
package tv.teldetia.commonui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.commonui.R;

public class EmptyView extends RelativeLayout {

    private String emptyText;
    private TextView titleView;
    private ImageView imageView;

    public EmptyView(Context context) {
        this(context, "");
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, "");
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, "");
    }

    public EmptyView(Context context, String text) {
        super(context);
        init(context, text);
    }

    /**
     * Every constructor runs this. Inflating with this as root attaches the layout's children
     * directly. The text is set only when non-empty, so otherwise the layout's own text stays.
     */
    protected void init(Context context, String text) {
        this.emptyText = text;
        LayoutInflater.from(context).inflate(R.layout.view_empty, this);
        titleView = (TextView) findViewById(R.id.txt_empty);
        imageView = (ImageView) findViewById(R.id.img_empty);

        if (!TextUtils.isEmpty(text)) {
            titleView.setText(text);
        }
    }

    public void showEmptyState() {
        if (imageView != null) {
            imageView.setVisibility(VISIBLE);
            // Replaces the text with a resource message; the construction text survives in
            // emptyText.
            titleView.setText(getResources().getString(R.string.empty_home));
        }
    }

    public void hideEmptyState() {
        if (imageView != null) {
            imageView.setVisibility(GONE);
            // Restores the construction text. For views created from XML, emptyText is "", so the
            // title becomes blank.
            titleView.setText(emptyText);
        }
    }

    public void setReloadListener(OnClickListener listener) {
        if (imageView != null) {
            imageView.setOnClickListener(listener);
        }
    }

    /**
     * Does not update emptyText, so a later hideEmptyState reverts to the construction text.
     */
    public void setTextView(String text) {
        titleView.setText(text);
    }
}
