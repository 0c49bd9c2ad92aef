/*
 * Has no setters; the constructor stores the list as given rather than copying it, so later
 * changes to that list show up in the serialized body.
 */
package tv.teldetia.VideoShop.api.entity.request.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** POST v1/payment/pay 的请求体: 支付渠道(Ping++ 名称 "wx"/"alipay") + 待支付订单号 */
public class RequestPayBean implements Serializable {
    @SerializedName("channel")
    private String channel;
    @SerializedName("order_need_pay")
    private List<String> orderNeedPay;

    public RequestPayBean(String channel, List<String> orderNeedPay) {
        this.channel = channel;
        this.orderNeedPay = orderNeedPay;
    }

    public String getChannel() { return channel; }
    public List<String> getOrderNeedPay() { return orderNeedPay; }
}
