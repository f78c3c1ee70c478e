/*
 * Renders a compact preview of a referenced post inside another item and makes that preview
 * clickable. After construction, setReference is the only entry point. It hides the view when the
 * reference has no action type. Otherwise it installs a click handler that opens either an
 * activity-detail screen or a comment screen, resets the child views to a default state, and lets
 * the reference's style type decide which text, image and thumbnail views appear. init inflates
 * the layout and caches the child views and two pixel widths, which setReference later swaps onto
 * the thumbnail.
 */
package com.sybeno.superidol.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.ActiveDetailActivity;
import com.sybeno.superidol.activity.CommentActivity;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.metadata.ReferenceActionType;
import com.sybeno.superidol.metadata.ReferenceTrends;
import com.sybeno.superidol.metadata.ReferenceType;
import com.sybeno.superidol.utils.ExpressionUtil;

public class ReferenceView  extends RelativeLayout{
	private TextView content;
	private TextView contentFor;
	private ImageView refImg;
	private ImageView mediaThumb;
	private RelativeLayout voiceLayout;
	/**
	 * Thumbnail width in pixels, used only by the activity style and converted once from 102 dp in
	 * init.
	 */
	private int activityThumbWidth;
	/**
	 * Default thumbnail width in pixels, from 54 dp; setReference restores it on every call
	 * because the activity style widens the same view.
	 */
	private int thumbWidth;
	public ReferenceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	public ReferenceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public ReferenceView(Context context) {
		super(context);
		init();
	}
	/**
	 * Every constructor calls this, so the cached child views are set once construction finishes;
	 * the layout is inflated with this view as its parent.
	 */
	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.reference_content, this);
		this.content = (TextView) findViewById(R.id.ref_content);
		this.contentFor = (TextView) findViewById(R.id.action);
		this.refImg = (ImageView) findViewById(R.id.ref_img);
		this.mediaThumb = (ImageView) findViewById(R.id.thumb);
		this.voiceLayout = (RelativeLayout) findViewById(R.id.voice_layout);
		
		// applyDimension scales dp by the display density, so 102 dp at density 2.0 gives 204
		// pixels, and the int cast drops any fraction.
		activityThumbWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 102,
				getResources().getDisplayMetrics());
		
		thumbWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54,
				getResources().getDisplayMetrics());
	}
	
	/**
	 * Expects a non-null reference and a Context that is a BaseActivity, because each style that
	 * loads an image casts getContext() to reach its image worker; an action type that is null or
	 * "" hides the whole view.
	 */
	public void setReference(final ReferenceTrends ref) {
		if (TextUtils.isEmpty(ref.actionType)) {
			this.setVisibility(View.GONE);
		} else {
			this.setVisibility(View.VISIBLE);
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// An action type of "none" makes the click do nothing; only the exact activity
					// action type opens the detail screen, and any other value opens the comment
					// screen with the reference's ids, user and source.
					if(!"none".equals(ref.actionType)){
						if(ReferenceActionType.activity.toString().equals(ref.actionType)){
							Intent intent = new Intent(getContext(), ActiveDetailActivity.class);
							intent.putExtra("trendId", ref.id);
							intent.putExtra("parentType", ref.actionType);
							intent.putExtra("pid", ref.pid);
							getContext().startActivity(intent);
						}else{
							CommentActivity.actionShow(getContext(), ref.id, ref.actionType, ref.userId, ref.user, "comment", false, 0L, 0L, ref.userId, ref.sourceStr);
						}
					}
				}
			});
			
			// Defaults are restored first because each case below changes only what differs, so a
			// view reused for another reference keeps no earlier style's visibility or widened
			// thumbnail.
			mediaThumb.setVisibility(View.GONE);
			mediaThumb.getLayoutParams().width = thumbWidth;
			voiceLayout.setVisibility(View.GONE);
			refImg.setVisibility(View.VISIBLE);
			
			// A style type with no matching case reaches default and keeps the defaults just set:
			// reference image shown, thumbnail and voice layout hidden, and both text views left
			// as they were.
			switch (ReferenceType.parse(ref.styleType)) {
			case none:
				contentFor.setVisibility(View.GONE);
				content.setVisibility(View.VISIBLE);
				refImg.setVisibility(View.GONE);
				content.setText(R.string.reference_gone);
				break;
			case text:
				contentFor.setVisibility(View.GONE);
				content.setVisibility(View.VISIBLE);
				((BaseActivity) getContext()).mImageWorker.loadImage(ref.imgUrl, refImg);
				content.setText(ExpressionUtil.getExpressionString(getContext(), ref.contents));
				break;
			case join:
				contentFor.setVisibility(View.VISIBLE);
				content.setVisibility(View.GONE);
				((BaseActivity) getContext()).mImageWorker.loadImage(ref.imgUrl, refImg);
				String join = getResources().getString(R.string.action_join,ref.contentFor);
				contentFor.setText(join);
				break;
			case support:
				contentFor.setVisibility(View.VISIBLE);
				content.setVisibility(View.GONE);
				((BaseActivity) getContext()).mImageWorker.loadImage(ref.imgUrl, refImg);
				String support = getResources().getString(R.string.action_support,ref.contentFor);
				contentFor.setText(support);
				break;
			case vote:
				contentFor.setVisibility(View.VISIBLE);
				content.setVisibility(View.GONE);
				((BaseActivity) getContext()).mImageWorker.loadImage(ref.imgUrl, refImg);
				String vote = getResources().getString(R.string.action_vote,ref.contentFor);
				contentFor.setText(vote);
				break;
			// Picture, video and music differ only in their caption; a fixed suffix is appended to
			// the thumbnail URL before it is loaded.
			case picture:
				mediaThumb.setVisibility(View.VISIBLE);
				contentFor.setVisibility(View.GONE);
				content.setVisibility(View.VISIBLE);
				content.setText("发布了一张图片");
				
				((BaseActivity) getContext()).mImageWorker.loadImage(ref.imgUrl, refImg);
				((BaseActivity) getContext()).mImageWorker.loadImage(ref.mediaThumb + "_81x81", mediaThumb);
				break;
			case video:
				mediaThumb.setVisibility(View.VISIBLE);
				contentFor.setVisibility(View.GONE);
				content.setVisibility(View.VISIBLE);
				content.setText("发布了一段视频");
				((BaseActivity) getContext()).mImageWorker.loadImage(ref.imgUrl, refImg);
				((BaseActivity) getContext()).mImageWorker.loadImage(ref.mediaThumb + "_81x81", mediaThumb);
				break;
			case music:
				mediaThumb.setVisibility(View.VISIBLE);
				contentFor.setVisibility(View.GONE);
				content.setVisibility(View.VISIBLE);
				content.setText("发布了一段音乐");
				((BaseActivity) getContext()).mImageWorker.loadImage(ref.imgUrl, refImg);
				((BaseActivity) getContext()).mImageWorker.loadImage(ref.mediaThumb + "_81x81", mediaThumb);
				break;
			// There is no break here, so audio shares the reply_audio handling.
			case audio:

			case reply_audio:
				contentFor.setVisibility(View.GONE);
				content.setVisibility(View.VISIBLE);
				voiceLayout.setVisibility(View.VISIBLE);
				((BaseActivity) getContext()).mImageWorker.loadImage(ref.imgUrl, refImg);
				// A voice length of "12" is shown as 12"; a null or empty length clears the text.
				content.setText(TextUtils.isEmpty(ref.voiceLength) ? "" : ref.voiceLength + "\"");
				break;
			case text_picture:
				mediaThumb.setVisibility(View.VISIBLE);
				contentFor.setVisibility(View.GONE);
				content.setVisibility(View.VISIBLE);
				((BaseActivity) getContext()).mImageWorker.loadImage(ref.imgUrl, refImg);
 				((BaseActivity) getContext()).mImageWorker.loadImage(ref.mediaThumb + "_81x81", mediaThumb);
				content.setText(ExpressionUtil.getExpressionString(getContext(), ref.contents));
				break;
				
				
			case reply_text:
				contentFor.setVisibility(View.GONE);
				content.setVisibility(View.VISIBLE);
				((BaseActivity) getContext()).mImageWorker.loadImage(ref.imgUrl, refImg);
				content.setText(ExpressionUtil.getExpressionString(getContext(), ref.contents));
				break;
				
			// Hides the reference image, widens the thumbnail to the activity width, loads it with
			// a different suffix, and shows the contents as plain text without expression
			// conversion.
			case activity:
				contentFor.setVisibility(View.GONE);
				content.setVisibility(View.VISIBLE);
				mediaThumb.setVisibility(View.VISIBLE);
				refImg.setVisibility(View.GONE);
				content.setText(ref.contents);
				mediaThumb.getLayoutParams().width = activityThumbWidth;
				((BaseActivity) getContext()).mImageWorker.loadImage(ref.mediaThumb + "_153x81", mediaThumb);
				break;
			default:
				break;
			}
			
		}
	}
	
}
