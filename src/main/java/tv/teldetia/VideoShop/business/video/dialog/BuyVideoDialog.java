/*
 * Shows a purchase dialog for the first product attached to a video: cover, name, one radio button
 * per SKU, the chosen SKU's stock and price, a quantity stepper, and add-to-cart and buy-now
 * actions. The SKU radio listener is the hub. Picking a SKU stores its index, refreshes stock and
 * price and resets the quantity to one. The stepper and both server calls read that index and the
 * quantity text. Adding to cart goes through CartApi and, on success, animates a copy of the cover
 * along a curve into the cart button; buying now opens a ConfirmPayDialog with the server's
 * response.
 */
package tv.teldetia.VideoShop.business.video.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.api.callback.ResultCallback;
import tv.teldetia.VideoShop.api.client.CartApi;
import tv.teldetia.VideoShop.api.entity.response.CartResponse;
import tv.teldetia.VideoShop.api.observer.LoadingObserver;
import tv.teldetia.VideoShop.bean.ProductBean;
import tv.teldetia.VideoShop.bean.SkuBean;
import tv.teldetia.VideoShop.bean.VideoBean;
import tv.teldetia.VideoShop.util.DensityUtils;
import tv.teldetia.VideoShop.util.FormatUtil;
import tv.teldetia.VideoShop.widget.SquareDraweeView;
import tv.teldetia.commonui.toast.CommonToast;
import tv.teldetia.commonui.widget.SkuRadioButton;

