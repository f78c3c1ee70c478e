/*
 * Binds a list of Comment objects to item_idol_comments rows for a comment screen, reusing each
 * row's child views through a ViewHolder stored as the view tag. getView fills in the author,
 * reply target, text or voice, time, medal and support counts. It also wires the row buttons to
 * call back into the hosting CommentActivity, so the Context passed in must be that activity or a
 * click throws ClassCastException. The adapter remembers the voice URL and VoiceView of the last
 * row it bound, and stopVoice uses them to halt playback.
 */
package com.sybeno.superidol.activity.module;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.MediaService;
import com.sybeno.superidol.activity.CommentActivity;
import com.sybeno.superidol.activity.FansDetailActivity;
import com.sybeno.superidol.activity.IdolDetailActivity;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.metadata.Comment;
import com.sybeno.superidol.metadata.Fans;
import com.sybeno.superidol.utils.ConvertUtils;
import com.sybeno.superidol.utils.ExpressionUtil;
import com.sybeno.superidol.utils.StringUtils;
import com.sybeno.superidol.view.VoiceView;

import java.util.List;

public class IdolCommentAdapter extends BaseAdapter {

	/**
	 * The caller's list, read directly by getCount and getItem, so the caller's later changes to
	 * it show up on the next redraw.
	 */
	private List<Comment> mlistComments;
	private Context context;
	
	// 当前播放语音的view
	private VoiceView mVoiceView;

	/**
	 * Voice URL of the most recently bound row, paired with mVoiceView; every getView call
	 * overwrites both, even for text comments.
	 */
	private String mVoiceUrl;
	
	public IdolCommentAdapter(List<Comment> listComments, Context context) {
		super();
		this.mlistComments = listComments;
		this.context = context;
	}

	@Override
	public int getCount() {
		return mlistComments.size();
	}

