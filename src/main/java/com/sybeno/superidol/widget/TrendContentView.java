/*
 * Renders the text part of a feed item. Depending on the content type, it shows the post text,
 * shows a one-line action caption naming a reply, vote, support or join target, or hides itself
 * entirely. Post text is capped at six lines, and after layout a "more" toggle appears when the
 * text runs longer. The first #topic# in the text is colored and underlined, and becomes a link to
 * ActiveDetailActivity when a pid is given. Long-pressing the text offers to copy it.
 */
package com.sybeno.superidol.widget;

import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.ActiveDetailActivity;
import com.sybeno.superidol.base.LogInfo;
import com.sybeno.superidol.metadata.ContentType;
import com.sybeno.superidol.metadata.TrendContent;
import com.sybeno.superidol.utils.ExpressionUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrendContentView extends LinearLayout implements View.OnClickListener {

	private static final String TAG = "TrendContentView";

	/**
	 * textLayout is shown for types with post text and hidden for caption-only types, while action
	 * carries the caption.
	 */
	private RelativeLayout textLayout;
	private TextView lookMore;
	private TextView action;
	private TextView textContent;

	public TrendContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TrendContentView(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.trend_conent, this);
		textLayout = (RelativeLayout) findViewById(R.id.text_layout);
		action = (TextView) findViewById(R.id.action);
		textContent = (TextView) findViewById(R.id.text_content);

		lookMore = (TextView) findViewById(R.id.look_more);
		lookMore.setOnClickListener(this);

		// 内容除去超链接部分长按复制
		textContent.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// A one-item menu; item 0 copies the whole text through the text-package
				// ClipboardManager. Returning true marks the long press as handled.
				MMAlert.showAlert(getContext(), "",
						new String[] { "复制" }, null,
						new MMAlert.OnAlertSelectId() {

							@Override
							public void onClick(int whichButton) {
								switch (whichButton) {
								case 0:
									// 复制文本内容
									ClipboardManager cm = (ClipboardManager) getContext()
											.getSystemService(
													Context.CLIPBOARD_SERVICE);
									cm.setText(textContent.getText());
									break;
								}
							}
						});
				return true;
			}
		});
		// LinkMovementMethod is what lets the ClickableSpan from findTopic receive taps.
		textContent.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Runs the "more" check by default.
	 */
	public void setContent(TrendContent trend) {
		setContent(trend, true);
	}

	/**
	 * A null trend changes nothing. Any type without a case below still makes the view visible but
	 * leaves the children as they were.
	 */
	public void setContent(TrendContent trend, boolean isShowLoolMore) {
		if (trend != null) {
			setVisibility(View.VISIBLE);
			switch (ContentType.parse(trend.getType())) {
			case text:
			case text_picture:
			case text_music:
			case text_video:
			case text_link:
			case text_app:
				action.setVisibility(View.GONE);
				textLayout.setVisibility(View.VISIBLE);
				textContent.setMaxLines(6);
				textContent.setText(findTopic(trend.getContent(), trend.getPid()));
				if (isShowLoolMore) {
					// Posted so the line count is read after the next layout pass; read straight
					// after setText it may still reflect the old layout. lookMore is left
					// untouched when isShowLoolMore is false.
					textContent.post(new Runnable() {
						@Override
						public void run() {
							if (textContent.getLineCount() > 6) {
								lookMore.setVisibility(View.VISIBLE);
								lookMore.setText(R.string.more);
							} else {
								lookMore.setVisibility(View.GONE);
							}
						}
					});
				}
				break;
			// Handled exactly like the text types above.
			case text_audio:
				action.setVisibility(View.GONE);
				textLayout.setVisibility(View.VISIBLE);
				textContent.setMaxLines(6);
				textContent.setText(findTopic(trend.getContent(), trend.getPid()));
				if (isShowLoolMore) {
					textContent.post(new Runnable() {
						@Override
						public void run() {
							if (textContent.getLineCount() > 6) {
								lookMore.setVisibility(View.VISIBLE);
								lookMore.setText(R.string.more);
							} else {
								lookMore.setVisibility(View.GONE);
							}
						}
					});
				}
				break;
			case music:
			case video:
			case picture:
			case audio:
			case link:
			case app:
				// These types carry no text, so the whole view is hidden.
				setVisibility(View.GONE);
				break;
			case reply_text:
				action.setVisibility(View.VISIBLE);
				textLayout.setVisibility(View.VISIBLE);
				String replyFor;
				// A reply to a comment uses action_reply, and any other reply type action_comment;
				// both fill in getContentFor.
				if ("comment".equals(trend
						.getReplyType())) {
					replyFor = getResources().getString(R.string.action_reply,
							trend.getContentFor());
				} else {
					replyFor = getResources().getString(
							R.string.action_comment, trend.getContentFor());
				}
				SpannableString replySpan = new SpannableString(replyFor);
				// Red starts at index 3, leaving the first three characters plain; a caption
				// shorter than three characters would make setSpan throw.
				replySpan.setSpan(new ForegroundColorSpan(getResources()
						.getColor(R.color.main_red)), 3, replyFor.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				action.setText(replySpan);
				textContent.setMaxLines(6);
				// Only this type passes the text through ExpressionUtil.getExpressionString before
				// topic matching.
				textContent.setText(findTopic(ExpressionUtil
						.getExpressionString(getContext(), trend.getContent()), trend.getPid()));
				if (isShowLoolMore) {
					textContent.post(new Runnable() {
						@Override
						public void run() {
							if (textContent.getLineCount() > 6) {
								lookMore.setVisibility(View.VISIBLE);
								lookMore.setText(R.string.more);
							} else {
								lookMore.setVisibility(View.GONE);
							}
						}
					});
				}
				break;
			case reply_voice:
				action.setVisibility(View.VISIBLE);
				// Voice replies show only the caption, always built from action_reply.
				textLayout.setVisibility(View.GONE);
				String replyVoiceFor = getResources().getString(
						R.string.action_reply, trend.getContentFor());
				SpannableString replyVoiceSpan = new SpannableString(
						replyVoiceFor);
				replyVoiceSpan.setSpan(new ForegroundColorSpan(getResources()
						.getColor(R.color.main_red)), 3,
						replyVoiceFor.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				action.setText(replyVoiceSpan);
				break;
			case vote:
				action.setVisibility(View.VISIBLE);
				textLayout.setVisibility(View.GONE);
				String voteFor = getResources().getString(R.string.action_vote,
						trend.getContentFor());
				SpannableString voteSpan = new SpannableString(voteFor);
				// The highlight begins at index 2 here; support uses 3 and join 5.
				voteSpan.setSpan(new ForegroundColorSpan(getResources()
						.getColor(R.color.main_red)), 2, voteFor.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				action.setText(voteSpan);
				break;
			case support:
				action.setVisibility(View.VISIBLE);
				textLayout.setVisibility(View.GONE);
				String supportFor = getResources().getString(
						R.string.action_support, trend.getContentFor());
				SpannableString supportSpan = new SpannableString(supportFor);
				supportSpan.setSpan(new ForegroundColorSpan(getResources()
						.getColor(R.color.main_red)), 3, supportFor.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				action.setText(supportSpan);
				break;
			case join:
				action.setVisibility(View.VISIBLE);
				textLayout.setVisibility(View.GONE);
				String contentFor = getResources().getString(
						R.string.action_join, trend.getContentFor());
				SpannableString span = new SpannableString(contentFor);
				span.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.main_red)), 5, contentFor.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				action.setText(span);
				break;
			}
		}
	}

	/**
	 * Toggles by comparing lookMore's text with the literal "收起". On a match it cuts the text back
	 * to six lines and restores R.string.more; otherwise it allows up to 200 lines and sets the
	 * label to "收起".
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.look_more:
			if (lookMore.getText().toString().equals("收起")) {
				textContent.setMaxLines(6);
				lookMore.setText(R.string.more);
			} else {
				textContent.setMaxLines(200);
				lookMore.setText("收起");
			}
			break;
		}
	}
	
	/**
	 * Wraps the string so spans can be attached; a null content throws in the SpannableString
	 * constructor.
	 */
	private SpannableString findTopic(final String content, final String pid) {
		SpannableString ss = new SpannableString(content);
		return findTopic(ss, pid);
	}

	/**
	 * 如果文字中找到#话题#,则替换成链接样式，且指定跳转路径
	 */
	private SpannableString findTopic(final SpannableString content, final String pid) {

		// 匹配#字符开头，且在内容中还有#字符,此处用非贪婪模式
		Pattern pattern = Pattern.compile("#[^#]+#");

		// Only the first match is styled; e.g. in "a #x# b #y#" the spans cover "#x#" from index 2
		// to 5 and "#y#" stays plain. "##" never matches, because at least one non-# character is
		// required.
		Matcher matcher = pattern.matcher(content);
		if (matcher.find()) {
			// 获取需要编译成超链接的目标的起始位置
			int startPosition = matcher.start();
			LogInfo.i(TAG, "match first position:" + startPosition);
			int endPosition = matcher.end();
			LogInfo.i(TAG, "match end postion:" + endPosition);
			LogInfo.d(TAG, "pid:" + pid);
			// Without a pid the topic is still colored and underlined but not clickable; on click,
			// pid is sent as both the trendId and pid extras.
			if (!TextUtils.isEmpty(pid)) {
				content.setSpan(new ClickableSpan() {

					@Override
					public void onClick(View widget) {
						LogInfo.d(TAG, "click.....");
						Intent i = new Intent(getContext(),
								ActiveDetailActivity.class);
						i.putExtra("trendId", pid);
						i.putExtra("pid", pid);
						getContext().startActivity(i);
					}
				}, startPosition, endPosition,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			content.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.main_red)), startPosition, endPosition,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			content.setSpan(new UnderlineSpan(), startPosition, endPosition,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}

		// Returns the same object it was given, now carrying the spans.
		return content;
	}

}
