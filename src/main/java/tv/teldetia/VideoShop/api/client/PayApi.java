/*
 * Singleton manager for the payment step: requestPayment takes the order numbers from an earlier
 * NeedPayResponse and the channel's wire name, and sends both as one RequestPayBean through send.
 */
package tv.teldetia.VideoShop.api.client;

import framework.http.ApiClient;
import framework.http.base.BaseManager;
import rx.Subscriber;
import rx.Subscription;
import tv.teldetia.VideoShop.api.entity.request.PaymentApi;
import tv.teldetia.VideoShop.api.entity.request.bean.RequestPayBean;
import tv.teldetia.VideoShop.api.entity.response.NeedPayResponse;

/**
 * Asks the server for a Ping++ charge for the orders to be paid.
 */
public class PayApi extends BaseManager {

    /** Ping++ channel names. */
    public enum PayChannel {
        /**
         * The constant names are for code; getChannel gives the string actually sent, so ALIPAY
         * sends "alipay".
         */
        WX("wx"), ALIPAY("alipay");

        private final String channel;

        PayChannel(String channel) {
            this.channel = channel;
        }

        public String getChannel() {
            return channel;
        }
    }

    private static PayApi instance;
    protected PaymentApi api = ApiClient.getInstance().create(PaymentApi.class);

    public static synchronized PayApi getInstance() {
        if (instance == null) {
            instance = new PayApi();
        }
        return instance;
    }

    public Subscription requestPayment(PayChannel channel, NeedPayResponse needPay, Subscriber subscriber) {
        // A null channel or needPay throws NullPointerException here, before any request is made.
        return send(api.payOrder(new RequestPayBean(channel.getChannel(), needPay.getOrderNeedPay())), subscriber);
    }
}
