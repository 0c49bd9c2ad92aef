/*
 * Wraps a province, city and district wheel picker with ok and clear buttons. It can sit inside a
 * layout and be shown or hidden by visibility, or be wrapped in a PopupWindow at the bottom of the
 * screen. ok reads the wheels, stores the result, and reports it to the AddressPickListener. clear
 * reports the stored address and leaves the wheels unread. setAddress lets the owner seed that
 * stored value, and setRegion moves the wheels.
 */
package tv.teldetia.VideoShop.business.address.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.github.wzq.wheel.utils.WheelHelper;
import com.github.wzq.wheel.models.Address;

import framework.popview.BasePopView;

import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.business.address.listener.AddressPickListener;

public class SelectAddressPopupWindow extends BasePopView implements View.OnClickListener {

    private FrameLayout container;
    private WheelHelper picker;
    private AddressPickListener listener;

    /**
     * The last confirmed region. It is set only by ok or setAddress, and clear reports it
     * unchanged.
     */
    private Address address;

    public SelectAddressPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    public SelectAddressPopupWindow(Context context,
                                    AttributeSet attrs,
                                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView();
    }

    public SelectAddressPopupWindow(Context context,
                                    AddressPickListener listener) {
        super(context);
        this.listener = listener;
        this.initView();
    }

    private void initView() {
        this.setFocusable(true);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.select_address, this);

        view.findViewById(R.id.ok).setOnClickListener(this);
        view.findViewById(R.id.clear).setOnClickListener(this);

        container = (FrameLayout) this.findViewById(R.id.container);
        picker = new WheelHelper(context, null);
        container.addView(picker.getView());
    }

    /**
     * Moves only the wheels. The stored address stays as it is, so setAddress is needed too if
     * clear should report this region.
     */
    public void setRegion(String province, String city, String district) {
        picker.setCurrent(WheelHelper.TYPE_PROVINCE, province);
        picker.setCurrent(WheelHelper.TYPE_CITY, city);
        picker.setCurrent(WheelHelper.TYPE_DISTRICT, district);
    }

    /**
     * Each call wraps this view in a new full-width PopupWindow, anchored to the bottom of
     * parent's window, and hands it to setPopupWindow.
     */
    public void showAtBottom(View parent) {
        PopupWindow popupWindow = new PopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

        this.setPopupWindow(popupWindow);
    }

    /**
     * Used in inline mode, where the view sits inside a layout in place of a PopupWindow.
     */
    public void showContent() {
        this.setVisibility(View.VISIBLE);
    }

    public void hideContent() {
        this.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // Storing the selection means a later clear reports this region.
                address = picker.getCurrent();
                if (this.listener != null) {
                    this.listener.onAddressPicked(address);
                }
                dismiss();
                break;
            // The wheels are not read here, so clear reports the last confirmed region, or null if
            // none was ever stored.
            case R.id.clear:
                if (listener != null) {
                    listener.onAddressPicked(address);
                }
                this.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the last confirmed region, not the wheels' current selection.
     */
    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }
}
