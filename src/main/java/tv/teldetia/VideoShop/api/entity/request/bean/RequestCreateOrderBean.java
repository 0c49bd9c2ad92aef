/*
 * Order request body that Gson writes as address_id plus an items array of {sku_id, count,
 * video_id}. The list starts empty and addItem appends in call order, so a bean with no addItem
 * calls sends an empty array.
 */
package tv.teldetia.VideoShop.api.entity.request.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** POST v1/order/ 的请求体: 收货地址 + 要下单的商品 */
public class RequestCreateOrderBean implements Serializable {
    @SerializedName("address_id")
    private int addressId;
    @SerializedName("items")
    private List<Item> items = new ArrayList<>();

    public RequestCreateOrderBean(int addressId) { this.addressId = addressId; }

    public int getAddressId() { return addressId; }
    /**
     * Returns the list itself, so changes made through it go into the body.
     */
    public List<Item> getItems() { return items; }
    public void addItem(String skuId, int count, String videoId) { items.add(new Item(skuId, count, videoId)); }

    public static class Item implements Serializable {
        @SerializedName("sku_id")
        private String skuId;
        @SerializedName("count")
        private int count;
        @SerializedName("video_id")
        private String videoId;

        public Item(String skuId, int count, String videoId) {
            this.skuId = skuId;
            this.count = count;
            this.videoId = videoId;
        }

        public String getSkuId() { return skuId; }
        public int getCount() { return count; }
        public String getVideoId() { return videoId; }
    }
}
