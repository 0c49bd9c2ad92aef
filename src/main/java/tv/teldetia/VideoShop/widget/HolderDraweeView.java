/*
 * A Fresco drawee view that shows a solid color as its placeholder while the image loads. Each
 * constructor that does not take a hierarchy picks the color at random from twelve color
 * resources, so neighboring views in a list tend to look different.
 */
package tv.teldetia.VideoShop.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Random;

import tv.teldetia.VideoShop.R;

public class HolderDraweeView extends SimpleDraweeView {
	private GenericDraweeHierarchy hierarchy;
	
	/**
	 * No placeholder color is set here, so the placeholder is whatever the hierarchy passed in
	 * already has.
	 */
	public HolderDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
		super(context, hierarchy);
	}
	public HolderDraweeView(Context context) {
		super(context);
		// 显示随机背景色用来作holder
		setPlaceholderColor(context);
	}	
	public HolderDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 显示随机背景色用来作holder
		setPlaceholderColor(context);
	}
	public HolderDraweeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 显示随机背景色用来作holder
		setPlaceholderColor(context);
	}
	private void setPlaceholderColor(Context context){
		// The color is chosen once, when the view is constructed. A recycled view keeps its color
		// for every image it shows later.
		ColorDrawable colorDrawable = new ColorDrawable(context.getResources().getColor(randomHolderColor()));
		getHierarchy().setPlaceholderImage(colorDrawable);
	}
	private int randomHolderColor() {
		int[] colors = new int[] { R.color.holder1, R.color.holder2, R.color.holder3, R.color.holder4, R.color.holder5,
				R.color.holder6, R.color.holder7, R.color.holder8, R.color.holder9, R.color.holder10, R.color.holder11,
				R.color.holder12 };
		// nextInt(12) returns 0 to 11, so any of the twelve resources can be chosen. For example,
		// 4 selects holder5.
		return colors[new Random().nextInt(colors.length)];
	}
}
