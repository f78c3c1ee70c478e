/*
 * Header or footer for the pull-to-refresh layout, showing an arrow, a progress spinner, a status
 * text and an optional last-update time. The owner calls pullToRefresh, releaseToRefresh and
 * refreshing as a drag crosses the threshold, and reset to go back to the arrow. The state field
 * only decides which label setRefreshText shows when the labels are replaced.
 */
package com.sybeno.superidol.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sybeno.superidol.R;

/**
 * 下拉刷新的头部(或上拉加载的底部)：箭头、进度圈、提示文字和最后更新时间。
 * 拉动中显示“拉动”文字和朝拉动方向的箭头，超过头部高度后显示“松开”文字和反向箭头，刷新时换成进度圈。
 */
public class LoadingLayout extends FrameLayout {

	/**
	 * The states only select the label text. The arrow image and the spinner visibility are set
	 * directly by each transition method.
	 */
	private static final int STATE_PULL = 0;
	private static final int STATE_RELEASE = 1;
	private static final int STATE_REFRESHING = 2;

	private final ImageView headerImage;
	private final ProgressBar headerProgress;
	private final TextView headerText;
	private final TextView headerTime;

	/** 拉动时的箭头，和松开时的箭头 */
	private final int pullArrow;
	private final int releaseArrow;

	private String releaseLabel;
	private String pullLabel;
	private String refreshingLabel;
	private int state = STATE_PULL;

	/**
	 * @param fromTop true 为列表顶部的下拉头，false 为底部的上拉尾
	 */
	public LoadingLayout(Context context, boolean fromTop, String releaseLabel, String pullLabel, String refreshingLabel) {
		super(context);
		// Inflating with this frame as root attaches the layout's views to it, so the lookups
		// below find them under the returned view.
		View header = LayoutInflater.from(context).inflate(R.layout.plug_refresh_header, this);
		headerImage = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		headerProgress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		headerTime = (TextView) header.findViewById(R.id.pull_to_refresh_time);

		// A top header is pulled down, so its first arrow points down and flips up once past the
		// threshold. A bottom footer does the opposite.
		if (fromTop) {
			pullArrow = R.drawable.pulltorefresh_down_arrow;
			releaseArrow = R.drawable.pulltorefresh_up_arrow;
		} else {
			pullArrow = R.drawable.pulltorefresh_up_arrow;
			releaseArrow = R.drawable.pulltorefresh_down_arrow;
		}
		this.releaseLabel = releaseLabel;
		this.pullLabel = pullLabel;
		this.refreshingLabel = refreshingLabel;
		// A new layout starts in the pull state, with the arrow visible and the spinner hidden.
		reset();
	}

	/**
	 * 换掉三种状态的提示文字，当前显示的文字随之更新
	 */
	public void setRefreshText(String releaseLabel, String pullLabel, String refreshingLabel) {
		this.releaseLabel = releaseLabel;
		this.pullLabel = pullLabel;
		this.refreshingLabel = refreshingLabel;
		// Only the text for the current state is refreshed; the arrow and spinner stay as they
		// are.
		switch (state) {
		case STATE_RELEASE:
			headerText.setText(releaseLabel);
			break;
		case STATE_REFRESHING:
			headerText.setText(refreshingLabel);
			break;
		default:
			headerText.setText(pullLabel);
		}
	}

	public void reset() {
		pullToRefresh();
		// pullToRefresh alone does not undo the visibility changes that refreshing makes, so reset
		// also swaps the spinner back for the arrow.
		headerProgress.setVisibility(View.GONE);
		headerImage.setVisibility(View.VISIBLE);
	}

	public void pullToRefresh() {
		state = STATE_PULL;
		headerText.setText(pullLabel);
		headerImage.setImageResource(pullArrow);
	}

	public void releaseToRefresh() {
		state = STATE_RELEASE;
		headerText.setText(releaseLabel);
		headerImage.setImageResource(releaseArrow);
	}

	public void refreshing() {
		state = STATE_REFRESHING;
		headerText.setText(refreshingLabel);
		// refreshing leaves the arrow image unchanged and only hides it, so reset must run before
		// the arrow shows again.
		headerImage.setVisibility(View.INVISIBLE);
		headerProgress.setVisibility(View.VISIBLE);
	}

	public void setTextColor(int color) {
		headerText.setTextColor(color);
		headerTime.setTextColor(color);
	}

	/**
	 * 显示最后更新时间，null 则隐藏
	 */
	public void setUpdateTime(String time) {
		if (time == null) {
			headerTime.setVisibility(View.GONE);
		} else {
			headerTime.setText(time);
			headerTime.setVisibility(View.VISIBLE);
		}
	}
}
