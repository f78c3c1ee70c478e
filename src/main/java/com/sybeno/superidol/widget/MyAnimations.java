/*
 * Supplies the expanding ring animation drawn behind a record button. Each call returns a new set
 * that grows from the centre to twice its size while fading out, repeating until cleared.
 */
package com.sybeno.superidol.widget;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

/**
 * 录音按钮后面的光圈动画
 */
public class MyAnimations {

	/**
	 * 从原大小放大到 2 倍并淡出，一直重复，直到 clearAnimation()
	 *
	 * @param durationMillis 一次扩散的时长
	 */
	public static Animation getMaxAnimation(int durationMillis) {
		// true makes the child animations share the set's interpolator.
		AnimationSet set = new AnimationSet(true);
		ScaleAnimation scale = new ScaleAnimation(1f, 2f, 1f, 2f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// Repeat is set on each child and not on the set, so scale and fade both restart every
		// cycle. Duration and interpolator come from the set.
		scale.setRepeatCount(Animation.INFINITE);
		AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
		alpha.setRepeatCount(Animation.INFINITE);
		set.addAnimation(scale);
		set.addAnimation(alpha);
		set.setDuration(durationMillis);
		set.setInterpolator(new DecelerateInterpolator());
		return set;
	}
}
