/*
 * Shows a purchase sheet for the first product of a video, with its cover, name, guarantee badges
 * and one radio button per SKU, and lets the user add the chosen SKU and quantity to the cart or
 * buy it at once through CartApi. createContentView inflates the layout and onContentViewCreated
 * hands it to initViews, which wires every view. The SKU checked-change listener keeps
 * selectedIndex, stock, price and quantity in step, and onClick reads selectedIndex and the
 * quantity text when it calls the cart API. A successful add plays flyToCart, a curved shrinking
 * flight of a copy of the cover toward the cart button. A successful buy opens ConfirmPayDialog
 * with the response.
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
import tv.teldetia.VideoShop.api.client.CartApi;
import tv.teldetia.VideoShop.api.callback.ResultCallback;
import tv.teldetia.VideoShop.api.observer.LoadingObserver;
import tv.teldetia.VideoShop.api.entity.response.CartResponse;
import tv.teldetia.VideoShop.bean.ProductBean;
import tv.teldetia.VideoShop.bean.SkuBean;
import tv.teldetia.VideoShop.bean.VideoBean;
import tv.teldetia.VideoShop.util.DensityUtils;
import tv.teldetia.VideoShop.util.FormatUtil;
import tv.teldetia.VideoShop.widget.SquareDraweeView;
import tv.teldetia.commonui.toast.CommonToast;
import tv.teldetia.commonui.widget.SkuRadioButton;

/**
 * The dialog is its own click listener, so one switch on view id in onClick serves the cart, buy,
 * reduce, plus and close views wired in initViews.
 */
public class VideoBuyDialog extends BaseDialog implements View.OnClickListener {

    private View parentView;
    private SquareDraweeView coverImage;
    private TextView nameText;
    private TextView stockText;
    private TextView priceText;
    private ImageView reduceButton;
    private ImageView plusButton;
    private EditText quantityEdit;
    private RadioGroup skuGroup;
    private LinearLayout cartLayout;
    private Button buyButton;
    private Button soldOutButton;
    private ImageView closeButton;
    private RecyclerView guaranteeList;
    private Context context;
    private VideoBean video;
    private ProductBean product;
    /**
     * Position in product.getSkus() of the checked SKU. Only the SKU listener writes it, and the
     * plus, cart and buy branches read it. If no SKU is ever checked it keeps its default of 0.
     */
    private int selectedIndex;

    public VideoBuyDialog(View anchorView, Context context, VideoBean video) {
        super(context);
        this.context = context;
        this.video = video;
        parentView = anchorView;
        // Only the first product of the video is sold here, so getProducts() must hold at least
        // one entry or get(0) throws. The null check in initViews only covers a null first
        // element.
        this.product = video.getProducts().get(0);
        setupWindow();
    }

