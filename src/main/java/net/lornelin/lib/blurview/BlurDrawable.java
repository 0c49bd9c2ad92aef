/*
 * Paints a blurred copy of what lies under it in a root view, tinted by its own color. On each
 * draw it snapshots the root view tree into a small bitmap shrunk by downsampleFactor, blurs it
 * with RenderScript's intrinsic blur, scales it back up shifted by the caller's offset, then lets
 * ColorDrawable paint the overlay color on top, optionally clipped to rounded corners. Bitmaps,
 * canvas and allocations are kept across draws and rebuilt only when the root size or factor
 * changes. The enabled flag is static, so switching blur affects every instance.
 */
package net.lornelin.lib.blurview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.io.FileOutputStream;

@SuppressWarnings({ "ResourceAsColor", "unused" })
public class BlurDrawable extends ColorDrawable {

	private static boolean enabled = true;
	// Set when the downsample factor changes so the next updateBitmaps rebuilds even at an
	// unchanged size.
	private boolean dirty;
	// Position of this drawable's host relative to the root, subtracted so the blurred snapshot
	// lines up behind it.
	private float offsetX;
	private float offsetY;
	private int viewWidth;
	private int viewHeight;
	// Id of a view whose enclosing groups are walked into rather than drawn whole by drawViewTree.
	private int rootViewId;
	private int blurRadius = 1;
	private int downsampleFactor;
	private int overlayColor = 0;
	private float cornerRadius = 0;
	private Bitmap inputBitmap;
	private Bitmap outputBitmap;
	private Canvas bitmapCanvas;
	private RenderScript renderScript;
	private ScriptIntrinsicBlur blurScript;
	private Allocation inputAllocation;
	private Allocation outputAllocation;
	private final View rootView;
	private final Path clipPath = new Path();
	private final RectF clipBounds = new RectF();

	public BlurDrawable(View rootView) {
		super();

		this.rootView = rootView;

		if (enabled) {
			initBlur(rootView.getContext());
			// Before layout the root size may be 0, so the first bitmaps are 4 by 4 and get
			// replaced once the size changes.
			updateBitmaps();
		}

		// Pushes the default overlay value 0, a fully transparent color, into ColorDrawable.
		setOverlayColor(overlayColor);
	}

	public BlurDrawable(Activity activity) {
		this(activity.getWindow().getDecorView());
	}

	public BlurDrawable(Window window) {
		this(window.getDecorView());
	}

	private void initBlur(Context context) {
		renderScript = RenderScript.create(context);
		blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
		setBlurRadius(blurRadius);
		setDownsampleFactor(8);
	}

	private boolean updateBitmaps() {
		// Built while blur was off: RenderScript and the factor are set up on the first blurred draw.
		if (renderScript == null) {
			initBlur(rootView.getContext());
		}
		final int rootWidth = rootView.getWidth();
		final int rootHeight = rootView.getHeight();

		if (bitmapCanvas == null || dirty || viewWidth != rootWidth || viewHeight != rootHeight) {
			dirty = false;

			viewWidth = rootWidth;
			viewHeight = rootHeight;
			int scaledWidth = viewWidth / downsampleFactor;
			int scaledHeight = viewHeight / downsampleFactor;
			// Width 1080 at factor 8 gives 135, rounded down to 132 and plus 4 to 136; the result
			// is always a multiple of 4 and at least 4.
			scaledWidth = (scaledWidth - scaledWidth % 4) + 4;
			scaledHeight= (scaledHeight - scaledHeight % 4) + 4;

			// Bitmaps are reallocated only on a size change, while the canvas and allocations
			// below are rebuilt every time this block runs.
			if (outputBitmap == null ||
				outputBitmap.getWidth() != scaledWidth ||
				outputBitmap.getHeight() != scaledHeight)
			{
				inputBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
				if (inputBitmap == null) {
					return false;
				}

				outputBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
				if (outputBitmap == null) {
					return false;
				}
			}

			bitmapCanvas = new Canvas(inputBitmap);
			// Shrinking the canvas by the factor lets full-size views draw straight into the small
			// bitmap.
			bitmapCanvas.scale(1f / downsampleFactor, 1f / downsampleFactor);
			inputAllocation = Allocation.createFromBitmap(renderScript, inputBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
			// The output allocation takes the input's type so the blur writes a same-sized image.
			outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());
		}

		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		// Clipping comes first so both the blur and the overlay are limited to the rounded
		// rectangle.
		if (cornerRadius != 0) {
			clipPath.reset();
			clipBounds.set(0, 0, canvas.getWidth(), canvas.getHeight());
			clipPath.addRoundRect(clipBounds, cornerRadius, cornerRadius, Path.Direction.CCW);
			canvas.clipPath(clipPath);
		}

		if (enabled) {
			blurAndDraw(canvas);
		}

		// ColorDrawable paints the overlay color above the blurred image.
		super.draw(canvas);
	}

