/*
 * One purchasable variant as a cart line. It holds ids that tie it to a product and a video, a
 * display name, spec text and an image, plus int price, count, stock and status and a selected
 * flag, all Gson-mapped. Unlike ProductBean, price and status are ints here, so they compare with
 * ==.
 */
package tv.teldetia.VideoShop.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SkuBean implements Serializable {
    @SerializedName("sku_id")
    private String skuId;
    @SerializedName("product_id")
    private String productId;
    @SerializedName("video_id")
    private String videoId;
    @SerializedName("product_name")
    private String productName;
    @SerializedName("specific")
    private String specific;
    @SerializedName("image")
    private String image;
    /**
     * Integer amount in the noted unit; for example, price 1990 with count 3 makes a line amount
     * of 5970.
     */
    @SerializedName("price")
    private int price; // 分
    @SerializedName("count")
    private int count;
    /**
     * Nothing here keeps count within stock; setCount accepts any int, including zero or a
     * negative value.
     */
    @SerializedName("stock")
    private int stock;
    @SerializedName("status")
    private int status; // 1 在售, 2 已下架, 11 已售罄
    /**
     * Missing from the JSON, it is false; it changes only through setSelected, independently of
     * the seller's flag.
     */
    @SerializedName("selected")
    private boolean selected;

    public String getSkuId() { return skuId; }
    public void setSkuId(String skuId) { this.skuId = skuId; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getVideoId() { return videoId; }
    public void setVideoId(String videoId) { this.videoId = videoId; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getSpecific() { return specific; }
    public void setSpecific(String specific) { this.specific = specific; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public int getPrice() { return price; }
    public void setPrice(int price) { this.price = price; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public int getStock() { return stock; }
    public void setStock(int stock) { this.stock = stock; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
