/*
 * A counter strip made from layout_watch_like: a watch icon and number, and a like icon and
 * number. The constructor inflates the layout into this view. onFinishInflate finds the four
 * children and registers this view as the click listener for both icons. The number setters write
 * directly to the text views, so they need onFinishInflate to have run.
 */
package tv.teldetia.VideoShop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.teldetia.VideoShop.R;

public class WatchAndLikeView extends LinearLayout implements View.OnClickListener {
    private ImageView watchIcon;
    private ImageView likeIcon;
    private TextView watchNum;
    private TextView likeNum;

    public WatchAndLikeView(Context context) {
        // Runs onFinishInflate a second time once the three-argument constructor has returned.
        this(context, null);
        // Built in code, no inflater calls onFinishInflate, which looks up the children.
        onFinishInflate();
    }

    public WatchAndLikeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WatchAndLikeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.layout_watch_like, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // findViewById searches this view's own inflated children, so it works both from XML and
        // from code.
        watchIcon = (ImageView) findViewById(R.id.watch_icon);
        likeIcon = (ImageView) findViewById(R.id.like_icon);
        watchNum = (TextView) findViewById(R.id.watch_num);
        likeNum = (TextView) findViewById(R.id.like_num);

        bindClickListeners();
    }

    private void bindClickListeners() {
        watchIcon.setOnClickListener(this);
        likeIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The caller formats the count itself. The text is shown exactly as given, and calling this
     * before onFinishInflate throws NullPointerException.
     */
    public void setWatchNum(String num) {
        watchNum.setText(num);
    }

    /**
     * Same rules as setWatchNum, applied to the like count.
     */
    public void setLikeNum(String num) {
        likeNum.setText(num);
    }
}
