/*
 * Provides the form for adding or editing a delivery address: receiver name, phone, region and
 * street. When it is built with an existing AddressBean, the fields and the region picker are
 * filled from it, and saving updates that record; otherwise saving creates a new one. The region
 * comes from SelectAddressPopupWindow, which is embedded inline or shown as its own popup. Its ok
 * and clear actions call back onAddressPicked, which sets selectedAddress. On save, the fields are
 * checked in order, a new bean is built, and the result goes to AddressApi and then to the
 * AddressSavedListener.
 */
package tv.teldetia.VideoShop.business.address.view;

import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.github.wzq.wheel.models.Address;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.api.callback.ResultCallback;
import tv.teldetia.VideoShop.api.client.AddressApi;
import tv.teldetia.VideoShop.api.observer.LoadingObserver;
import tv.teldetia.VideoShop.bean.AddressBean;
import tv.teldetia.VideoShop.business.address.listener.AddressPickListener;
import tv.teldetia.VideoShop.business.address.listener.AddressSavedListener;
import tv.teldetia.commonui.toast.CommonToast;

public class AddressEditView extends LinearLayout implements View.OnClickListener, AddressPickListener {
    private Context context;

    private EditText regionInput;
    private EditText nameInput;
    private EditText detailInput;
    private EditText phoneInput;
    private RelativeLayout selectAddressLayout;

    /**
     * Created in init, with this view as its listener. It is either embedded in
     * selectAddressLayout (inline mode) or shown in its own PopupWindow.
     */
    private SelectAddressPopupWindow popupWindow;
    /**
     * The region used on save. It is null until a saved address is loaded or a region is picked,
     * and save refuses to go on while it is null.
     */
    private Address selectedAddress;
    private AddressSavedListener saveListener;

    /**
     * Must be set before init runs, because init decides there whether to embed the picker.
     */
    private boolean inlinePopup = false;

    private FocusChangeListener focusChangeListener;
    /**
     * Non-null means editing: init fills the fields from it, and save calls updateAddress with its
     * id in place of saveAddress.
     */
    private AddressBean addressBean;

    public AddressEditView(Context context, AddressBean addressBean, AddressSavedListener saveListener) {
        super(context);
        this.addressBean = addressBean;

        this.saveListener = saveListener;
        init(context);
    }

    public AddressEditView(Context context, AddressBean addressBean, boolean inlinePopup, AddressSavedListener saveListener) {
        super(context);

        this.saveListener = saveListener;

        this.inlinePopup = inlinePopup;
        this.addressBean = addressBean;

        init(context);
    }

    /**
     * This constructor leaves addressBean and saveListener null, so the form adds a new address
     * and notifies no listener.
     */
    public AddressEditView(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_address_add, this, true);

        regionInput = (EditText) findViewById(R.id.select_address);
        selectAddressLayout = (RelativeLayout) findViewById(R.id.id_select_address);

        nameInput = (EditText) findViewById(R.id.people);
        phoneInput = (EditText) findViewById(R.id.phone);
        detailInput = (EditText) findViewById(R.id.street);

        popupWindow = new SelectAddressPopupWindow(context, this);

        if (inlinePopup) {
            // Inline mode embeds the picker hidden; it appears only when the region field gains
            // focus.
            selectAddressLayout.addView(popupWindow);

            popupWindow.hideContent();
        }

        if (addressBean != null) {
            popupWindow.setRegion(addressBean.getProvince(), addressBean.getCity(),  addressBean.getCounty());

            selectedAddress = new Address();
            selectedAddress.setCity(addressBean.getCity());
            selectedAddress.setProvince(addressBean.getProvince());
            selectedAddress.setDistrict(addressBean.getCounty());
            // The county code must be a decimal integer string, or parseInt throws
            // NumberFormatException.
            selectedAddress.setCode(Integer.parseInt(addressBean.getCountyCode()));
            // The picker's clear reports its stored address, so it starts from the saved region.
            popupWindow.setAddress(selectedAddress);

            nameInput.setText(addressBean.getReceiverName());
            phoneInput.setText(addressBean.getPhone());
            detailInput.setText(addressBean.getAddress());

            // Two spaces separate the parts, the same format onAddressPicked writes.
            regionInput.setText(addressBean.getProvince() + "  " +
                            addressBean.getCity() + "  " + addressBean.getCounty()
            );
        }

