/*
 * Holds one order as read from JSON: each field's @SerializedName gives the JSON key that Gson
 * fills it from, and nested objects become AddressBean, SellersBean, PropertiesBean and a list of
 * SkuBean. The class has no constructor of its own, so Gson can use the implicit no-argument one,
 * and any key missing from the JSON leaves its field at the Java default (0 for numbers, null for
 * objects and the list). The class and its nested PropertiesBean implement Serializable, so a
 * whole order can go through Java serialization, but only if the referenced bean types are
 * serializable too.
 */
package tv.teldetia.VideoShop.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class OrderBean implements Serializable {
    @SerializedName("order_sn")
    private String orderSn; // 订单编号
    @SerializedName("total_price")
    private int totalPrice; // 总价
    @SerializedName("delivery_fee")
    private int deliveryFee; // 运费
    /**
     * No comment or constant in this class gives the meaning of the type codes; the int is stored
     * exactly as the server sends it.
     */
    @SerializedName("type")
    private int type;
    @SerializedName("status")
    private int status; // 状态
    @SerializedName("payment_method")
    private int paymentMethod; // 付款方式
    @SerializedName("payment_amount")
    private int paymentAmount; // 付款金额(人民币)
    /**
     * Kept apart from paymentAmount; nothing here adds the two or checks them against totalPrice.
     */
    @SerializedName("balance_paid_amount")
    private int balancePaidAmount;
    @SerializedName("refund_status")
    private int refundStatus; // 退货状态
    /**
     * The four timestamps are raw numbers from the JSON, with no unit conversion; a stage the
     * order has not reached reads as 0 if the key is absent.
     */
    @SerializedName("create_at")
    private long createAt;
    @SerializedName("pay_at")
    private long payAt;
    @SerializedName("deliver_at")
    private long deliverAt;
    @SerializedName("complete_at")
    private long completeAt;
    /**
     * Java serialization of an order fails with NotSerializableException if this or any other
     * referenced object is not serializable.
     */
    @SerializedName("address")
    private AddressBean address;
    @SerializedName("vendor")
    private SellersBean vendor;
    @SerializedName("properties")
    private PropertiesBean properties;
    /**
     * Null, not an empty list, when the JSON has no items key, so callers iterating the items
     * should check for null first.
     */
    @SerializedName("items")
    private List<SkuBean> items;


    public String getOrderSn() {
        return orderSn;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public int getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
    }

    public int getDeliveryFee() {
        return deliveryFee;
    }

    public void setDeliveryFee(int deliveryFee) {
        this.deliveryFee = deliveryFee;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(int paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public int getPaymentAmount() {
        return paymentAmount;
    }

    public void setPaymentAmount(int paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public int getBalancePaidAmount() {
        return balancePaidAmount;
    }

    public void setBalancePaidAmount(int balancePaidAmount) {
        this.balancePaidAmount = balancePaidAmount;
    }

    public int getRefundStatus() {
        return refundStatus;
    }

    public void setRefundStatus(int refundStatus) {
        this.refundStatus = refundStatus;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public long getPayAt() {
        return payAt;
    }

    public void setPayAt(long payAt) {
        this.payAt = payAt;
    }

    public long getDeliverAt() {
        return deliverAt;
    }

    public void setDeliverAt(long deliverAt) {
        this.deliverAt = deliverAt;
    }

    public long getCompleteAt() {
        return completeAt;
    }

    public void setCompleteAt(long completeAt) {
        this.completeAt = completeAt;
    }

    public AddressBean getAddress() {
        return address;
    }

    public void setAddress(AddressBean address) {
        this.address = address;
    }

    public SellersBean getVendor() {
        return vendor;
    }

    public void setVendor(SellersBean vendor) {
        this.vendor = vendor;
    }

    public PropertiesBean getProperties() {
        return properties;
    }

    public void setProperties(PropertiesBean properties) {
        this.properties = properties;
    }

    public List<SkuBean> getItems() {
        return items;
    }

    public void setItems(List<SkuBean> items) {
        this.items = items;
    }


    /**
     * Carries the order's two deadlines from the nested properties object; it is static, so it
     * needs no outer OrderBean instance, and it is Serializable because the enclosing order
     * serializes it with its fields.
     */
    public static class PropertiesBean implements Serializable {
        @SerializedName("pay_deadline")
        private long payDeadline;
        @SerializedName("confirm_deadline")
        private long confirmDeadline;

        public long getPayDeadline() {
            return payDeadline;
        }

        public void setPayDeadline(long payDeadline) {
            this.payDeadline = payDeadline;
        }

        public long getConfirmDeadline() {
            return confirmDeadline;
        }

        public void setConfirmDeadline(long confirmDeadline) {
            this.confirmDeadline = confirmDeadline;
        }
    }
}
