/*
 * Cart as parsed by Gson from the cart service: items grouped by seller plus two amounts.
 */
package tv.teldetia.VideoShop.api.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import tv.teldetia.VideoShop.bean.SellersBean;

public class CartResponse implements Serializable {
    @SerializedName("sellers")
    private List<SellersBean> sellers;
    @SerializedName("total")
    private int total; // 已选商品总价(分)
    /**
     * delivery_fee is kept as its own int beside total; nothing here adds the two together.
     */
    @SerializedName("delivery_fee")
    private int delivery_fee;

    public List<SellersBean> getSellers() { return sellers; }
    public void setSellers(List<SellersBean> sellers) { this.sellers = sellers; }
    public int getTotal() { return total; }
    public void setTotal(int total) { this.total = total; }
    public int getDelivery_fee() { return delivery_fee; }
    public void setDelivery_fee(int delivery_fee) { this.delivery_fee = delivery_fee; }
}
