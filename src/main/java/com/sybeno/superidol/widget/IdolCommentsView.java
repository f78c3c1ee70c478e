/*
 * Shows a JSON array of comments as a list inside idol_comments_content. The whole widget is
 * hidden when the string is empty or unparsable, or when the array is empty. setComments converts
 * each element to an IdolComment, skips any that fail, and installs a new InterAdapter on the
 * InterListView. The adapter binds rows through a ViewHolder: avatar, name, elapsed time, and
 * either expression text or a voice clip. Voice clips play through the hosting BaseActivity's
 * media service, with a spinner while loading and a frame animation while playing.
 */
package com.sybeno.superidol.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybeno.superidol.MediaService;
import com.sybeno.superidol.R;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.metadata.IdolComment;
import com.sybeno.superidol.utils.ConvertUtils;
import com.sybeno.superidol.utils.ExpressionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdolCommentsView extends LinearLayout {
	/**
	 * Replaced on every setComments call rather than updated.
	 */
	private InterAdapter adapter;
	private InterListView commentsList;
	public IdolCommentsView(Context context) {
		super(context);
		init();
	}

	public IdolCommentsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.idol_comments_content, this);
		commentsList=(InterListView) findViewById(R.id.comments_list);

	}
	public void setComments(String comment) {
		// Empty input, malformed JSON and an empty array all hide the widget and leave the current
		// adapter in place.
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
		// Elements that fail to parse are skipped with a stack trace. With three elements and one
		// malformed, two rows show; if all fail, the widget stays visible with an empty list.
		List<IdolComment> comments=new ArrayList<IdolComment>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = null;
			try {
				object = array.getJSONObject(i);
				IdolComment idolComment = new IdolComment(object.toString());
				comments.add(idolComment);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		adapter=new InterAdapter();
		adapter.setData(comments);
		commentsList.setAdapter(adapter);
	}
	class InterAdapter extends BaseAdapter {
		private List<IdolComment> data;
		
		public void setData(List<IdolComment> data) {
			this.data = data;
		}
		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when none is recycled. Its child views are cached in a
			// ViewHolder stored as the tag, so reused rows skip the lookups.
			if (convertView == null) {
				LayoutInflater inflater=LayoutInflater.from(getContext());
				convertView = inflater.inflate(R.layout.item_idol_comment, null);
				holder = new ViewHolder();
				holder.idolImg=(ImageView) convertView.findViewById(R.id.idol_img);
				holder.idolName=(TextView) convertView.findViewById(R.id.idol_name);
				holder.elapsedTime=(TextView) convertView.findViewById(R.id.elapsed);
				holder.idolComment=(TextView) convertView.findViewById(R.id.comment_content);
				holder.voiceLayout=(RelativeLayout) convertView.findViewById(R.id.voice_layout);
				holder.voiceState=(ImageView) holder.voiceLayout.findViewById(R.id.voice_state);
				holder.loadVoiceProgress=(ProgressBar) holder.voiceLayout.findViewById(R.id.load_voice_progress);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The placeholder avatar is set on the activity's image worker right before each load;
			// the context must be a BaseActivity.
			final IdolComment idolComment=data.get(position);
            ((BaseActivity)getContext()).mImageWorker.setLoadingImage( R.drawable.default_head);
        	((BaseActivity)getContext()).mImageWorker.loadImage(idolComment.commentUser.headUrl, holder.idolImg);
        	holder.idolName.setText(idolComment.commentUser.nickName);
        	holder.elapsedTime.setText(ConvertUtils.getTimePassed(idolComment.createTime));
        	// Any type other than "text" is bound as voice.
        	if("text".equals(idolComment.type)){
        		holder.voiceLayout.setVisibility(View.GONE);
        		holder.idolComment.setText(ExpressionUtil.getExpressionString(getContext(),idolComment.text));
        		// Text rows hide the voice controls and are not clickable.
        		holder.idolComment.setClickable(false);
        	}else{
        		holder.voiceLayout.setVisibility(View.VISIBLE);
        		// The voice length is shown with a trailing single quote, e.g. 8 becomes 8'.
        		holder.idolComment.setText(idolComment.voiceLength+"'");
        		// The listener is reset on every bind, so its callbacks act on the drawable and
        		// spinner of whatever row is bound when the tap happens. voice_state must hold an
        		// AnimationDrawable.
        		final AnimationDrawable voiceAnimation=(AnimationDrawable) holder.voiceState.getDrawable();
        		final ProgressBar voiceP=holder.loadVoiceProgress;
        		holder.voiceLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The spinner shows from the tap until onPrepared or playCompletion hides
						// it.
						voiceP.setVisibility(View.VISIBLE);
						((BaseActivity)getContext()).getMediaService().playVoice(idolComment.voiceUrl,new MediaService.MediaStateCallback() {
							
							@Override
							public void progressUpdate(long duration, long progress) {
							}
							
							@Override
							public void playCompletion() {
								// Completion hides a spinner still showing, then stops the
								// animation and rewinds it to frame 0.
								if(voiceP.getVisibility()==View.VISIBLE){
									voiceP.setVisibility(View.GONE);
								}
								voiceAnimation.stop();
								voiceAnimation.selectDrawable(0);
							}
							
							@Override
							public void onPrepared() {
								// Playback is ready: swap the spinner for the running animation.
								voiceP.setVisibility(View.GONE);
								voiceAnimation.start();
							}
						});
					}
				});
        		// Syncs a rebound row with the media service. A clip that is not playing is
        		// rewound and its spinner hidden, so a recycled row does not keep a previous row's
        		// state.
        		if(MediaService.isPlaying(idolComment.voiceUrl)){
					voiceAnimation.start();
				}else{
					voiceAnimation.stop();
					voiceAnimation.selectDrawable(0);
					voiceP.setVisibility(View.GONE);
				}
        	}
			return convertView;
		}
		
	}
	/**
	 * One holder per inflated row, attached as its tag.
	 */
	class ViewHolder{
		ImageView idolImg;
		TextView idolName;
		TextView elapsedTime;
		TextView idolComment;
		RelativeLayout voiceLayout;
		ImageView voiceState;
		ProgressBar loadVoiceProgress;
	}
}
