/*
 * Image view that draws its content description as a white label with a black shadow, centred over
 * the image. Setting a new description redraws the view, and the label shrinks when it is wider
 * than the view.
 */
package com.sybeno.superidol.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * 写着字的图片按钮：占位图里没有字，按钮的字是它的 contentDescription（布局里给，或代码按状态换），
 * 白字黑边画在图的正中，放不下时缩小。
 */
public class LabelImageView extends ImageView {

	private static final int TEXT_SIZE_SP = 14;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LabelImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setShadowLayer(2, 0, 0, Color.BLACK);
	}

	@Override
	public void setContentDescription(CharSequence contentDescription) {
		super.setContentDescription(contentDescription);
		// onDraw reads the description on every draw, so invalidating here is what makes a changed
		// label appear at once.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		CharSequence word = getContentDescription();
		if (word == null || word.length() == 0) {
			return;
		}
		String text = word.toString();
		// The size is reset to 14sp on every draw before the fit check, so a shrink made for an
		// earlier, narrower width does not carry over.
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
				getResources().getDisplayMetrics()));
		float width = paint.measureText(text);
		if (width > getWidth()) {
			// The size is scaled by the width ratio. For example, text 200px wide in a 150px view
			// gets its size multiplied by 0.75, so it ends up about 150px wide.
			paint.setTextSize(paint.getTextSize() * getWidth() / width);
		}
		Paint.FontMetrics fm = paint.getFontMetrics();
		// ascent is negative, so this baseline centres the glyph box vertically. For example,
		// height 100, ascent -30 and descent 8 give baseline 61, and the text spans 31 to 69.
		canvas.drawText(text, getWidth() / 2f, (getHeight() - fm.ascent - fm.descent) / 2, paint);
	}
}
