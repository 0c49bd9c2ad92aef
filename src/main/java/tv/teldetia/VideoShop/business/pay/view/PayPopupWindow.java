/*
 * Bottom sheet for choosing a payment channel and paying. show stores the server's payment data,
 * shows its total and opens a focusable PopupWindow at the bottom of the anchor's window. The
 * radio group switches between WX and ALIPAY. The pay button asks PayApi for a charge for the
 * stored data and chosen channel, turns the result into JSON and hands it to Pingpp.createPayment.
 * The close button or Back asks for confirmation; confirming closes the sheet and, outside
 * OrderListActivity, opens the order list on the PAID tab and finishes the host. show must run
 * before pay, since it sets the payment data.
 */
package tv.teldetia.VideoShop.business.pay.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pingplusplus.android.Pingpp;

import framework.http.base.ApiError;
import framework.popview.BasePopView;

import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.api.callback.AbstractResultCallback;
import tv.teldetia.VideoShop.api.client.PayApi;
import tv.teldetia.VideoShop.api.entity.response.NeedPayResponse;
import tv.teldetia.VideoShop.api.observer.LoadingObserver;
import tv.teldetia.VideoShop.business.order.activity.OrderListActivity;
import tv.teldetia.VideoShop.util.FormatUtil;
import tv.teldetia.commonui.dialog.MessageDialog;

/**
 * 支付选择弹窗
 */
public class PayPopupWindow extends BasePopView implements View.OnClickListener {
    private RadioGroup payTypeGroup;
    private TextView priceView;
    /**
     * Stays WX until the radio group reports a change.
     */
    private PayApi.PayChannel payType = PayApi.PayChannel.WX;
    private View anchorView;
    /**
     * Assigned only in the Activity constructor; the exit dialog, payment call and navigation all
     * use it.
     */
    private Activity activity;

    /**
     * Kept so dispatchKeyEvent can tell whether the exit dialog is already up; each showExitDialog
     * replaces it.
     */
    MessageDialog dialog;

    private NeedPayResponse payResponse;

    public PayPopupWindow(Activity context) {
        super(context);
        activity = context;
        initView();
    }

    public PayPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public PayPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_pay, this);

        findViewById(R.id.id_btn_pay).setOnClickListener(this);
        payTypeGroup = (RadioGroup) findViewById(R.id.rg_pay_type);
        priceView = (TextView) findViewById(R.id.id_total_price);
        findViewById(R.id.id_close).setOnClickListener(this);

        payTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id leaves the current channel unchanged.
                switch (checkedId) {
                    case R.id.wx:
                        payType = PayApi.PayChannel.WX;
                        break;
                    case R.id.alipay:
                        payType = PayApi.PayChannel.ALIPAY;
                        break;
                }
            }
        });
    }

    public void show(View anchor, NeedPayResponse response) {
        anchorView = anchor;
        // Kept for the pay button, which sends this response back in the payment request.
        payResponse = response;

        priceView.setText(FormatUtil.formatPrice(response.getTotal() + ""));

        PopupWindow popupwindow = new PopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so key events, Back among them, reach this view's dispatchKeyEvent while the
        // sheet is open.
        popupwindow.setFocusable(true);
        popupwindow.setOutsideTouchable(false);
        popupwindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        setPopupWindow(popupwindow);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_close:
                showExitDialog();
                break;

            case R.id.id_btn_pay:
                // Uses the channel last picked and the response from the latest show call.
                PayApi.getInstance().requestPayment(payType, payResponse, new LoadingObserver<Object>(new AbstractResultCallback() {
                    @Override
                    public boolean accepts(ApiError error) {
                        return false;
                    }

                    @Override
                    public void onResult(Object pingppObject) {
                        // The charge object is serialized with Gson because createPayment takes
                        // the charge as a JSON string.
                        String charge = new Gson().toJson(pingppObject);
                        Pingpp.createPayment(activity, charge);
                    }
                }, context));
                break;
        }
    }

    public void showExitDialog() {
        dialog = new MessageDialog(activity);
        dialog.setTitle("亲，真的要放弃付款吗？");
        dialog.setMessage("您选的宝贝可能被抢光啊~");
        dialog.addButton("去意已决", new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dismiss();
                // An exact class check, so the list screen stays open when the sheet was raised
                // from it; any other host is replaced by the list.
                if (activity.getClass() != OrderListActivity.class) {
                    OrderListActivity.start(activity, OrderListActivity.OrderTab.PAID.name());
                    activity.finish();
                }
            }
        });
        dialog.addDivider();
        dialog.addButton("我再想想", new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back opens the exit dialog unless it is already showing, and is consumed. Every other
        // key takes the default handling, so the sheet can be worked by key.
        if (!(dialog != null && dialog.isShowing()) && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
        }
        // For example, Back returns true without reaching super, while a key such as Enter is
        // passed to the default handling.
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
    }
}
