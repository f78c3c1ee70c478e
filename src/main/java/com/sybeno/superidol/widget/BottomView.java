/*
 * Provides an input bar that switches between text entry and hold-to-talk voice recording, with an
 * emoji pager and an optional reply-to header. One onClick switch handles the buttons, and sends
 * and finished recordings go out through the two listener interfaces. Recording follows touches on
 * the speak button: a press shows a popup hint and schedules startRecord after 300 ms, and moving
 * above the button toggles cancel. On release, endRecord discards cancelled or sub-second clips
 * and otherwise reports rounded seconds and the file path. The popup holds four hint views and
 * shows one at a time.
 */
package com.sybeno.superidol.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybeno.superidol.BaseApplication;
import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.module.ImageAdapter;
import com.sybeno.superidol.record.SoundMeter;
import com.sybeno.superidol.utils.ExpressionUtil;
import com.sybeno.superidol.utils.IOUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论、私信页底部的输入栏：文字 + 表情 + 发送，或切到"按住 说话"录音。
 * 回复某人时上方显示回复对象，点叉退出回复。
 */
public class BottomView extends RelativeLayout implements View.OnClickListener {

	/** 每页表情的列数、个数 */
	private static final int EXPRESS_COLUMNS = 8;
	/**
	 * Eight columns by twenty-four items gives three rows per emoji page.
	 */
	private static final int EXPRESS_PAGE_SIZE = 24;
	/** 按下后等这么久才开始录音，免得误触 */
	private static final long RECORD_DELAY = 300;
	/** 录音短于这个毫秒数就作废 */
	private static final long MIN_RECORD_TIME = 1000;
	/** "太短"提示停留的时间 */
	private static final long TOO_SHORT_SHOW_TIME = 500;

	private View layoutReplyUser, layoutCommentText, layoutCommentVoice;
	private View hintLoading, hintRcding, hintCancel, hintTooShort;
	private TextView tvReplyUser, tvSpeak;
	private ImageView imgPression, imgSendComment;
	private EditText etComment;
	private ViewPager expressPager;
	private PopupWindow hintWindow;

	private SoundMeter mSensor;
	private String voiceName;
	private long startVoiceT;
	private boolean isRecording;
	/** 手指滑出按钮上方：松开即取消 */
	private boolean isCancelRecord;

	private OnRecordEndListener onRecordEndListener;
	private OnClickSendListener onClickSendListener;

	public interface OnRecordEndListener {
		/**
		 * @param time 录音时长，秒
		 * @param path 录音文件
		 */
		void onRecordEnd(int time, String path);
	}

	public interface OnClickSendListener {
		/**
		 * @param content 输入框里的文字，可能为空
		 */
		void onClickSend(String content);
	}

	public BottomView(Context context) {
		super(context);
		init(context);
	}

	public BottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BottomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The layout is attached under this view, so the findViewById calls below search its
		// children.
		LayoutInflater.from(context).inflate(R.layout.chat_bottom, this, true);
		layoutReplyUser = findViewById(R.id.layoutReplyUser);
		tvReplyUser = (TextView) findViewById(R.id.tvReplyUser);
		layoutCommentText = findViewById(R.id.layoutCommentText);
		layoutCommentVoice = findViewById(R.id.layoutCommentVoice);
		imgPression = (ImageView) findViewById(R.id.imgPression);
		imgSendComment = (ImageView) findViewById(R.id.imgSendComment);
		etComment = (EditText) findViewById(R.id.etComment);
		tvSpeak = (TextView) findViewById(R.id.imgSpeak);
		expressPager = (ViewPager) findViewById(R.id.viewpager);

