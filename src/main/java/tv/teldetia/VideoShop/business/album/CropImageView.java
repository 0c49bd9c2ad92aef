package tv.teldetia.VideoShop.business.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import tv.teldetia.VideoShop.util.DensityUtils;

/**
 * A custom ImageView that supports panning and zooming, as well as a crop mask
 * overlay.
 */
public class CropImageView extends ImageView implements
		ScaleGestureDetector.OnScaleGestureListener,
		View.OnTouchListener,
		ViewTreeObserver.OnGlobalLayoutListener {

	private static final String TAG = CropImageView.class.getName();

	// Various zoom scale constants in terms of multiplier.  
	private static float maxScale = 4f;
	private static float mediumScale = 2f;
	private static float zoomInFactor = 1.07f;
	private static float zoomOutFactor = 0.93f;

	private Context context;

	private int viewWidth;
	private int cropHeight;


	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	private Matrix imageMatrix = new Matrix();
	private Paint paint;

	private int lastPointerCount;
	private float lastFocusX;
	private float lastFocusY;

	private int borderWidth = 1;

	private float cropRatio = .78f;

	private Rect cropRect;


	private boolean needsInit = true;
	private float minScale = 1f;

	private boolean animating = false;
	private boolean focusReset = false;
	private int shadowColor = Color.TRANSPARENT;
	private int defaultShadowAlpha = 180;
	private int shadowAlpha = -1;

	@SuppressWarnings("deprecation")
	public CropImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Log.d(TAG,"CropImageView");
		setScaleType(ScaleType.MATRIX);

		this.context = context;
		paint = new Paint();
		paint.setAntiAlias(true);

		borderWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, borderWidth, getResources().getDisplayMetrics());

		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (!animating && getDrawable() != null) {  // We don't want the slow animation to be stacked up.
					float x = e.getX();
					float y = e.getY();
					if (getScale() < mediumScale) {
						postDelayed(new ZoomAnimator(mediumScale, x, y), 1000 / 60);
					} else {
						postDelayed(new ZoomAnimator(minScale, x, y), 1000 / 60);
					}
					animating = true;
				}
				return true;
			}
		});

		scaleDetector = new ScaleGestureDetector(context, this);
		setOnTouchListener(this);
	}

	public CropImageView(Context context){
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * @return the width of the cropping border
	 */
	public int getBorderWidth() {
		return borderWidth;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Log.d(TAG,"onMeasure");
		viewWidth = getMeasuredWidth();
		cropHeight = (int) (viewWidth * cropRatio);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Log.d(TAG,"onDraw");

		super.onDraw(canvas);  // Draw the image

		drawShadow(canvas);
		drawBorder(canvas);
		if (shadowColor != Color.TRANSPARENT) {
			drawLabel(canvas);
		}
	}

	/**
	 * Sets the rectangle for cropping, in view coordinates. Passing in null creates a rectangle
	 * spanning the full width of the view, vertically placed around its middle.
	 *
	 * @param cropRect The crop rect to use, or null
	 */
	public void setCropRect(Rect cropRect) {
		if (cropRect == null) {
			this.cropRect = new Rect();
			cropHeight = (int) (getWidth() * cropRatio);
			int top = getHeight() / 2 - cropHeight * 2 / 3;
			int bottom = top + cropHeight;

			this.cropRect.top = top;
			this.cropRect.bottom = bottom;
			this.cropRect.left = 0;
			this.cropRect.right = getWidth();
		} else {
			this.cropRect = cropRect;
		}
		cropRatio = (float) (this.cropRect.height()) / (float) (this.cropRect.width());
	}

	public void setShadowColor(int shadowColor) {
		this.shadowColor = shadowColor;
		this.invalidate();
	}

	public void setShadowAlpha(int alpha) {
		this.shadowAlpha = alpha;
		this.invalidate();
	}

	private void drawLabel(Canvas canvas) {
		// Draw the label text above the crop rectangle

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(DensityUtils.dpToPx(this.context, 25f));
		paint.setAlpha(255);
		Rect bounds = new Rect();
		paint.getTextBounds("", 0, "".length(), bounds);


		float tw = bounds.width();

		float th = bounds.height();

		canvas.drawText("", (cropRect.right - tw) / 2, (cropRect.top + th ) / 2, paint);

	}

	/**
	 * Fill the pixels above and below the crop rectangle with the shadow color
	 *
	 * @param canvas drawing canvas
	 */
	@SuppressWarnings("deprecation")
	private void drawShadow(Canvas canvas) {
		int cropTop = cropRect.top;
		int cropBottom = cropRect.bottom;

		paint.setStyle(Paint.Style.FILL);
		if (shadowColor == Color.TRANSPARENT) {
			paint.setColor(Color.BLACK);
		} else {
			paint.setColor(shadowColor);
		}
		if (shadowAlpha < 0) { // Negative alpha value is impossible. So this is a good sentinel value to have.
			paint.setAlpha(defaultShadowAlpha);
		} else {
			paint.setAlpha(shadowAlpha);
		}
		Rect r = new Rect();

		// Fill the area above the crop rectangle
		r.set(0, 0, getWidth(), cropTop);
		canvas.drawRect(r, paint);

		// Fill in the area below the crop rectangle
		r = new Rect();
		r.set(0, cropBottom, getWidth(), getHeight());
		canvas.drawRect(r, paint);

	}

	/**
	 * Draw the white borders above, below, left and right of the crop rectangle
	 *
	 * @param canvas drawing canvas
	 */
	@SuppressWarnings("deprecation")
	private void drawBorder(Canvas canvas) {
		int top;
		top = cropRect.top;
		int right = getWidth();
		int bottom;
		bottom = cropRect.bottom;


		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);

		// Top border
		canvas.drawLine(0, top, right, top, paint);

		// Left border
		canvas.drawLine(0, top, 0, bottom, paint);

		// Right border
		canvas.drawLine(right, top, right, bottom, paint);

		// Bottom border
		canvas.drawLine(0, bottom, right, bottom, paint);

	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		Log.d(TAG, "onScale");
		if (getDrawable() == null) {
			return true;
		}

		float scaleFactor = detector.getScaleFactor();

		float scale = getScale();

		if ((scale < maxScale && scaleFactor > 1f) ||
				(scale > minScale && scaleFactor < 1f)) {
			if (scaleFactor * scale > maxScale) {
				scaleFactor = maxScale / scale;
			}
			if (scaleFactor * scale < minScale) {
				scaleFactor = minScale / scale;
			}

			imageMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
			constrainMatrix();
			setImageMatrix(imageMatrix);
		}

		return true;
	}

	private float getScale() {
		float[] values = new float[9];
		imageMatrix.getValues(values);
		return values[0];
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	@Override

	public boolean onTouch(View v, MotionEvent event) {

		if (!gestureDetector.onTouchEvent(event)) {
			scaleDetector.onTouchEvent(event);

			int pointerCount = event.getPointerCount();
			float x = 0;
			float y = 0;
			for (int i = 0; i < pointerCount; i++) {
				// all the pointers' x and y are added up
				x += event.getX(i);
				y += event.getY(i);
			}
			// x and y now becomes the average of all pointers' x and y
			x /= pointerCount;
			y /= pointerCount;

			// Only when the number of pointers change will we restart tracking
			if (pointerCount != lastPointerCount) {
				focusReset = false;
				lastFocusX = x;
				lastFocusY = y;
			}
			lastPointerCount = pointerCount;

			switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					lastPointerCount = 0;
					break;
				case MotionEvent.ACTION_MOVE:
					// Take the difference between the current focus and previous one to find
					// where to move the image.
					float dx = x - lastFocusX;
					float dy = y - lastFocusY;

					// if there is no drawable, we don't need to draw anything, no move is necessary.
					if (getDrawable() != null) {
						// We don't want to move when image dimension happens to be smaller than
						// the crop rectangle
						RectF r = getMatrixRectF();
						dx = r.width() > viewWidth ? dx : 0;
						dy = r.height() > cropHeight ? dy : 0;
						imageMatrix.postTranslate(dx, dy);
						constrainMatrix();
						setImageMatrix(imageMatrix);
					}

					lastFocusX = x;
					lastFocusY = y;
					break;
			}
		}

		return true;
	}

	@Override
	public void onGlobalLayout() {
		Log.d(TAG,"onGlobalLayout");
		if (needsInit) {
			// The crop rect is needed by the first draw, which may come before the image; the
			// image matrix waits until there is one.
			setCropRect(cropRect);
			Drawable d = getDrawable();
			if (d != null) {
				needsInit = false;
				int intrinsicWidth = d.getIntrinsicWidth();
				int intrinsicHeight = d.getIntrinsicHeight();

				float scale;

				// if this drawable's dimension is smaller than the view's dimension, we will
				// need to stretch either width or height so the image can fit the view
				if (intrinsicWidth > viewWidth && intrinsicHeight < cropHeight) {  // Landscape
					scale = 1f * cropHeight / intrinsicHeight;
				} else if (intrinsicWidth < viewWidth && intrinsicHeight > cropHeight) {  // Portrait
					scale = 1f * viewWidth / intrinsicWidth;
				} else {
					scale = Math.max(1f * viewWidth / intrinsicWidth, 1f * cropHeight / intrinsicHeight);
				}

				minScale = scale;
				maxScale = minScale * 4;
				mediumScale = minScale * 2;

				// Place the image vertically in proportion to the space above and below the crop rectangle.
				float verticalOffsetRatio = (float) cropRect.top / ((float) cropRect.top + ((float) getHeight() - (float) cropRect.bottom));
				verticalOffsetRatio = Float.isNaN(verticalOffsetRatio) ? 1f : verticalOffsetRatio;
				imageMatrix.setScale(scale, scale, 0f, 0f);
				imageMatrix.postTranslate((getWidth() - intrinsicWidth * scale) / 2, (getHeight() - intrinsicHeight * scale) * verticalOffsetRatio);
				setImageMatrix(imageMatrix);
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Listen for layout passes to set up the initial image matrix.
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}

	private RectF getMatrixRectF() {
		Drawable d = getDrawable();
		if (d == null) {
			return null;
		}

		RectF r = new RectF();
		r.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		imageMatrix.mapRect(r);
		return r;
	}

	/**
	 * Translates the image so that it covers the view horizontally and the crop rectangle
	 * vertically, where it is large enough to do so.
	 */
	private void constrainMatrix() {
		float dx = 0;
		float dy = 0;

		RectF r = getMatrixRectF();
		if (r.width() >= viewWidth) {
			if (r.left > 0) {
				dx = -r.left;
			}
			if (r.right < viewWidth) {
				dx = viewWidth - r.right;
			}
		}
		if (r.height() >= cropHeight) {   // Panning behavior in vertical direction
			if (r.top > cropRect.top) {
				dy = cropRect.top - r.top;
			}
			if (r.bottom < cropRect.bottom) {
				dy = cropRect.bottom - r.bottom;
			}
		}
		imageMatrix.postTranslate(dx, dy);
	}

	@SuppressWarnings("deprecation")
	public Bitmap getCroppedBitmap() {
		Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(b);
		draw(canvas);
		return Bitmap.createBitmap(b, 0, cropRect.top, viewWidth, cropHeight);
	}

	private class ZoomAnimator implements Runnable {

		private float targetScale;
		private float pivotX;
		private float pivotY;
		private float zoomFactor;

		public ZoomAnimator(float scale, float focusX, float focusY) {
			targetScale = scale;
			pivotX = focusX;
			pivotY = focusY;
			if (getScale() < scale) {
				zoomFactor = zoomInFactor;  // zoom in to target scale
			} else {
				zoomFactor = zoomOutFactor;  // zoom out to target scale
			}
		}

		@Override
		public void run() {
			imageMatrix.postScale(zoomFactor, zoomFactor, pivotX, pivotY);
			constrainMatrix();
			setImageMatrix(imageMatrix);

			float scale = getScale();
			if ((zoomFactor > 1 && scale < targetScale) || (zoomFactor < 1 && targetScale < scale)) {
				postDelayed(this, 1000 / 60);
			} else {
				float delta = targetScale / scale;
				imageMatrix.postScale(delta, delta, pivotX, pivotY);
				constrainMatrix();
				setImageMatrix(imageMatrix);
				animating = false;
			}
		}
	}
}
