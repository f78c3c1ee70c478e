/*
 * Builds one item_idol_talk row per element of a JSON comment array and stacks the rows in a
 * container inflated from idol_comments_in_fans. Each setComments call first clears earlier rows.
 * It then hides the widget for empty or malformed input or a zero-length array. Each row shows an
 * avatar (tapping it opens IdolDetailActivity for that user), a name, elapsed time, and either
 * expression text or a VoiceView.
 */
package com.sybeno.superidol.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.IdolDetailActivity;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.Json;
import com.sybeno.superidol.metadata.Comment;
import com.sybeno.superidol.utils.ConvertUtils;
import com.sybeno.superidol.utils.ExpressionUtil;
import com.sybeno.superidol.view.VoiceView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdolCommentsViewInFans extends LinearLayout {
	private LinearLayout commentViews;

	public IdolCommentsViewInFans(Context context) {
		super(context);
		init();
	}

	public IdolCommentsViewInFans(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The container is this view's only child and the one cleared on each update.
		commentViews=(LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.idol_comments_in_fans, null);
		addView(commentViews);
	}
	public void setComments(String comment) {
		// Clearing first means that hiding for bad input also leaves no stale rows behind.
		commentViews.removeAllViews();
		if (TextUtils.isEmpty(comment)) {
			setVisibility(View.GONE);
			return;
		}
		JSONArray array = null;
		try {
			array = new JSONArray(comment);
			if (array.length() > 0) {
				setVisibility(View.VISIBLE);
			} else {
				setVisibility(View.GONE);
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			setVisibility(View.GONE);
			return;
		}
		// One try covers the whole loop, so the first failing element stops it. With three
		// elements where the second fails, only the first row is kept.
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				Json json=new Json(object.toString());
				Comment idolComment = new Comment(json);
				initCommentView(idolComment);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Inflates a new row for each comment, with no reuse, and appends it in array order.
	 */
	private void initCommentView(final Comment cmtIdolReply) {
		View commentView=LayoutInflater.from(getContext()).inflate(R.layout.item_idol_talk, null);
		ImageView imgIdolHead=(ImageView) commentView.findViewById(R.id.imgIdolHead);
		TextView tvIdolName=(TextView) commentView.findViewById(R.id.tvIdolName);
		TextView tvIdolTime=(TextView) commentView.findViewById(R.id.tvIdolTime);
		TextView tvIdolContent=(TextView) commentView.findViewById(R.id.tvIdolContent);
		VoiceView voiceViewIdol=(VoiceView) commentView.findViewById(R.id.idolVoiceView);
		String type=cmtIdolReply.type;
		String content=cmtIdolReply.text;
		// Any type other than "text" shows the VoiceView instead of the text.
		if("text".equals(type)){
			voiceViewIdol.setVisibility(View.GONE);
			tvIdolContent.setVisibility(View.VISIBLE);
			tvIdolContent.setText(ExpressionUtil.getExpressionString(getContext(), content));
		}else{
			voiceViewIdol.setVisibility(View.VISIBLE);
			tvIdolContent.setVisibility(View.GONE);
			voiceViewIdol.setVoiceLength(cmtIdolReply.voiceLength);
		}
		// The avatar is loaded through the activity's image worker, so the context must be a
		// BaseActivity.
		String headUrl =cmtIdolReply.commentUser.getHeadUrl();	
        ((BaseActivity)getContext()).mImageWorker.setLoadingImage( R.drawable.default_head);
        ((BaseActivity)getContext()).mImageWorker.loadImage(headUrl, imgIdolHead);
        imgIdolHead.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				IdolDetailActivity.actionShow(getContext(), cmtIdolReply.commentUser.id);				
			}
		});
        String name=cmtIdolReply.commentUser.nickName;
        tvIdolName.setText(name);
        String time=ConvertUtils.getTimePassed(cmtIdolReply.createTime);
        tvIdolTime.setText(time);
        // The voice URL is set even for text rows, where the VoiceView stays hidden.
        voiceViewIdol.setVoiceUrl(cmtIdolReply.voiceUrl);
        commentViews.addView(commentView);
    }
}