		findViewById(R.id.imgCancel).setOnClickListener(this);
		findViewById(R.id.imgSwitchVoice).setOnClickListener(this);
		findViewById(R.id.imgSwitchText).setOnClickListener(this);
		imgPression.setOnClickListener(this);
		imgSendComment.setOnClickListener(this);
		etComment.setOnClickListener(this);
		tvSpeak.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onSpeakTouch(event);
				return true;
			}
		});

		// The hint layout is inflated without a parent because it becomes the content of a
		// PopupWindow, not part of this hierarchy.
		View hintView = LayoutInflater.from(context).inflate(R.layout.voice_rcd_hint_window, null);
		hintLoading = hintView.findViewById(R.id.voice_rcd_hint_loading);
		hintRcding = hintView.findViewById(R.id.voice_rcd_hint_rcding);
		hintCancel = hintView.findViewById(R.id.del_re);
		hintTooShort = hintView.findViewById(R.id.voice_rcd_hint_tooshort);
		hintWindow = new PopupWindow(hintView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// One SoundMeter is created here and reused for every recording.
		mSensor = new SoundMeter(context);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgCancel:
			// 退出回复，改为普通评论
			layoutReplyUser.setVisibility(View.GONE);
			break;
		case R.id.imgSwitchVoice:
			// Voice mode closes both the keyboard and the emoji panel so neither covers the speak
			// button.
			hideInputMethod();
			hiddenExpression();
			layoutCommentText.setVisibility(View.GONE);
			layoutCommentVoice.setVisibility(View.VISIBLE);
			break;
		case R.id.imgSwitchText:
			showInputMethod();
			break;
		case R.id.imgPression:
			// The same button toggles: while emojis show it returns to the keyboard, otherwise it
			// opens the emoji panel.
			if (isExpressViewVisible()) {
				showInputMethod();
			} else {
				showExpression();
			}
			break;
		case R.id.imgSendComment:
			if (onClickSendListener != null) {
				// The text is not cleared here; callers clear it with clearEdit once sending
				// succeeds.
				onClickSendListener.onClickSend(etComment.getText().toString());
			}
			break;
		case R.id.etComment:
			// Tapping the text box closes the emoji panel so only the keyboard is shown.
			hiddenExpression();
			break;
		}
	}

	public void setOnRecordEndListener(OnRecordEndListener listener) {
		this.onRecordEndListener = listener;
	}

	public void setOnClickSendListener(OnClickSendListener listener) {
		this.onClickSendListener = listener;
	}

	/**
	 * 回到文字输入，收起表情，弹出键盘
	 */
	public void showInputMethod() {
		hiddenExpression();
		layoutCommentVoice.setVisibility(View.GONE);
		layoutCommentText.setVisibility(View.VISIBLE);
		etComment.requestFocus();
		// 视图可能还没挂到窗口上（页面刚建好时），等挂上后再弹键盘
		etComment.post(new Runnable() {
			@Override
			public void run() {
				getInputMethodManager().showSoftInput(etComment, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}

	public void hideInputMethod() {
		getInputMethodManager().hideSoftInputFromWindow(etComment.getWindowToken(), 0);
	}

	private InputMethodManager getInputMethodManager() {
		return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public void clearEdit() {
		etComment.setText("");
	}

	/** 收起表情面板 */
	public void hiddenExpression() {
		expressPager.setVisibility(View.GONE);
		imgPression.setImageResource(R.drawable.comment_pression);
		imgPression.setContentDescription("表情");
	}

	public boolean isExpressViewVisible() {
		return expressPager.getVisibility() == View.VISIBLE;
	}

	/** 收起键盘，显示表情面板（第一次显示时才建表情页） */
	private void showExpression() {
		hideInputMethod();
		// The adapter is created on first opening and reused afterwards.
		if (expressPager.getAdapter() == null) {
			expressPager.setAdapter(new ExpressPagerAdapter());
		}
		expressPager.setVisibility(View.VISIBLE);
		imgPression.setImageResource(R.drawable.pression_switch_text);
		imgPression.setContentDescription("键盘");
	}

	/**
	 * 显示回复前缀，进入回复状态
	 */
	public void setReplyUser(String nickName) {
		tvReplyUser.setText("回复 " + nickName + ":");
		layoutReplyUser.setVisibility(View.VISIBLE);
	}

	/**
	 * 仍在回复状态（没有点叉退出）
	 */
	public boolean isReply() {
		return layoutReplyUser.getVisibility() == View.VISIBLE;
	}

	/**
	 * 发送按钮在普通和超级沙发样式间切换
	 */
	public void moditySendImg(boolean isSuper) {
		imgSendComment.setImageResource(isSuper ? R.drawable.comment_btn_super_send : R.drawable.comment_send);
	}

	/**
	 * 在光标处插入表情（如 "[微笑]"），显示为表情图片
	 */
	public void insertStrExpress(String express) {
		Editable text = etComment.getText();
		// getSelectionStart and getSelectionEnd return -1 when there is no cursor, which is
		// clamped to 0. Min and max handle a backward selection, so a selection from 5 to 2
		// replaces characters 2 to 5.
		int start = Math.max(etComment.getSelectionStart(), 0);
		int end = Math.max(etComment.getSelectionEnd(), 0);
		text.replace(Math.min(start, end), Math.max(start, end),
				ExpressionUtil.getExpressionString(getContext(), express));
	}

	// ---------------- 录音 ----------------

	private final Runnable startRecord = new Runnable() {
		@Override
		public void run() {
			// The file is named from the current time in milliseconds; endRecord builds the
			// reported path from this same name.
			voiceName = System.currentTimeMillis() + ".amr";
			mSensor.start(voiceName);
			// uptimeMillis is monotonic, so the measured length is not affected by changes to the
			// wall clock.
			startVoiceT = SystemClock.uptimeMillis();
			isRecording = true;
			// If the finger already slid up during the delay, the cancel hint is shown as soon as
			// recording starts.
			showHint(isCancelRecord ? hintCancel : hintRcding);
		}
	};

	private final Runnable dismissHint = new Runnable() {
		@Override
		public void run() {
			hintWindow.dismiss();
		}
	};

	private void onSpeakTouch(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A dismiss still pending from an earlier "too short" hint would close the new popup,
			// so it is removed.
			removeCallbacks(dismissHint);
			tvSpeak.setBackgroundResource(R.drawable.voice_rcd_btn_pressed);
			tvSpeak.setText("松开 结束");
			isCancelRecord = false;
			showHint(hintLoading);
			// The popup may still be open from an earlier "too short" hint, so it is shown only if
			// it is not already visible.
			if (!hintWindow.isShowing()) {
				hintWindow.showAtLocation(this, Gravity.CENTER, 0, 0);
			}
			postDelayed(startRecord, RECORD_DELAY);
			break;
		case MotionEvent.ACTION_MOVE:
			// 手指滑到按钮上方就进入"松开取消"
			boolean cancel = event.getY() < 0;
			if (cancel != isCancelRecord) {
				isCancelRecord = cancel;
				// Before recording starts only the flag changes; startRecord then reads it to
				// choose its hint.
				if (isRecording) {
					showHint(cancel ? hintCancel : hintRcding);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tvSpeak.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
			tvSpeak.setText(R.string.press_to_say);
			// Releasing within RECORD_DELAY drops the pending start, so isRecording stays false
			// and endRecord treats the press as too short.
			removeCallbacks(startRecord);
			// ACTION_CANCEL, when the system takes over the gesture, is handled like sliding away
			// to cancel.
			endRecord(event.getActionMasked() == MotionEvent.ACTION_CANCEL || isCancelRecord);
			break;
		}
	}

	/**
	 * @param cancel 放弃这段录音
	 */
	private void endRecord(boolean cancel) {
		if (!isRecording) {
			// 还没开始录就松手了
			if (cancel) {
				// A cancelled early release just closes the popup; a normal early release shows
				// the too-short hint.
				hintWindow.dismiss();
			} else {
				showTooShort();
			}
			return;
		}
		// The flag is cleared before stopping, so another release arriving later takes the
		// not-recording branch.
		isRecording = false;
		mSensor.stop();
		long duration = SystemClock.uptimeMillis() - startVoiceT;
		if (cancel) {
			mSensor.delRecord(voiceName);
			hintWindow.dismiss();
		} else if (duration < MIN_RECORD_TIME) {
			mSensor.delRecord(voiceName);
			showTooShort();
		} else {
			hintWindow.dismiss();
			if (onRecordEndListener != null) {
				// 四舍五入到秒
				int seconds = (int) ((duration + 500) / 1000);
				onRecordEndListener.onRecordEnd(seconds, IOUtils.getDishCacheAudioPath(getContext(), voiceName));
			}
		}
	}

	private void showTooShort() {
		showHint(hintTooShort);
		// The hint stays for TOO_SHORT_SHOW_TIME, and the next press removes this callback so its
		// popup is not closed.
		postDelayed(dismissHint, TOO_SHORT_SHOW_TIME);
	}

	private void showHint(View state) {
		// Each hint view is compared with state, so exactly one of the four is visible.
		hintLoading.setVisibility(state == hintLoading ? View.VISIBLE : View.GONE);
		hintRcding.setVisibility(state == hintRcding ? View.VISIBLE : View.GONE);
		hintCancel.setVisibility(state == hintCancel ? View.VISIBLE : View.GONE);
		hintTooShort.setVisibility(state == hintTooShort ? View.VISIBLE : View.GONE);
	}

	// ---------------- 表情 ----------------

	/**
	 * 表情分页，每页一个 GridView，点一个表情就插入它的含义文字
	 */
	private class ExpressPagerAdapter extends PagerAdapter {
		/**
		 * Every page is built once in the constructor and kept, so instantiateItem adds back the
		 * same GridView each time.
		 */
		private final List<GridView> pages = new ArrayList<GridView>();

		ExpressPagerAdapter() {
			BaseApplication app = (BaseApplication) getContext().getApplicationContext();
			List<Integer> images = app.getListQQExpress();
			List<String> meanings = app.mListQQExpressMead;
			// ImageAdapter 要求含义不少于图片
			int count = Math.min(images.size(), meanings.size());
			// For example, 50 emojis give pages covering 0 to 24, 24 to 48 and 48 to 50, so the
			// last page holds two.
			for (int start = 0; start < count; start += EXPRESS_PAGE_SIZE) {
				int end = Math.min(start + EXPRESS_PAGE_SIZE, count);
				GridView grid = new GridView(getContext());
				grid.setNumColumns(EXPRESS_COLUMNS);
				grid.setGravity(Gravity.CENTER);
				grid.setAdapter(new ImageAdapter(getContext(), BottomView.this,
						images.subList(start, end), meanings.subList(start, end)));
				pages.add(grid);
			}
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the view itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			GridView page = pages.get(position);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page is removed from the container but stays in pages for reuse.
			container.removeView((View) object);
		}
	}
}