        // Focus decides whether the picker is showing, so moving focus to another field hides or
        // dismisses it.
        regionInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    onRegionFocused();
                }
                else {
                    onRegionBlurred();
                }
            }
        });

        // The click handler also opens the picker, because tapping a field that already has focus
        // fires no focus change.
        regionInput.setOnClickListener(this);
        findViewById(R.id.id_save).setOnClickListener(this);

        showKeyboardDelayed();
    }

    /**
     * After 300 ms, on the Timer's own thread, asks the input method to show the keyboard for the
     * name field. The task cancels its timer, so the timer runs only once.
     */
    private void showKeyboardDelayed() {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) nameInput.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.showSoftInput(nameInput, 0);
                timer.cancel();
            }
        }, 300);
    }

    /**
     * Keeps the keyboard from opening for the region field. On API 10 and below, the field's input
     * type is cleared. On later versions, each setter is looked up by reflection, and a failed
     * lookup or call falls back to hiding the keyboard for this window.
     */
    public void disableSoftInput() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            regionInput.setInputType(InputType.TYPE_NULL);
        }
        else {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

            Method method = null;

            // the setter name differs between platform versions, so both are tried
            try {
                method = EditText.class.getMethod("setShowSoftInputOnFocus", new Class[]{boolean.class});
                method.setAccessible(true);
                method.invoke(regionInput, false);
            } catch (Exception e) {
                imm.hideSoftInputFromWindow(regionInput.getWindowToken(), 0);
            }

            try {
                method = EditText.class.getMethod("setSoftInputShownOnFocus", new Class[]{boolean.class});
                method.setAccessible(true);
                method.invoke(regionInput, false);
            } catch (Exception e) {
                imm.hideSoftInputFromWindow(regionInput.getWindowToken(), 0);
            }
        }
    }

    /**
     * Stores the picked region, moves focus to the street field and opens its keyboard 500 ms
     * later. A null address, which clear sends when no region was ever stored, leaves the region
     * text as it is but clears selectedAddress, so save then asks for a region again.
     */
    @Override
    public void onAddressPicked(final Address address) {
        selectedAddress = address;
        detailInput.requestFocus();

        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) detailInput.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.showSoftInput(detailInput, 0);
                timer.cancel();
            }
        }, 500);

        if (address != null) {
            regionInput.setText(address.getProvince() + "  " + address.getCity() + "  " + address.getDistrict());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_address :
                disableSoftInput();

                onRegionFocused();
                break;
            // Fields are checked in the order name, phone, region, street. The first missing one
            // gets focus and a toast, and nothing is sent. Only an empty string counts as missing,
            // so a field holding spaces passes.
            case R.id.id_save :
                if (nameInput.getText().toString().equals("")) {
                    nameInput.requestFocus();
                    CommonToast.create(context).showMessage("请填写收货人姓名~");
                    return;
                }
                if (phoneInput.getText().toString().equals("")) {
                    phoneInput.requestFocus();
                    CommonToast.create(context).showMessage("请填写收货人手机号码~");
                    return;
                }

                if (selectedAddress == null) {
                    regionInput.requestFocus();
                    CommonToast.create(context).showMessage("请选择收货人所在省市~");
                    return;
                }

                if (detailInput.getText().toString().equals("")) {
                    detailInput.requestFocus();
                    CommonToast.create(context).showMessage("请填写收货人详细地址~");
                    return;
                }

                AddressBean bean = new AddressBean();
                bean.setAddress(detailInput.getText().toString());
                bean.setReceiverName(nameInput.getText().toString());
                bean.setPhone(phoneInput.getText().toString());

                bean.setProvince(selectedAddress.getProvince());
                bean.setCity(selectedAddress.getCity());
                bean.setCounty(selectedAddress.getDistrict());
                // The int code becomes a string, for example 42 becomes "42".
                bean.setCountyCode("" + selectedAddress.getCode());

                if (addressBean != null) {
                    // Editing keeps the original id so that the update targets the same record.
                    bean.setId(addressBean.getId());

                    AddressApi.getInstance().updateAddress(bean,
                            new LoadingObserver(new ResultCallback<AddressBean>() {
                         @Override
                            public void onResult(AddressBean result) {
                             CommonToast.create(context)
                                     .setIcon(R.drawable.icon_toast_success_noraml)
                                     .showMessage("地址保存成功");

                                // The single-argument constructor leaves saveListener null.
                                if (saveListener != null) saveListener.onAddressSaved(result);
                            }
                            }, context));
                }
                else {
                    AddressApi.getInstance().saveAddress(bean,
                            new LoadingObserver(new ResultCallback<AddressBean>() {
                                @Override
                                public void onResult(AddressBean result) {
                                    CommonToast.create(context)
                                            .setIcon(R.drawable.icon_toast_success_noraml)
                                            .showMessage("地址保存成功");

                                    // The listener gets the bean returned by the request, not the
                                    // one built here.
                                    if (saveListener != null) saveListener.onAddressSaved(result);
                                }
                            }, context));
                }

                break;
            default:
                break;
        }
    }

    /**
     * Returns the picker view's height, which is 0 until it has been laid out.
     */
    public int getSelectAddressWindowHeight() {
        return popupWindow.getHeight();
    }

    /**
     * Shows the picker as a popup at the bottom of view's window, after the keyboard is
     * suppressed, whatever the inline setting.
     */
    public void showPopupAt(View view) {
        disableSoftInput();

        popupWindow.showAtBottom(view);
    }

    public FocusChangeListener getFocusChangeListener() {
        return focusChangeListener;
    }

    public void setFocusChangeListener(FocusChangeListener focusChangeListener) {
        this.focusChangeListener = focusChangeListener;
    }

    /**
     * Inline mode only hides the embedded view; otherwise the popup is dismissed.
     */
    private void onRegionBlurred() {
        if (inlinePopup)
            popupWindow.hideContent();
        else
            popupWindow.dismiss();
    }

    /**
     * The keyboard is suppressed first so that it does not cover the picker.
     */
    private void onRegionFocused() {
        disableSoftInput();
        if (inlinePopup) {
            popupWindow.showContent();
        }
        else
            popupWindow.showAtBottom(regionInput);
    }

    public interface FocusChangeListener {
        void onFocusChanged(boolean hasFocus);
    }
}
