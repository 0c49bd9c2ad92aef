/*
 * Bottom sheet with two rows, WeChat and Alipay, each with a checkbox driven only by its row. The
 * row matching the passed index starts checked. Tapping a row checks its box, unchecks the other
 * and reports the matching constant to the listener. The dialog stays open until it is closed.
 */
package tv.teldetia.VideoShop.business.video.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.util.DensityUtils;

public class PayChannelDialog extends BaseDialog implements View.OnClickListener
{

	/**
	 * These constants are passed in and reported back to the listener. ConfirmPayDialog maps them
	 * to PayApi channels.
	 */
	public static final int CHANNEL_WX = 0;

	public static final int CHANNEL_ALIPAY = 1;

	private Context context;

	private ImageView closeButton;

	private RelativeLayout wxRow, alipayRow;

	private CheckBox wxCheckBox, alipayCheckBox;

	private OnChannelSelectedListener listener;
	/**
	 * Any value other than the two constants leaves both boxes unchecked at the start.
	 */
	private int selectedChannel;

	public PayChannelDialog(Context context, int selectedChannel, OnChannelSelectedListener listener)
	{
		super(context);
		this.context = context;
		this.listener = listener;
		this.selectedChannel = selectedChannel;

		setupWindow();
	}

	private void bindViews(View view)
	{
		wxRow = (RelativeLayout) view.findViewById(R.id.pay_channel_wx_rl);
		alipayRow = (RelativeLayout) view.findViewById(R.id.pay_channel_alipay_rl);

		wxCheckBox = (CheckBox) view.findViewById(R.id.pay_channel_wx);
		alipayCheckBox = (CheckBox) view.findViewById(R.id.pay_channel_alipay);

		closeButton = (ImageView) view.findViewById(R.id.pay_channel_close);

		wxRow.setOnClickListener(this);
		alipayRow.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		// The boxes are made unclickable so that taps reach the rows. This keeps the boxes and the
		// listener call in step.
		wxCheckBox.setClickable(false);
		alipayCheckBox.setClickable(false);

		if (selectedChannel == CHANNEL_WX)
		{
			wxCheckBox.setChecked(true);
			alipayCheckBox.setChecked(false);
		} else if (selectedChannel == CHANNEL_ALIPAY)
		{
			wxCheckBox.setChecked(false);
			alipayCheckBox.setChecked(true);
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.pay_channel_close:
				dismiss();
				break;
			case R.id.pay_channel_wx_rl:
				wxCheckBox.setChecked(true);
				alipayCheckBox.setChecked(false);
				// listener may be null. In that case the boxes still change, but nothing is
				// reported.
				if (listener != null)
				{
					listener.onChannelSelected(CHANNEL_WX);
				}
				break;
			case R.id.pay_channel_alipay_rl:
				wxCheckBox.setChecked(false);
				alipayCheckBox.setChecked(true);
				if (listener != null)
				{
					listener.onChannelSelected(CHANNEL_ALIPAY);
				}
				break;
		}
	}

	@NonNull
	@Override
	public View createContentView()
	{
		return LayoutInflater.from(context).inflate(R.layout.window_pay_channel, null);
	}

	@Override
	public void onContentViewCreated(View view)
	{
		bindViews(view);

		// The 316 dp height and the white_a98 colour resource are applied after the views are
		// bound.
		setWindowHeight(DensityUtils.dp2px(context, 316.0F));
		setWindowBackgroundColor(R.color.white_a98);
	}

	/**
	 * Receives CHANNEL_WX or CHANNEL_ALIPAY on each row tap, including a tap on the row that is
	 * already selected.
	 */
	public interface OnChannelSelectedListener
	{
		void onChannelSelected(int channel);
	}
}
