/*
 * Sheet shown after payment, with the paid price and two actions. Share opens a ShareDialog for
 * the video's share data on top of this sheet. Close sends the package-name-plus-".DISMISS" local
 * broadcast. Every started BaseDialog and every shown BasePopupWindow listens for that broadcast,
 * so closing here closes this sheet and the other open sheets at once.
 */
package tv.teldetia.VideoShop.business.video.dialog;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.bean.VideoBean;
import tv.teldetia.VideoShop.util.FormatUtil;

public class PaySuccessDialog extends BaseDialog implements View.OnClickListener
{
    private Context context;
    private View anchorView;

    private TextView priceView;
    private Button shareButton;
    private Button closeButton;
    private String price;
    private VideoBean video;

    public PaySuccessDialog(View anchorView, Context context, String price, VideoBean video)
    {
        super(context);
        this.context = context;
        this.anchorView = anchorView;
        this.price = price;
        this.video = video;

        setupWindow();
    }

    private void bindViews(View view)
    {
        priceView = (TextView) view.findViewById(R.id.pay_success_price);
        // The price string is passed unchanged to FormatUtil.formatPrice.
        priceView.setText(FormatUtil.formatPrice(price));
        shareButton = (Button) view.findViewById(R.id.pay_success_share);
        closeButton = (Button) view.findViewById(R.id.pay_success_close);
        shareButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.pay_success_share:
                // video must be non-null. Its share data supplies the title, body, link and image
                // that ShareDialog sends.
                ShareDialog shareDialog = new ShareDialog(context,video.getShare());
                shareDialog.show();
                break;
            case R.id.pay_success_close:
                // dismiss is not called directly here. This dialog closes through its own
                // receiver, which BaseDialog.onStart registered.
                Intent intent = new Intent(context.getPackageName() + ".DISMISS");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                break;
        }
    }

    @NonNull
    @Override
    public View createContentView()
    {
        return LayoutInflater.from(context).inflate(R.layout.window_pay_success, null);
    }

    @Override
    public void onContentViewCreated(View view)
    {
        bindViews(view);
    }
}
