/*
 * Holds the swipe settings as a lazily created singleton for the whole process: left-swipe mode,
 * reveal actions in both directions, an 80 dp left offset, a 200 ms animation and no long-press
 * opening. The class has only getters, so these defaults never change at runtime.
 */
package com.sybeno.superidol.utils;

import com.sybeno.superidol.widget.SwipeListView;

/**
 * 评论列表（SwipeListView）的滑动设置：向左滑动一行，露出该行背后的操作按钮。
 */
public class SettingsManager {

	private static SettingsManager instance;

	private int swipeMode = SwipeListView.SWIPE_MODE_LEFT;
	private int swipeActionLeft = SwipeListView.SWIPE_ACTION_REVEAL;
	private int swipeActionRight = SwipeListView.SWIPE_ACTION_REVEAL;
	/** 打开后前景仍露出的宽度（dp） */
	private float swipeOffsetLeft = 80f;
	private float swipeOffsetRight = 0f;
	/** 动画时长（毫秒） */
	private long swipeAnimationTime = 200;
	private boolean swipeOpenOnLongPress = false;

	private SettingsManager() {
	}

	/**
	 * Synchronized so that two threads calling it for the first time still get one shared
	 * instance.
	 */
	public static synchronized SettingsManager getInstance() {
		if (instance == null) {
			instance = new SettingsManager();
		}
		return instance;
	}

	public int getSwipeMode() {
		return swipeMode;
	}

	public int getSwipeActionLeft() {
		return swipeActionLeft;
	}

	public int getSwipeActionRight() {
		return swipeActionRight;
	}

	public float getSwipeOffsetLeft() {
		return swipeOffsetLeft;
	}

	public float getSwipeOffsetRight() {
		return swipeOffsetRight;
	}

	public long getSwipeAnimationTime() {
		return swipeAnimationTime;
	}

	public boolean isSwipeOpenOnLongPress() {
		return swipeOpenOnLongPress;
	}
}
