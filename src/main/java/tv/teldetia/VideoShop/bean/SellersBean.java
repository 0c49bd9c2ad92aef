/*
 * One seller's group in the cart: id, name, SKU lines, a selection flag, an item count, a total
 * and freight figures, all Gson-mapped. Money is held in ints in the unit the notes give, matching
 * SkuBean.price, so sums stay integer.
 */
package tv.teldetia.VideoShop.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SellersBean implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("items")
    private List<SkuBean> items;
    /**
     * setSelected changes only this object; it does not touch the selected flags of the SKUs in
     * items.
     */
    @SerializedName("selected")
    private boolean selected;
    /**
     * A separate server field, not derived from items; nothing here recomputes it when items
     * changes.
     */
    @SerializedName("item_count")
    private int itemCount;
    @SerializedName("total")
    private int total; // 分
    /**
     * These fields keep their JSON keys as Java names, which gives accessors such as
     * getDelivery_fee; renaming a field changes the accessor names that callers use.
     */
    @SerializedName("delivery_fee")
    private int delivery_fee;
    @SerializedName("freight")
    private int freight;
    @SerializedName("free_freight")
    private int free_freight; // 包邮门槛

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public List<SkuBean> getItems() { return items; }
    public void setItems(List<SkuBean> items) { this.items = items; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public int getItemCount() { return itemCount; }
    public void setItemCount(int itemCount) { this.itemCount = itemCount; }
    public int getTotal() { return total; }
    public void setTotal(int total) { this.total = total; }
    public int getDelivery_fee() { return delivery_fee; }
    public void setDelivery_fee(int delivery_fee) { this.delivery_fee = delivery_fee; }
    public int getFreight() { return freight; }
    public void setFreight(int freight) { this.freight = freight; }
    public int getFree_freight() { return free_freight; }
    public void setFree_freight(int free_freight) { this.free_freight = free_freight; }
}
