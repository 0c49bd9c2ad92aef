/*
 * Bottom-sheet dialog that hosts an address editor. When the editor reports a saved address, the
 * dialog posts it on the RxBus as an AddressPayload and then closes. The window is built in the
 * constructor through BaseDialog.setupWindow, which calls createContentView and then
 * onContentViewCreated, so initViews runs before the constructor returns.
 */
package tv.teldetia.VideoShop.business.video.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import framework.event.RxBus;
import framework.event.payload.AddressPayload;

import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.bean.AddressBean;
import tv.teldetia.VideoShop.business.address.listener.AddressSavedListener;
import tv.teldetia.VideoShop.business.address.view.AddressEditView;

public class AddAddressDialog extends BaseDialog implements AddressSavedListener
{
	private Context context;

	private View anchorView;

	private LinearLayout addressLayout;

	public AddAddressDialog(Context context, View anchorView)
	{
		super(context);
		this.context = context;
		this.anchorView = anchorView;

		// context must be assigned before this call, because createContentView inflates the layout
		// with it.
		setupWindow();
	}

	private void initViews(View view)
	{
		addressLayout = (LinearLayout) view.findViewById(R.id.add_address_layout);
		// The dialog passes itself as the save listener, so the editor's result arrives in
		// onAddressSaved.
		AddressEditView addressEditView = new AddressEditView(context, null, true, this);
		addressLayout.addView(addressEditView);
	}

	@Override
	public void onAddressSaved(AddressBean bean)
	{
		AddressPayload payload = new AddressPayload();
		payload.setAddress(bean);
		// Listeners on the bus, such as ConfirmPayDialog, update their shown address from this
		// payload. The payload is posted before this dialog is dismissed.
		RxBus.getInstance().post(payload);

		this.dismiss();
	}

	@NonNull
	@Override
	public View createContentView()
	{
		return LayoutInflater.from(context).inflate(R.layout.window_add_address, null);
	}

	@Override
	public void onContentViewCreated(View view)
	{
		initViews(view);
	}
}
