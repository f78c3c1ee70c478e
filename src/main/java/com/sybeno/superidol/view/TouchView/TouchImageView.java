/*
 * Shows an image fitted to the view that can be pinch-zoomed between 1x and 3x around the fingers
 * and dragged while zoomed. All geometry lives in one Matrix applied through ScaleType.MATRIX.
 * fitImage resets the matrix whenever the drawable or view size changes, and every scale or drag
 * is followed by fixTrans, which clamps the translation and refreshes the edge flags. onTouchEvent
 * passes each event to both gesture detectors first, then tracks a NONE/DRAG/ZOOM mode and the
 * last touch point for drag steps.
 */
package com.sybeno.superidol.view.TouchView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可捏合缩放的图片：初始按比例整张显示在中间，两指放大（最多 MAX_SCALE 倍）后单指拖动查看，
 * 拖不出图片边缘。单击、长按仍交给 OnClickListener / OnLongClickListener。
 * GalleryViewPager 读 pagerCanScroll()、onLeftSide、onRightSide 来决定手势交给翻页还是拖图。
 */
public class TouchImageView extends ImageView {

	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 3f;

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	/** 图片左边缘已贴住控件左边（没放大时也为 true） */
	public boolean onLeftSide = true;
	/** 图片右边缘已贴住控件右边（没放大时也为 true） */
	public boolean onRightSide = true;

	private Matrix matrix;
	/** 相对整张显示时的放大倍数 */
	private float saveScale = MIN_SCALE;
	private int mode = NONE;
	private float lastX, lastY;
	private final RectF bounds = new RectF();

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		matrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		setClickable(true);
		setLongClickable(true);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				mode = ZOOM;
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The scale is clamped before the factor is derived. For example, at 2.5x a pinch
				// of 1.4 would give 3.5, which is clamped to 3, so the applied factor is 1.2.
				float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, saveScale * detector.getScaleFactor()));
				float factor = newScale / saveScale;
				saveScale = newScale;
				// Scaling around the focus point keeps the content under the fingers in place.
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				fixTrans();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				performClick();
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				// A long press during a pinch is ignored, so zooming never triggers the long-click
				// action.
				if (mode != ZOOM) {
					performLongClick();
				}
			}
		});
		// This first fit runs once the matrix exists and covers a drawable the superclass
		// constructor set earlier.
		fitImage();
	}

	/**
	 * 没有放大、也没在捏合时为 true：这时翻页控件照常处理滑动
	 */
	public boolean pagerCanScroll() {
		// Exact float equality works because fitImage assigns MIN_SCALE and onScale clamps to
		// exactly MIN_SCALE.
		return mode != ZOOM && saveScale == MIN_SCALE;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/** 按比例缩放到整张放得下并居中，放大倍数回到 1 */
	private void fitImage() {
		// 父类构造里设图片时本类的字段还没初始化
		if (matrix == null) {
			return;
		}
		Drawable d = getDrawable();
		int vw = getWidth();
		int vh = getHeight();
		// Resetting the scale keeps a zoom on the previous image from carrying over to a new image
		// or size.
		saveScale = MIN_SCALE;
		matrix.reset();
		// A zero view size or a drawable without intrinsic size leaves the identity matrix.
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			float dw = d.getIntrinsicWidth();
			float dh = d.getIntrinsicHeight();
			// Example: a 1080x1920 view and a 540x540 image give scale min(2, 3.56) = 2, so the
			// image becomes 1080x1080 and is moved down by 420 to be centred.
			float scale = Math.min(vw / dw, vh / dh);
			matrix.postScale(scale, scale);
			matrix.postTranslate((vw - dw * scale) / 2f, (vh - dh * scale) / 2f);
		}
		updateSides();
		setImageMatrix(matrix);
	}

	/**
	 * 比控件小的一边居中，比控件大的一边不许露出空白
	 */
	private void fixTrans() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		// Mapping the intrinsic rectangle through the matrix gives the image's current bounds on
		// screen.
		bounds.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(bounds);
		float dx = fixOffset(bounds.left, bounds.right, getWidth());
		float dy = fixOffset(bounds.top, bounds.bottom, getHeight());
		matrix.postTranslate(dx, dy);
		updateSides();
	}

	/**
	 * Worked cases for a 1000 px view: image span 100..500 gets +200 and is centred at 300..700;
	 * span 50..1550 gets -50 so its left edge sits at 0; span -700..800 gets +200 so its right
	 * edge sits at 1000.
	 */
	private static float fixOffset(float start, float end, float viewSize) {
		if (end - start <= viewSize) {
			return (viewSize - (end - start)) / 2f - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}

	private void updateSides() {
		Drawable d = getDrawable();
		if (d == null) {
			onLeftSide = onRightSide = true;
			return;
		}
		bounds.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(bounds);
		// A tolerance of one pixel absorbs float rounding, so an edge that is exactly aligned
		// still counts as touching.
		onLeftSide = bounds.left >= -1;
		onRightSide = bounds.right <= getWidth() + 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event before the mode logic runs, and onScaleBegin may switch
		// the mode to ZOOM during this call.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mode = DRAG;
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging works only when zoomed in, and fixTrans then stops the image from leaving a
			// gap at its edges.
			if (mode == DRAG && saveScale > MIN_SCALE) {
				matrix.postTranslate(x - lastX, y - lastY);
				fixTrans();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 捏合结束后剩下的手指等重新按下再拖，免得图片跳动
			mode = NONE;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			break;
		}
		// The last point is updated on every event, including ACTION_DOWN, so the first move is
		// measured from where the finger went down.
		lastX = x;
		lastY = y;
		setImageMatrix(matrix);
		invalidate();
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}
}
