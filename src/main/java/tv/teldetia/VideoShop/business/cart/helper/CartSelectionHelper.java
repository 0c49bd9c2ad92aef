/*
 * Static helpers that keep a seller's selected flag in step with the selected flags of its SKUs,
 * and that switch between a single-SKU and a multi-SKU layout. They change the passed beans and
 * views in place and hold no state of their own.
 */
package tv.teldetia.VideoShop.business.cart.helper;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;

import tv.teldetia.VideoShop.bean.SellersBean;
import tv.teldetia.VideoShop.bean.SkuBean;

public class CartSelectionHelper {

    /**
     * Returns false at the first unselected SKU and leaves the seller flag untouched. Only when
     * every SKU is selected does it set the seller selected and return true; an empty item list
     * also counts as every SKU being selected.
     */
    public static boolean refreshSellerSelection(SellersBean seller) {
        List<SkuBean> itemList = seller.getItems();
        for (SkuBean bean : itemList) {
            if (!bean.isSelected()) {
                return false;
            }
        }

        seller.setSelected(true);
        return true;
    }

    public static void toggleLayouts(boolean singleSku, RelativeLayout singleSkuLayout, LinearLayout multipleSkuLayout) {
        // Exactly one of the two layouts is visible afterwards.
        if (singleSku) {
            multipleSkuLayout.setVisibility(View.GONE);
            singleSkuLayout.setVisibility(View.VISIBLE);
        } else {
            singleSkuLayout.setVisibility(View.GONE);
            multipleSkuLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * also need to change sku's selection status after the seller is selected.
     */
    public static void toggleSelectAll(SellersBean seller) {
        // Each SKU takes the opposite of the seller's current flag, which is read before the
        // seller itself is flipped below. Both therefore end equal: a selected seller leaves all
        // its SKUs and itself unselected.
        for (SkuBean bean: seller.getItems()) {
            if (seller.isSelected()) {
                bean.setSelected(false);
        } else {
            bean.setSelected(true);
        }
        }
        if (seller.isSelected()) {
            seller.setSelected(false);
        } else {
            seller.setSelected(true);
        }
    }
}