    public void initViews(final View contentView) {
        coverImage = (SquareDraweeView) contentView.findViewById(R.id.video_product_cover);
        nameText = (TextView) contentView.findViewById(R.id.video_product_name);
        stockText = (TextView) contentView.findViewById(R.id.video_product_stock);
        priceText = (TextView) contentView.findViewById(R.id.video_product_price);
        reduceButton = (ImageView) contentView.findViewById(R.id.reduce);
        plusButton = (ImageView) contentView.findViewById(R.id.plus);
        quantityEdit = (EditText) contentView.findViewById(R.id.quantity);
        skuGroup = (RadioGroup) contentView.findViewById(R.id.video_product_sku_group);
        cartLayout = (LinearLayout) contentView.findViewById(R.id.video_product_cart);
        buyButton = (Button) contentView.findViewById(R.id.video_product_buy);
        soldOutButton = (Button) contentView.findViewById(R.id.video_product_soldout_btn);
        guaranteeList = (RecyclerView) contentView.findViewById(R.id.video_product_guarantee);
        closeButton = (ImageView) contentView.findViewById(R.id.video_product_close);

        // With a null product, none of the views are filled and no click listeners are set.
        if(product!=null) {
            setupGuarantees();
            coverImage.setImageURI(product.getImage());
            nameText.setText(product.getName());
            // The listener is set before the buttons are added so that the performClick in the
            // loop below already runs it and fills stock, price and quantity for the first
            // available SKU.
            skuGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Each button's tag is its loop index, so the tag maps the checked button
                    // straight back to its SKU in product.getSkus().
                    SkuRadioButton skuRadioButton = (SkuRadioButton) contentView.findViewById(group.getCheckedRadioButtonId());
                    selectedIndex = (int)skuRadioButton.getTag();
                    // Unchecks every child, then rechecks only the one whose id matches the
                    // group's checked id, which leaves exactly that button checked.
                    for (int i = 0; i < skuGroup.getChildCount(); i++) {
                        SkuRadioButton skuRB = (SkuRadioButton) skuGroup.getChildAt(i);
                        skuRB.setChecked(false);
                        if (skuRB.getId() == group.getCheckedRadioButtonId()) {
                            skuRB.setChecked(true);
                        }
                    }
                    stockText.setText("" + product.getSkus().get(selectedIndex).getStock());
                    priceText.setText(FormatUtil.formatPrice("" + product.getSkus().get(selectedIndex).getPrice()));
                    // Another SKU starts again at one piece, within its own stock.
                    quantityEdit.setText("1");
                    // At quantity 1 the reduce icon switches to its no-click drawable, matching
                    // the floor of 1 that the reduce branch keeps.
                    reduceButton.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_count_reduce_no_click));
                }
            });
            // Clears any earlier buttons first, so the group holds exactly one button per SKU, in
            // list order.
            skuGroup.removeAllViews();
            boolean hasChecked = false;
            for (int i = 0; i < product.getSkus().size(); i++) {
                SkuRadioButton skuRadioButton = new SkuRadioButton(context);
                skuRadioButton.setTag(i);
                skuRadioButton.setText(product.getSkus().get(i).getSpecific());
                skuGroup.addView(skuRadioButton);
                // A SKU with zero or negative stock gets a disabled button and cannot be picked.
                if (product.getSkus().get(i).getStock() <= 0) {
                    skuRadioButton.setEnabled(false);
                } else {
                    skuRadioButton.setEnabled(true);
                }
                // Only the first enabled button is clicked. If every SKU is out of stock, nothing
                // is checked, selectedIndex stays 0 and the stock, price and quantity views keep
                // their layout values.
                if (skuRadioButton.isEnabled() && hasChecked == false) {
                    skuRadioButton.performClick();
                    hasChecked = true;
                }
            }
            updateStatus(product);
            cartLayout.setOnClickListener(this);
            buyButton.setOnClickListener(this);
            reduceButton.setOnClickListener(this);
            plusButton.setOnClickListener(this);
            closeButton.setOnClickListener(this);
        }
    }

    private void setupGuarantees(){
        GuaranteeAdapter guaranteeAdapter = new GuaranteeAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        guaranteeList.setLayoutManager(linearLayoutManager);
        guaranteeList.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(context,10)));
        guaranteeList.setAdapter(guaranteeAdapter);
    }

    /**
     * Gives each item half the spacing on each inner side, so two neighbours end up one full
     * spacing apart. For example, a 10dp spacing of 30px gives 15px on each side and a 30px gap.
     */
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // the first item gets no left spacing
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.right = spacing / 2;
            } else {
                outRect.left = spacing / 2;
                outRect.right = spacing / 2;
            }
        }

    }

    class GuaranteeAdapter extends RecyclerView.Adapter<GuaranteeAdapter.GuaranteeHolder>{

        @Override
        public GuaranteeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Builds one badge view per guarantee from item_guarantee. onBindViewHolder then fills
            // its icon and text from product.getGuarantee() at that position.
            View convertView = LayoutInflater.from(context).inflate(R.layout.item_guarantee,null);
            return new GuaranteeHolder(convertView);
        }

        @Override
        public void onBindViewHolder(GuaranteeHolder holder, int position) {
            ProductBean.Guarantee guarantee =  product.getGuarantee().get(position);
            holder.icon.setImageURI(guarantee.getIcon());
            holder.text.setText(guarantee.getText());
        }

        @Override
        public int getItemCount() {
            // A null guarantee list counts as empty, so no binds run and the list shows nothing.
            return product.getGuarantee() == null ? 0 : product.getGuarantee().size();
        }

        class GuaranteeHolder extends RecyclerView.ViewHolder{

            SquareDraweeView icon;
            TextView text;
            public GuaranteeHolder(View itemView) {
                super(itemView);
                icon = (SquareDraweeView)itemView.findViewById(R.id.guarantee_img);
                text = (TextView)itemView.findViewById(R.id.guarantee_txt);
            }
        }
    }

    private void updateStatus(ProductBean product) {
        // The status string picks the buttons. "1" shows cart and buy, while "2" and "11" hide
        // both and show the sold-out button with the product_removed or product_sold_out text. Any
        // other value leaves the visibilities as they were.
        switch (product.getStatus()) {
            case "1":
                soldOutButton.setVisibility(View.GONE);
                cartLayout.setVisibility(View.VISIBLE);
                buyButton.setVisibility(View.VISIBLE);
                break;
            case "2":
                cartLayout.setVisibility(View.GONE);
                buyButton.setVisibility(View.GONE);
                soldOutButton.setVisibility(View.VISIBLE);
                soldOutButton.setText(context.getString(R.string.product_removed));
                break;
            case "11":
                cartLayout.setVisibility(View.GONE);
                buyButton.setVisibility(View.GONE);
                soldOutButton.setVisibility(View.VISIBLE);
                soldOutButton.setText(context.getString(R.string.product_sold_out));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reduce:
                // The reduce branch never goes below 1. For example, 2 becomes 1 and the icon
                // turns no-click, while at 1 the decrement to 0 is dropped and nothing changes.
                int number = Integer.parseInt(quantityEdit.getText().toString());
                number--;
                if (number > 0) {
                    quantityEdit.setText("" + number);
                    reduceButton.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_count_reduce_click));
                    if (number == 1) {
                        reduceButton.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_count_reduce_no_click));
                    }
                }
                break;
            case R.id.plus:
                number = Integer.parseInt(quantityEdit.getText().toString());
                number++;
                // The upper bound is the selected SKU's stock. With stock 3, a quantity of 2
                // becomes 3, but at 3 the step to 4 is refused and a toast is shown instead.
                if (number <= product.getSkus().get(selectedIndex).getStock()) {
                    quantityEdit.setText("" + number);
                    if (number > 1) {
                        reduceButton.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_count_reduce_click));
                    }
                }else{
                    CommonToast.create(context).showMessage("已达上限，不能再买更多啦");
                }
                break;
            case R.id.video_product_close:
                dismiss();
                break;
            case R.id.video_product_cart:
                // Sends the video id, the selected SKU id, the product id and the quantity text.
                // The cover animation plays only once a result arrives through the
                // LoadingObserver.
                CartApi.getInstance().addToCart(video.getId(), product.getSkus().get(selectedIndex).getSkuId(), product.getId(), quantityEdit.getText().toString(), new LoadingObserver<>(new ResultCallback<CartResponse>() {
                    @Override
                    public void onResult(CartResponse result) {
                        flyToCart();
                    }
                },context));
                break;
            case R.id.video_product_buy:
                // buyNow takes the product id first and the video id second, an order unlike
                // addToCart's. The response is handed to ConfirmPayDialog, and this dialog stays
                // open.
                CartApi.getInstance().buyNow(product.getId(),video.getId(), product.getSkus().get(selectedIndex).getSkuId(), quantityEdit.getText().toString(), new LoadingObserver<>(new ResultCallback<CartResponse>() {
                    @Override
                    public void onResult(CartResponse result) {
                        ConfirmPayDialog confirmPayDialog = new ConfirmPayDialog(parentView,context,result);
                        confirmPayDialog.show();
                    }
                },context));
                break;
        }
    }

    private void flyToCart(){
        // The flying copy is a new 94dp view added on top of the sheet and removed when the
        // animation set ends. The dialog's own cover image is never moved.
        final SquareDraweeView cover = new SquareDraweeView(context);
        cover.setImageURI(video.getProducts().get(0).getImage());
        //创建一个FrameLayout.LayoutParams类的参数，LayoutParams的宽和高设置为普通图片的宽和高94dp
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(DensityUtils.dp2px(context,94), DensityUtils.dp2px(context,94));

        // The copy goes into the FrameLayout three levels above the cover image, and every
        // coordinate below is made relative to that container.
        final FrameLayout parent = (FrameLayout) coverImage.getParent().getParent().getParent();
        parent.addView(cover, params);

        int[] parentLoc = new int[2];
        parent.getLocationInWindow(parentLoc);

        int[] startLoc = new int[2];
        coverImage.getLocationInWindow(startLoc);

        int[] endLoc = new int[2];
        cartLayout.getLocationInWindow(endLoc);

        // The start is the centre of the cover image in container coordinates. For example, a
        // cover at window x 140 and 100 wide, inside a container at window x 40, gives startX =
        // 140 - 40 + 50 = 150.
        float startX = startLoc[0] - parentLoc[0] + coverImage.getWidth()/2;
        float startY = startLoc[1] - parentLoc[1] + coverImage.getHeight()/2;

        // The target is the top edge of the cart layout, one fifth of its width in from its left
        // side.
        float toX = endLoc[0] - parentLoc[0] + cartLayout.getWidth()/5;
        float toY = endLoc[1] - parentLoc[1];

        final Path path = new Path();
        path.moveTo(startX, startY);
        // The control point shares the start's y and sits midway in x, so the curve leaves the
        // start level and then bends toward the cart. For example, a start of (150,200) and a
        // target of (350,600) put the control point at (250,200).
        path.quadTo((startX + toX) / 2, startY, toX, toY);
        final PathMeasure pathMeasure = new PathMeasure(path, false);

        // The animated value is a distance along the curve from 0 to its full length, which
        // getPosTan turns into a point on every frame.
        final ValueAnimator animator = ValueAnimator.ofFloat(0,  pathMeasure.getLength());
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // 获取当前点坐标封装到tmpPosition
                // boolean getPosTan(float distance, float[] pos, float[] tan) ：
                // 传入一个距离distance(0<=distance<=getLength())，然后会计算当前距离的坐标点和切线，pos会自动填充上坐标，这个方法很重要。
                // tmpPosition此时就是中间距离点的坐标值
                float value = (Float) valueAnimator.getAnimatedValue();
                pathMeasure.getPosTan(value, tmpPosition, null);
                // 移动的商品图片（动画图片）的坐标设置为该中间点的坐标
                cover.setTranslationX(tmpPosition[0]);
                cover.setTranslationY(tmpPosition[1]);
            }
        });

        // 把每个属性的动画值计算器组合到一个动画里，下面是缩小动画
        ObjectAnimator rotation = ObjectAnimator.ofFloat(cover, "rotation", 0,1000);
        // Both scales run from 1 to 0 together, so the copy shrinks evenly to nothing while it
        // spins through 1000 degrees.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(cover, "scaleX", 1, 0);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(cover, "scaleY", 1, 0);

        AnimatorSet set = new AnimatorSet();
        // The set's duration and interpolator apply to all four child animators, so they stay
        // aligned over the same 1000 ms.
        set.setDuration(1 * 1000);
        set.setInterpolator(new LinearInterpolator());
        set.playTogether(animator,rotation, scaleX, scaleY);
        set.start();

        // 动画结束后的处理
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the copy from the container at the end keeps one leftover view from
                // piling up per add-to-cart.
                parent.removeView(cover);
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
     * A two-element buffer that getPosTan fills on each animation frame, read right away for the
     * copy's x and y translation. It is reused rather than allocated per frame.
     */
    private float[] tmpPosition = new float[2];

    @NonNull
    @Override
    public View createContentView() {
        // The layout is inflated without a parent. The BaseDialog contract is to hand the returned
        // view to onContentViewCreated.
        return LayoutInflater.from(context).inflate(R.layout.window_buy_video, null);
    }

    @Override
    public void onContentViewCreated(View contentView) {
        // All views and listeners are bound only here, so none of the widget fields are set before
        // the content view exists.
        initViews(contentView);
    }
}
