/*
 * Draws a circular vote indicator: a full grey ring, then a coloured arc that sweeps clockwise
 * from 12 o'clock through progress percent. Optional centred text is drawn twice, first as a white
 * stroked outline and then filled in textColor. The view is 60 dp unless the layout constrains it,
 * and the ring fits the smaller padded dimension. Subclasses change only the arc colour through
 * getProgressColorRes, which is resolved on every draw.
 */
package com.sybeno.superidol.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.sybeno.superidol.R;

/**
 * 圆环进度（投票比例）：灰色底环上从 12 点钟顺时针画出 progress% 的彩色弧，中间写文字（票数）。
 */
public class MyProgressBar extends View {

	private static final int DEFAULT_SIZE_DP = 60;
	private static final int RING_WIDTH_DP = 4;
	private static final int RING_BG_COLOR = 0xFFE5E5E5;

	private String text = "";
	/** 0..100 */
	private int progress;
	private int textColor = Color.BLACK;

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private float ringWidth;

	public MyProgressBar(Context context) {
		super(context);
		init();
	}

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The stroke width is converted from dp to pixels once and reused for both the ring and
		// the text outline.
		ringWidth = dp(RING_WIDTH_DP);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(ringWidth);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** 进度弧的颜色资源 */
	protected int getProgressColorRes() {
		return R.color.item_green_tag;
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	/**
	 * @param progress 百分比 0..100
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	/**
	 * @param colorResId 颜色资源 id（如 R.color.item_green_tag），不是颜色值
	 */
	public void setTextColor(int colorResId) {
		this.textColor = getResources().getColor(colorResId);
		invalidate();
	}

	private float dp(int value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) dp(DEFAULT_SIZE_DP);
		// resolveSize gives 60 dp for wrap_content (capped by the space available) and the
		// parent's size for exact specs.
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Subtracting the stroke width keeps the stroke, which is centred on the oval edge, inside
		// the view. At density 2 a 60 dp view is 120 px and the ring is 8 px, so the diameter is
		// 112 and the stroke spans radii 52 to 60.
		float diameter = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom()) - ringWidth;
		// When padding leaves no room for the ring, nothing is drawn.
		if (diameter <= 0) {
			return;
		}
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		oval.set(cx - diameter / 2, cy - diameter / 2, cx + diameter / 2, cy + diameter / 2);

		ringPaint.setColor(RING_BG_COLOR);
		canvas.drawArc(oval, 0, 360, false, ringPaint);
		ringPaint.setColor(getResources().getColor(getProgressColorRes()));
		// -90 degrees is 12 o'clock; progress 33 sweeps 118.8 degrees, since the float multiply
		// keeps the fraction.
		canvas.drawArc(oval, -90, 360f * progress / 100, false, ringPaint);

		if (text != null && text.length() > 0) {
			textPaint.setTextSize(diameter * 0.3f);
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			// Ascent is negative and descent positive, so subtracting half their sum moves the
			// baseline until the glyphs' middle sits on cy.
			float y = cy - (fm.ascent + fm.descent) / 2;
			// 先描白边：票数压在头像上也看得清
			textPaint.setStyle(Paint.Style.STROKE);
			textPaint.setStrokeWidth(ringWidth);
			textPaint.setColor(Color.WHITE);
			canvas.drawText(text, cx, y, textPaint);
			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setColor(textColor);
			canvas.drawText(text, cx, y, textPaint);
		}
	}
}
