/*
 * Answer holding the amount due and the order numbers that PayApi.requestPayment sends back to be
 * charged.
 */
package tv.teldetia.VideoShop.api.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class NeedPayResponse implements Serializable {
    @SerializedName("total")
    private int total; // 应付(分), 含运费
    /**
     * Passed unchanged into RequestPayBean as the orders to charge.
     */
    @SerializedName("order_need_pay")
    private List<String> orderNeedPay;

    public int getTotal() { return total; }
    public void setTotal(int total) { this.total = total; }
    public List<String> getOrderNeedPay() { return orderNeedPay; }
    public void setOrderNeedPay(List<String> orderNeedPay) { this.orderNeedPay = orderNeedPay; }
}