	private void blurAndDraw(Canvas canvas) {
		if (updateBitmaps()) {
			drawViewTree(rootView);
			blurBitmaps(inputBitmap, outputBitmap);
			canvas.save();
			// Translating before scaling keeps the offset in full-size pixels, and scaling by the
			// factor restores the snapshot to the root's size.
			canvas.translate(rootView.getX() - offsetX, rootView.getY() - offsetY);
			canvas.scale(downsampleFactor, downsampleFactor);
			canvas.drawBitmap(outputBitmap, 0, 0, null);
			canvas.restore();
		}
	}

	private void drawViewTree(View view) {
		if (view instanceof ViewGroup) {
			final ViewGroup viewGroup = (ViewGroup) view;
			final int visibility = viewGroup.getVisibility();

			// Hidden or fully transparent groups add nothing to the snapshot.
			if (visibility != View.VISIBLE || viewGroup.getAlpha() == 0) {
				return;
			}

			// A group not containing the rootViewId view is drawn whole; one containing it is
			// walked child by child, descending into the branch that holds that view and drawing
			// other visible children directly.
			if (viewGroup.findViewById(rootViewId) == null) {
				viewGroup.draw(bitmapCanvas);
			} else {
				for (int i = 0; i < viewGroup.getChildCount(); i++) {
					final View child = viewGroup.getChildAt(i);
					final boolean isGroup = (child.findViewById(rootViewId) != null) & (viewGroup.getVisibility() == View.VISIBLE);
					if (isGroup) {
						drawViewTree(child);
					} else if (child.getVisibility() == View.VISIBLE) {
						child.draw(bitmapCanvas);
					}
				}
			}
		} else {
			view.draw(bitmapCanvas);
		}
	}

	private void blurBitmaps(Bitmap in, Bitmap out) {
		if (enabled) {
			// Copies in the snapshot, runs the blur into the output allocation and copies the
			// result back to the output bitmap.
			inputAllocation.copyFrom(in);
			blurScript.setInput(inputAllocation);
			blurScript.forEach(outputAllocation);
			outputAllocation.copyTo(out);
		}
	}

	public void saveBitmap(String fileName, Bitmap bitmap) {
		try (FileOutputStream fos = new FileOutputStream(fileName)) {
			// PNG is lossless, so the quality value 80 has no effect; any error is printed and
			// swallowed.
			bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public BlurDrawable setOffset(float leftOffset, float topOffset) {
		offsetX = leftOffset;
		offsetY = topOffset;
		return this;
	}

	// Ignored while blur is off; the intrinsic blur accepts radii above 0 up to 25.
	public BlurDrawable setBlurRadius(int blurRadius) {
		if (enabled) {
			this.blurRadius = blurRadius;
			blurScript.setRadius(blurRadius);
		}
		return this;
	}

	public BlurDrawable setDownsampleFactor(int factor) {
		// Only a real change marks the bitmaps dirty; the factor must be positive because
		// updateBitmaps divides by it.
		if (enabled && downsampleFactor != factor) {
			downsampleFactor = factor;
			dirty = true;
		}
		return this;
	}

	public BlurDrawable setCornerRadius(float cornerRadius) {
		this.cornerRadius = cornerRadius;
		return this;
	}

	public BlurDrawable setOverlayColor(int overlayColor) {
		this.overlayColor = overlayColor;
		setColor(overlayColor);
		return this;
	}

	public BlurDrawable setRootViewId(int rootViewId) {
		this.rootViewId = rootViewId;
		return this;
	}

	public BlurDrawable setBlurEnabled(boolean enabled) {
		// Turning blur on later works because updateBitmaps creates RenderScript lazily; while
		// off, draw paints only the overlay.
		this.enabled = enabled;
		return this;
	}
	
	public void release(){
		// Skipped when no RenderScript was created.
		if(renderScript != null){
			renderScript.destroy();
		}
	}
}
