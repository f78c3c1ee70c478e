/*
 * Image view that clips its drawing to a rounded rectangle covering the whole view. The corner
 * radii come from the roundWidth/roundHeight attributes, or default to half the width and height,
 * which gives a circle or ellipse.
 */
package com.sybeno.superidol.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sybeno.superidol.R;

/**
 * 圆角图片（投票头像）。圆角的横纵半径取 roundWidth / roundHeight，没有给出时按宽高的一半，即画成圆形或椭圆。
 */
public class RoundedImageView extends ImageView {

	/** 圆角的横、纵半径（像素），小于 0 表示按宽高的一半 */
	private float roundWidth = -1;
	private float roundHeight = -1;
	private final Path clipPath = new Path();
	private final RectF rect = new RectF();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
		// getDimension converts dp or sp values to pixels. -1 marks a missing attribute.
		roundWidth = a.getDimension(R.styleable.RoundAngleImageView_roundWidth, -1);
		roundHeight = a.getDimension(R.styleable.RoundAngleImageView_roundHeight, -1);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// Before layout the size is 0, so nothing is drawn, not even the image.
		if (w == 0 || h == 0) {
			return;
		}
		// For example, a 100x60 view without attributes gets radii 50 and 30, which gives an
		// ellipse filling the view.
		float rx = roundWidth < 0 ? w / 2f : roundWidth;
		float ry = roundHeight < 0 ? h / 2f : roundHeight;
		rect.set(0, 0, w, h);
		clipPath.reset();
		clipPath.addRoundRect(rect, rx, ry, Path.Direction.CW);
		// save/restore limits the clip to this view's own drawing. super.onDraw runs inside the
		// clip, so the image is cut to the rounded shape.
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