	@Override
	public Comment getItem(int position) {
		return mlistComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// Child views are looked up only when a row is first inflated; recycled rows take the
		// holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_idol_comments, null);
			vh = new ViewHolder();
			vh.imgHead = (ImageView) convertView
					.findViewById(R.id.imgFansHead);
			vh.imgMedal = (ImageView) convertView.findViewById(R.id.imgMedal);
			vh.imgSuperCommentTag = (ImageView) convertView.findViewById(R.id.imgSuperCommentTag);
			vh.tvFansName = (TextView) convertView
					.findViewById(R.id.tvFansName);
			vh.layoutReply = convertView
					.findViewById(R.id.layoutFansReply);
			vh.tvReplyName = (TextView) convertView
					.findViewById(R.id.tvFansReplyName);
			vh.tvContent = (TextView) convertView
					.findViewById(R.id.tvFansContent);
			vh.layoutVoice = (VoiceView) convertView
					.findViewById(R.id.voiceView);
			vh.tvCommentTime = (TextView) convertView
					.findViewById(R.id.tvTime);
			vh.tvSupportCount = (TextView) convertView
					.findViewById(R.id.tvSupportCount);
			vh.tvSupport = (Button) convertView
					.findViewById(R.id.tvSupport);
			vh.tvReply = (Button) convertView
					.findViewById(R.id.tvReply);
			vh.tvCopy = (Button) convertView
					.findViewById(R.id.tvCopy);
			vh.tvReport = (Button) convertView
					.findViewById(R.id.tvReport);
			vh.tvDel = (Button) convertView
					.findViewById(R.id.tvDel);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final Comment comment = getItem(position);

		Fans replyUser = comment.replyUser;
		
		// reply_type must be non-null, and any value other than "comment" counts as a reply, so
		// replyUser must then be present for its nickname.
		if (comment.reply_type.equals("comment")) {// 评论
			vh.layoutReply.setVisibility(View.GONE);
		} else {// 回复
			vh.layoutReply.setVisibility(View.VISIBLE);
			vh.tvReplyName.setText(replyUser.nickName);
			if (!StringUtils.isEmpty(replyUser.nameColor)) {
				// nameColor is hex without the leading '#', so "FF6600" becomes "#FF6600";
				// Color.parseColor throws IllegalArgumentException on a malformed value. The else
				// branch resets the colour so a recycled row does not keep a previous user's
				// colour.
				vh.tvReplyName.setTextColor(Color.parseColor("#" + replyUser.nameColor));
			}
			else {
				vh.tvReplyName.setTextColor(context.getResources().getColor(R.color.main_red));
			}
		}

		final String type = comment.type;
		final String content = comment.text;
		// Any type other than "text" is shown as a voice clip with its length, hiding the text
		// view.
		if ("text".equals(type)) {
			vh.layoutVoice.setVisibility(View.GONE);
			vh.tvContent.setVisibility(View.VISIBLE);
			vh.tvContent.setText(ExpressionUtil.getExpressionString(context,
					content));
		} else {
			vh.layoutVoice.setVisibility(View.VISIBLE);
			vh.tvContent.setVisibility(View.GONE);
			vh.layoutVoice.setVoiceLength(comment.voiceLength);
		}

		// 加载图片
		String headUrl = comment.commentUser.getHeadUrl();
		// The image worker is static and shared, and the medal load below sets its placeholder to
		// null, so the head placeholder must be set again before every head load.
		BaseActivity.mImageWorker.setLoadingImage(R.drawable.default_head);
		BaseActivity.mImageWorker.loadImage(headUrl,vh.imgHead);

		// 勋章
		if (StringUtils.isEmpty(comment.commentUser.idol_medal)) {
			vh.imgMedal.setVisibility(View.GONE);
		}
		else {
			vh.imgMedal.setVisibility(View.VISIBLE);
			BaseActivity.mImageWorker.setLoadingImage(null);
			BaseActivity.mImageWorker.loadImage(comment.commentUser.idol_medal,vh.imgMedal);
		}

		final String name = comment.commentUser.nickName;
		vh.tvFansName.setText(name);
		if (!StringUtils.isEmpty(comment.commentUser.nameColor)) 
			vh.tvFansName.setTextColor(Color.parseColor("#" + comment.commentUser.nameColor));
		else
			vh.tvFansName.setTextColor(context.getResources().getColor(R.color.my_wechat));
		
		vh.imgHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the roles "idol" and "fans" open a profile; for any other role the tap does
				// nothing.
				if ("idol".equals(comment.commentUser.role)) {
					IdolDetailActivity.actionShow(context,
							comment.commentUser.id,false);
				} else if ("fans".equals(comment.commentUser.role)) {
					FansDetailActivity.actionShow(context,
							comment.commentUser.id,false);
				}
			}
		});
		vh.tvFansName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("idol".equals(comment.commentUser.role)) {
					IdolDetailActivity.actionShow(context,
							comment.commentUser.id,false);
				} else if ("fans".equals(comment.commentUser.role)) {
					FansDetailActivity.actionShow(context,
							comment.commentUser.id,false);
				}
			}
		});

		String time;
		time = ConvertUtils.getTimePassed(comment.createTime);

		vh.tvCommentTime.setText(time);

		// Marks this row as the current voice row used by stopVoice.
		mVoiceUrl = comment.voiceUrl;
		mVoiceView = vh.layoutVoice;
		vh.layoutVoice.setVoiceUrl(comment.voiceUrl);
		// A recycled VoiceView may still be animating for another comment's clip, so its animation
		// is stopped unless MediaService reports this URL as playing.
		if (!MediaService.isPlaying(comment.voiceUrl)) {
			vh.layoutVoice.stopAnim();
		}
		
		// 是否显示删除
		if (null != Constant.currentUser && comment.commentUser.id.equals(Constant.currentUser.id)) {
			// Only the logged-in author of the comment gets Delete in place of Report.
			vh.tvReport.setVisibility(View.GONE);
			vh.tvDel.setVisibility(View.VISIBLE);
	    }
	    else {
			vh.tvReport.setVisibility(View.VISIBLE);
			vh.tvDel.setVisibility(View.GONE);
	    }
		
		// 显示顶数
		long supportCount=comment.support_count;
		if (comment.sendType == 1) {
			vh.imgSuperCommentTag.setVisibility(View.VISIBLE);
		} else {
			vh.imgSuperCommentTag.setVisibility(View.GONE);
		}		
	    // A count of 12 shows as "12顶" in the count label and "顶(12)" on the button.
	    vh.tvSupportCount.setText(supportCount+"顶");
	    vh.tvSupport.setText("顶("+supportCount+")");
		
	    // Final copies let both click handlers pass the two labels to CommentActivity.support,
	    // which can then update the shown count.
	    final TextView tempTvSupportCount= vh.tvSupportCount;
	    final TextView tempTvSupport= vh.tvSupport;
	    
	    // 点击“顶”
	    vh.tvSupport.setOnClickListener(new View.OnClickListener() {
			
			// Each row action first closes any swiped-open row through commentView before it acts.
			@Override
			public void onClick(View v) {
				((CommentActivity)context).commentView.closeOpenItem();
				((CommentActivity) context).support(tempTvSupportCount,tempTvSupport,comment);
			}
		});
	    vh.tvSupportCount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((CommentActivity)context).commentView.closeOpenItem();
				((CommentActivity) context).support(tempTvSupportCount,tempTvSupport,comment);
			}
		});
 
	    // 点击“回复”
		vh.tvReply.setOnClickListener(new View.OnClickListener() {
			
			// Puts the bottom input into reply mode for this comment: it opens the keyboard, shows
			// the author's nickname, and stores the author id and comment id for the send step.
			@Override
			public void onClick(View v) {
				((CommentActivity)context).commentView.closeOpenItem();
				((CommentActivity)context).commentView.reply_type="reply";
				((CommentActivity)context).commentView.bottomView.showInputMethod();
				((CommentActivity)context).commentView.bottomView.setReplyUser(comment.commentUser.nickName);
				((CommentActivity)context).commentView.setSendReply(comment.commentUser.id);
				((CommentActivity)context).commentView.setReplyCommentId(comment.id);
			}
		});
		
		// 点击“举报”
		vh.tvReport.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((CommentActivity)context).commentView.closeOpenItem();
				((CommentActivity) context).report(comment.id);
			}
		});
		
		// 点击“删除”评论
		vh.tvDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((CommentActivity)context).commentView.closeOpenItem();
				((CommentActivity) context).delComment(comment);
			}
		});
		
		// 点击“复制”评论
		vh.tvCopy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((CommentActivity)context).commentView.closeOpenItem();
				// Uses android.text.ClipboardManager, whose setText copies plain text; for a voice
				// comment it copies comment.text as it is.
				ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);   
		        cmb.setText(comment.text);
		        BaseActivity._activity.showToast("已复制");
			}
		});
		
		return convertView;
	}

	/**
	 * Holds the child views looked up for one inflated row; getView assigns only some of these
	 * fields.
	 */
	static class ViewHolder {

		VoiceView layoutVoice;
		TextView tvContent;
		ImageView imgReport;
		ImageView imgHead;
		ImageView imgMedal;
		TextView tvCommentTime;
		TextView tvFansName;
		View layoutReply;
		ImageView imgPlayAnim;
		TextView tvReplyName;
		public TextView imgVoice;
		ImageView imgReply;
		TextView tvSupportCount;
		Button tvReply;
		Button tvCopy;
		Button tvReport;
		Button tvDel;
		Button tvSupport;
		ImageView imageView;
		AnimationDrawable animVoice;

		ImageView imgSuperCommentTag;
	}

	/**
	 * 停止语音播放
	 */
	public void stopVoice() {
		// Does nothing until a row has been bound with a non-empty voice URL; otherwise it stops
		// that last-bound URL on its view.
		if (!StringUtils.isEmpty(mVoiceUrl) && mVoiceView != null) {
			mVoiceView.stop(mVoiceUrl);
		}
	}

	private Comment lastShowComment;

}
