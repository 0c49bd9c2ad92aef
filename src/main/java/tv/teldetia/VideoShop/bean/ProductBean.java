/*
 * Gson-mapped product with its SKU list and guarantee badges, whose icon and text the nested
 * Guarantee class maps. Price and status arrive as Strings here, unlike SkuBean where they are
 * ints, so a status check must compare strings, e.g. "11".equals(status), not ==.
 */
package tv.teldetia.VideoShop.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ProductBean implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("image")
    private String image;
    /**
     * Kept as the server's string; any arithmetic needs parsing first.
     */
    @SerializedName("price")
    private String price;
    @SerializedName("status")
    private String status; // "1" 在售, "2" 已下架, "11" 已售罄
    @SerializedName("detail")
    private String detail;
    /**
     * Each entry is a SkuBean; the list is null when the key is absent.
     */
    @SerializedName("skus")
    private List<SkuBean> skus;
    @SerializedName("guarantee")
    private List<Guarantee> guarantee;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getDetail() { return detail; }
    public void setDetail(String detail) { this.detail = detail; }
    public List<SkuBean> getSkus() { return skus; }
    public void setSkus(List<SkuBean> skus) { this.skus = skus; }
    public List<Guarantee> getGuarantee() { return guarantee; }
    public void setGuarantee(List<Guarantee> guarantee) { this.guarantee = guarantee; }

    /**
     * Static nested, so Gson can build it without an enclosing ProductBean. It must also be
     * Serializable, because serializing a ProductBean writes this list's elements too.
     */
    public static class Guarantee implements Serializable {
        @SerializedName("icon")
        private String icon;
        @SerializedName("text")
        private String text;

        public String getIcon() { return icon; }
        public void setIcon(String icon) { this.icon = icon; }
        public String getText() { return text; }
        public void setText(String text) { this.text = text; }
    }
}
