/*
 * Bottom-sheet dialog that embeds an address list under a close button, with a fixed height of 316
 * dp. Like the other BaseDialog subclasses, it builds its window in the constructor.
 * ConfirmPayDialog dismisses it when an AddressPayload carrying an address arrives on the bus.
 */
package tv.teldetia.VideoShop.business.video.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.business.address.view.AddressListView;
import tv.teldetia.VideoShop.util.DensityUtils;

public class AddressSelectDialog extends BaseDialog
{
	private View anchorView;

	private Context context;

	private FrameLayout addressLayout;

	private ImageView closeButton;

	public AddressSelectDialog(Context context, View anchorView)
	{
		super(context);
		this.context = context;
		this.anchorView = anchorView;

		// Both fields are set first: setupWindow inflates with context, and initViews hands
		// anchorView to the list view.
		setupWindow();
	}

	private void initViews(View view)
	{
		addressLayout = (FrameLayout) view.findViewById(R.id.address_list_layout);
		closeButton = (ImageView) view.findViewById(R.id.address_close_btn);

		AddressListView addressListView = new AddressListView(context, true, anchorView);
		addressLayout.addView(addressListView);

		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				AddressSelectDialog.this.dismiss();
			}
		});
	}

	@NonNull
	@Override
	public View createContentView()
	{
		return LayoutInflater.from(context).inflate(R.layout.window_address_select, null);
	}

	@Override
	public void onContentViewCreated(View view)
	{
		initViews(view);

		// The height is applied after the content is added. dp2px converts the 316 dp into pixels
		// for the device density.
		setWindowHeight(DensityUtils.dp2px(context, 316.0F));
	}
}