public class BuyVideoDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Index into the product's SKU list, taken from the tag of the checked SKU button. It stays 0
     * when no SKU has stock, because then no button is ever clicked or checked.
     */
    private int selectedSkuIndex;
    private LinearLayout cartButtonLayout;
    private Button buyButton;
    private Button soldOutButton;
    private ImageView closeButton;
    private SquareDraweeView productCover;
    private TextView productName;
    private TextView productStock;
    private TextView productPrice;
    private ImageView reduceButton;
    private ImageView plusButton;
    private EditText quantityInput;
    private RadioGroup skuGroup;
    private RecyclerView guaranteeList;
    private View anchorView;
    private VideoBean videoBean;
    /**
     * First product of the video. The two constructors that take no VideoBean leave it null, and
     * then bindViews only looks up views and wires nothing.
     */
    private ProductBean productBean;

    /**
     * Reused buffer that PathMeasure.getPosTan fills with the x and y of each animation frame, so
     * no array is allocated per frame.
     */
    private float[] tempPosition = new float[2];

    /**
     * Needs a VideoBean with at least one product, since get(0) throws otherwise. Both fields are
     * assigned before setupWindow(), so bindViews, which checks productBean for null, sees them if
     * it is reached from there.
     */
    public BuyVideoDialog(@NonNull Context context, VideoBean videoBean) {
        super(context);
        this.videoBean = videoBean;
        productBean = videoBean.getProducts().get(0);
        setupWindow();
    }

    public BuyVideoDialog(@NonNull Context context) {
        super(context);
    }

    public BuyVideoDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    @NonNull
    public View createContentView() {
        return LayoutInflater.from(context).inflate(R.layout.window_buy_video, null);
    }

    @Override
    public void onContentViewCreated(View view) {
        bindViews(view);
    }

    public void bindViews(View view) {
        productCover = (SquareDraweeView) view.findViewById(R.id.video_product_cover);
        productName = (TextView) view.findViewById(R.id.video_product_name);
        productStock = (TextView) view.findViewById(R.id.video_product_stock);
        productPrice = (TextView) view.findViewById(R.id.video_product_price);
        reduceButton = (ImageView) view.findViewById(R.id.reduce);
        plusButton = (ImageView) view.findViewById(R.id.plus);
        quantityInput = (EditText) view.findViewById(R.id.quantity);
        skuGroup = (RadioGroup) view.findViewById(R.id.video_product_sku_group);
        cartButtonLayout = (LinearLayout) view.findViewById(R.id.video_product_cart);
        buyButton = (Button) view.findViewById(R.id.video_product_buy);
        soldOutButton = (Button) view.findViewById(R.id.video_product_soldout_btn);
        guaranteeList = (RecyclerView) view.findViewById(R.id.video_product_guarantee);
        closeButton = (ImageView) view.findViewById(R.id.video_product_close);
        if (productBean != null) {
            setupGuaranteeList();
            productCover.setImageURI(productBean.getImage());
            productName.setText(productBean.getName());
            // The listener is registered before the SKU buttons are added so that the performClick
            // below runs it for the first in-stock SKU and fills in stock, price and quantity.
            skuGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The tag is the SKU's list index, set when the button was built. The loop
                    // then checks only the button whose id matches the group's checked id and
                    // unchecks all others.
                    SkuRadioButton checkedButton = (SkuRadioButton) view.findViewById(group.getCheckedRadioButtonId());
                    selectedSkuIndex = (int) checkedButton.getTag();
                    for (int i = 0; i < skuGroup.getChildCount(); i++) {
                        SkuRadioButton button = (SkuRadioButton) skuGroup.getChildAt(i);
                        button.setChecked(false);
                        if (button.getId() == group.getCheckedRadioButtonId()) {
                            button.setChecked(true);
                        }
                    }
                    productStock.setText(productBean.getSkus().get(selectedSkuIndex).getStock() + "");
                    productPrice.setText(FormatUtil.formatPrice(productBean.getSkus().get(selectedSkuIndex).getPrice() + ""));
                    // Another SKU starts again at one piece, within its own stock.
                    quantityInput.setText("1");
                    // The quantity is now 1, so the reduce button gets its disabled-looking
                    // drawable.
                    reduceButton.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_count_reduce_no_click));
                }
            });
            // Rebuilds the buttons from scratch; a SKU with stock zero or below gets a disabled
            // button. Example: stocks [0, 5, 3] disable button 0 and click button 1, so
            // selectedSkuIndex becomes 1 and the stock text reads 5.
            skuGroup.removeAllViews();
            boolean hasChecked = false;
            for (int i = 0; i < productBean.getSkus().size(); i++) {
                SkuRadioButton button = new SkuRadioButton(context);
                button.setTag(i);
                button.setText(productBean.getSkus().get(i).getSpecific());
                skuGroup.addView(button);
                if (productBean.getSkus().get(i).getStock() <= 0) {
                    button.setEnabled(false);
                } else {
                    button.setEnabled(true);
                }
                if (button.isEnabled() && !hasChecked) {
                    button.performClick();
                    hasChecked = true;
                }
            }
            updateButtonsForStatus(productBean);
            cartButtonLayout.setOnClickListener(this);
            buyButton.setOnClickListener(this);
            reduceButton.setOnClickListener(this);
            plusButton.setOnClickListener(this);
            closeButton.setOnClickListener(this);
        }
    }

    private void setupGuaranteeList() {
        GuaranteeAdapter guaranteeAdapter = new GuaranteeAdapter();
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        guaranteeList.setLayoutManager(manager);
        RecyclerView.ItemDecoration itemDecoration = new GuaranteeSpacingDecoration(DensityUtils.dpToPx(context, 10));
        guaranteeList.addItemDecoration(itemDecoration);
        guaranteeList.setAdapter(guaranteeAdapter);
    }

    /**
     * Status "1" shows the cart and buy buttons. Statuses "2" and "11" hide both and show the
     * sold-out button with the product_removed or product_sold_out text. Any other status leaves
     * visibility as the layout declares it.
     */
    private void updateButtonsForStatus(ProductBean product) {
        switch (product.getStatus()) {
            case "1":
                soldOutButton.setVisibility(View.GONE);
                cartButtonLayout.setVisibility(View.VISIBLE);
                buyButton.setVisibility(View.VISIBLE);
                break;
            case "2":
                cartButtonLayout.setVisibility(View.GONE);
                buyButton.setVisibility(View.GONE);
                soldOutButton.setVisibility(View.VISIBLE);
                soldOutButton.setText(context.getString(R.string.product_removed));
                break;
            case "11":
                cartButtonLayout.setVisibility(View.GONE);
                buyButton.setVisibility(View.GONE);
                soldOutButton.setVisibility(View.VISIBLE);
                soldOutButton.setText(context.getString(R.string.product_sold_out));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.plus:
                // Reads the count back from the text field, so the field must hold an integer. The
                // new count is accepted only up to the selected SKU's stock: with stock 3, a count
                // of 3 would become 4, so a toast is shown instead and the field keeps 3.
                int quantity = Integer.parseInt(quantityInput.getText().toString());
                quantity++;

                if (quantity <= productBean.getSkus().get(selectedSkuIndex).getStock()) {
                    quantityInput.setText(quantity + "");

                    if (quantity > 1) {
                        reduceButton.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_count_reduce_click));
                    }
                } else {
                    CommonToast.create(context).showMessage("已达上限，不能再买更多啦");
                }
                break;
            case R.id.reduce:
                // The count never goes below 1: from 1 the decrement gives 0 and nothing changes.
                // From 2 it gives 1, the field shows 1, and the second setImageDrawable replaces
                // the first with the disabled-looking drawable.
                int counts = Integer.parseInt(quantityInput.getText().toString());
                counts--;

                if (counts > 0) {
                    quantityInput.setText(counts + "");
                    reduceButton.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_count_reduce_click));

                    if (counts == 1) {
                        reduceButton.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_count_reduce_no_click));
                    }
                }
                break;
            case R.id.video_product_cart:
                // Sends the video id, selected SKU id, product id and quantity text.
                // LoadingObserver wraps the callback, and flyToCart runs only from onResult.
                CartApi.getInstance().addToCart(videoBean.getId(), productBean.getSkus().get(selectedSkuIndex).getSkuId(), productBean.getId(), quantityInput.getText().toString(), new LoadingObserver(new ResultCallback<CartResponse>() {
                    @Override
                    public void onResult(CartResponse result) {
                        flyToCart();
                    }
                }, context));
                break;
            case R.id.video_product_buy:
                // The argument order differs from addToCart: product id comes first, then video
                // id, SKU id and quantity. The response is handed to the ConfirmPayDialog opened
                // from onResult.
                CartApi.getInstance().buyNow(productBean.getId(), videoBean.getId(), productBean.getSkus().get(selectedSkuIndex).getSkuId(), quantityInput.getText().toString(), new LoadingObserver(new ResultCallback<CartResponse>() {
                    @Override
                    public void onResult(CartResponse result) {
                        new ConfirmPayDialog(anchorView, context, result).show();
                    }
                }, context));
                break;
            case R.id.video_product_close:
                dismiss();
                break;
        }
    }

    // Animates a copy of the product cover along a curve into the cart button, then removes it.
    private void flyToCart() {
        // The copy is 94 dp square and added at the parent's top-left. The translations set on
        // each frame therefore move its top-left corner onto the path.
        final SquareDraweeView flyImage = new SquareDraweeView(context);
        flyImage.setImageURI(videoBean.getProducts().get(0).getImage());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DensityUtils.dpToPx(context, 94), DensityUtils.dpToPx(context, 94));

        // The view three levels above the cover must be a FrameLayout, or this cast throws. All
        // coordinates below are made relative to it by subtracting its window location.
        final FrameLayout parent = (FrameLayout) productCover.getParent().getParent().getParent();
        parent.addView(flyImage, lp);
        int[] parentLocation = new int[2];
        parent.getLocationInWindow(parentLocation);

        int[] startLoc = new int[2];
        productCover.getLocationInWindow(startLoc);
        int[] endLoc = new int[2];
        cartButtonLayout.getLocationInWindow(endLoc);

        // The path starts at the cover's centre and ends at the top edge of the cart button, one
        // fifth of its width in from the left. Integer division truncates the half and fifth
        // widths before they are added.
        float startX = startLoc[0] - parentLocation[0] + productCover.getWidth() / 2;
        float startY = startLoc[1] - parentLocation[1] + productCover.getHeight() / 2;

        float toX = endLoc[0] - parentLocation[0] + cartButtonLayout.getWidth() / 5;
        float toY = endLoc[1] - parentLocation[1];

        Path path = new Path();
        path.moveTo(startX, startY);
        // The control point sits at the horizontal midpoint at the start height, so the image
        // first moves sideways and then bends toward the button. Example: start (100, 200) and end
        // (300, 600) give control (200, 200).
        path.quadTo((startX + toX) / 2, startY, toX, toY);
        final PathMeasure pathMeasure = new PathMeasure(path, false);
        // Animates the distance along the curve from 0 to its full length; linear interpolation
        // keeps the speed constant.
        ValueAnimator animator = ValueAnimator.ofFloat(0, pathMeasure.getLength());
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                pathMeasure.getPosTan(value, tempPosition, null);
                flyImage.setTranslationX(tempPosition[0]);
                flyImage.setTranslationY(tempPosition[1]);
            }
        });

        // A rotation by 1000 degrees and shrinking to scale 0 run together with the path animator.
        // The set's 1000 ms duration and linear interpolator apply to all four.
        ObjectAnimator rotation = ObjectAnimator.ofFloat(flyImage, "rotation", new float[]{0.0F, 1000.0F});
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(flyImage, "scaleX", new float[]{1.0F, 0.0F});
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(flyImage, "scaleY", new float[]{1.0F, 0.0F});
        AnimatorSet set = new AnimatorSet();
        set.setDuration(1000);
        set.setInterpolator(new LinearInterpolator());
        set.playTogether(new Animator[]{animator, rotation, scaleX, scaleY});
        set.start();
        // The listener is added right after start(), while the set is still running, so
        // onAnimationEnd still fires and removes the copy from the parent.
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                parent.removeView(flyImage);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Shows the product's guarantees, binding an icon and text per item. getItemCount returns 0
     * when the list is null, so nothing is bound then.
     */
    class GuaranteeAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindGuarantee((GuaranteeViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createGuaranteeHolder(parent, viewType);
        }

        public GuaranteeViewHolder createGuaranteeHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_guarantee, null);
            return new GuaranteeViewHolder(itemView);
        }

        public void bindGuarantee(GuaranteeViewHolder viewHolder, int position) {
            ProductBean.Guarantee data = productBean.getGuarantee().get(position);
            viewHolder.guaranteeImage.setImageURI(data.getIcon());
            viewHolder.guaranteeText.setText(data.getText());
        }

        @Override
        public int getItemCount() {
            return productBean.getGuarantee() == null ? 0 : productBean.getGuarantee().size();
        }

        class GuaranteeViewHolder extends RecyclerView.ViewHolder {
            SquareDraweeView guaranteeImage;
            TextView guaranteeText;

            public GuaranteeViewHolder(View itemView) {
                super(itemView);
                guaranteeImage = (SquareDraweeView) itemView.findViewById(R.id.guarantee_img);
                guaranteeText = (TextView) itemView.findViewById(R.id.guarantee_txt);
            }
        }
    }

    /**
     * Gives the first item only a right gap and every other item half the spacing on both sides,
     * so neighbours end up a full spacing apart: with 10 dp, that is 5 dp plus 5 dp.
     */
    class GuaranteeSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public GuaranteeSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);
            if (pos == 0) {
                outRect.right = spacing / 2;
            } else {
                outRect.left = spacing / 2;
                outRect.right = spacing / 2;
            }
        }
    }

}
