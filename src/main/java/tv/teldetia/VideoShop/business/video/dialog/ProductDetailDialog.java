/*
 * Bottom sheet, 316 dp tall on a white_a98 background, that shows a product's name as the title
 * and its detail text in a scrollable view, with a close control.
 */
package tv.teldetia.VideoShop.business.video.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.bean.ProductBean;
import tv.teldetia.VideoShop.util.DensityUtils;

public class ProductDetailDialog extends BaseDialog
{
	private Context context;

	private TextView titleView, contentView;

	private ProductBean product;

	public ProductDetailDialog(Context context, ProductBean product)
	{
		super(context);
		this.context = context;
		// product must be set before setupWindow, because bindViews reads it.
		this.product = product;

		setupWindow();
	}

	private void bindViews(View view)
	{
		titleView = (TextView) view.findViewById(R.id.product_detail_title);
		contentView = (TextView) view.findViewById(R.id.product_detail_content);
		// ScrollingMovementMethod lets the plain TextView scroll long detail text inside the
		// fixed-height window.
		contentView.setMovementMethod(new ScrollingMovementMethod());

		titleView.setText(product.getName());
		contentView.setText(product.getDetail());

		// The close view is looked up only to attach this listener, so it needs no field.
		view.findViewById(R.id.product_detail_close).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				ProductDetailDialog.this.dismiss();
			}
		});
	}

	@NonNull
	@Override
	public View createContentView()
	{
		return LayoutInflater.from(context).inflate(R.layout.window_product_detail, null);
	}

	@Override
	public void onContentViewCreated(View view)
	{
		bindViews(view);

		setWindowHeight(DensityUtils.dp2px(context, 316.0F));
		setWindowBackgroundColor(R.color.white_a98);
	}
}
