/*
 * A title bar made from title_bar_common: a back button, a title and a container on the right. The
 * constructor inflates the layout and reads the barTitle attribute. onFinishInflate then finds the
 * three children, sets the title and makes the back button finish the context, which must be an
 * Activity. setRightTitleView adds a view to the right container and needs onFinishInflate to have
 * run first.
 */
package tv.teldetia.VideoShop.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tv.teldetia.VideoShop.R;

public class TitleBar extends RelativeLayout {

	private Context context;
	private String title;

	private ImageView backButton;
	private TextView titleView;
	private RelativeLayout rightContainer;

	public TitleBar(Context context) {
		// attrs is null here, so barTitle is read as null and the title starts empty until
		// setTitle is called.
		this(context, null);
		// Built in code, no inflater calls onFinishInflate, which looks up the children.
		onFinishInflate();
	}

	public TitleBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.title_bar_common, this, true);
		this.context = context;

		// The TitleBar styleable's barTitle is the title text. It is held until onFinishInflate,
		// because the title view is only looked up there.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
		title = typedArray.getString(R.styleable.TitleBar_barTitle);
		typedArray.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// These lookups work from any constructor, because the layout is already inflated into
		// this view.
		backButton = (ImageView) findViewById(R.id.title_bar_back);
		titleView = (TextView) findViewById(R.id.title_bar_title);
		rightContainer = (RelativeLayout) findViewById(R.id.title_bar_right);

		// The cast happens on click, so a context that is not an Activity throws only when the
		// button is pressed.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) context).finish();
			}
		});

		titleView.setText(title);
	}

	/**
	 * Views are added to the right container alongside any it already holds, and nothing removes
	 * them.
	 */
	public void setRightTitleView(View view) {
		rightContainer.addView(view);
	}
	public void setTitle(String title){
		// Before onFinishInflate, titleView is null and the call does nothing. The field title is
		// not updated either way.
		if(titleView != null){
			titleView.setText(title);
		}
	}
}
