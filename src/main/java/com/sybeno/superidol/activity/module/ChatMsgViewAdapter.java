/*
 * Backs a chat list in which messages appear in the reverse of their order in the list, each in a
 * left or right bubble layout, shown either as text with expressions or as a voice clip. getItem
 * and getItemViewType use the same reversed index, so the layout chosen for a row always matches
 * the message bound to it. A long press on text content asks for confirmation, then deleteTalk
 * sends a delete request and, when a result arrives, removes the message from the shared list and
 * refreshes.
 */
package com.sybeno.superidol.activity.module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.MediaService;
import com.sybeno.superidol.activity.FansDetailActivity;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.HttpAsyncTask;
import com.sybeno.superidol.metadata.MessageBean;
import com.sybeno.superidol.request.PriMsgDelRequest;
import com.sybeno.superidol.utils.AndroidUtils;
import com.sybeno.superidol.utils.ConvertUtils;
import com.sybeno.superidol.utils.ExpressionUtil;
import com.sybeno.superidol.view.VoiceView;

import java.util.List;

public class ChatMsgViewAdapter extends BaseAdapter {
	/**
	 * These are the two view types, and getViewTypeCount returns 2 to match, so the list only
	 * recycles a row into a position of the same type and the cached holder fits the inflated
	 * side.
	 */
	public static interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	private MediaPlayer mMediaPlayer = null;
	private static final String TAG = ChatMsgViewAdapter.class.getSimpleName();
	private Context ctx;

	private List<MessageBean> coll;// 消息对象数组
	private PriMsgDelRequest priMsgDelRequest;

	private LayoutInflater mInflater;

	public ChatMsgViewAdapter(Context context, List<MessageBean> coll) {
		ctx = context;
		this.coll = coll;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return coll == null ? 0 : coll.size();
	}

	@Override
	public MessageBean getItem(int position) {
		// Positions count from the end of the list: with 5 messages, position 0 returns index 4
		// and position 4 returns index 0. Returns null when AndroidUtils.isEmpty reports the list
		// empty.
		return AndroidUtils.isEmpty(coll) ? null : coll.get(coll.size() - 1 - position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		if (!AndroidUtils.isEmpty(coll)) {
			MessageBean entity = coll.get(coll.size() - 1 - position);
			// Messages owned by the current user get IMVT_COM_MSG and the right-hand layout in
			// getView; all others get IMVT_TO_MSG and the left-hand layout.
			return entity.isOwner ? IMsgViewType.IMVT_COM_MSG : IMsgViewType.IMVT_TO_MSG;
		} else {
			return IMsgViewType.IMVT_COM_MSG;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == getCount() - 1) {
			Log.d("", "");
		}
		final MessageBean msg = getItem(position);
		int type = getItemViewType(position);
		ViewHolder holder = null;
		if (convertView == null) {
			if (type == IMsgViewType.IMVT_TO_MSG) {
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
			} else {
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
			}

			holder = new ViewHolder();
			holder.imgUserhead = (ImageView) convertView.findViewById(R.id.iv_userhead);
			holder.imgVoice = (VoiceView) convertView.findViewById(R.id.imgVoice);
			holder.layoutTimeline = convertView.findViewById(R.id.layoutTimeline);
			holder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// This runs on every bind, not only on inflation, so the voice view is set up with the
		// layout for this row's side.
		if (type == IMsgViewType.IMVT_TO_MSG) {
			holder.imgVoice.initView(R.layout.plug_left_voice);
		} else {
			holder.imgVoice.initView(R.layout.plug_right_voice);
		}
		if (msg.isShowTime) {
			holder.layoutTimeline.setVisibility(View.VISIBLE);
		} else {
			holder.layoutTimeline.setVisibility(View.GONE);
		}

		// A lone message always shows its timeline, whatever its isShowTime flag says.
		if (getCount() == 1) {
			holder.layoutTimeline.setVisibility(View.VISIBLE);
		}

		holder.tvSendTime.setText(ConvertUtils.getTimePassed(msg.createTime));
		// Any commentType other than "text" is rendered as a voice clip.
		if (!msg.commentType.equals("text")) {
			holder.tvContent.setVisibility(View.GONE);
			holder.imgVoice.setVisibility(View.VISIBLE);
			holder.imgVoice.setVoiceUrl(msg.audio);
			// A recycled row may still be animating from an earlier clip, so the animation is
			// stopped unless the media service reports this clip's URL as playing.
			if (!MediaService.isPlaying(msg.audio)) {
				holder.imgVoice.stopAnim();
			}
			holder.imgVoice.setVoiceLength(msg.duration);
		} else {
			holder.tvContent.setVisibility(View.VISIBLE);
			holder.tvContent.setText(ExpressionUtil.getExpressionString(ctx, msg.text));
			holder.imgVoice.setVisibility(View.GONE);
			holder.tvTime.setText("");
		}

		// Own messages hide the head image and take the name from userInfo; other messages load
		// both the head and the name from otherUser.
		if (msg.isOwner) {
			holder.imgUserhead.setVisibility(View.GONE);
			holder.tvUserName.setText(msg.userInfo.nickName);
		} else {
			BaseActivity.mImageWorker.loadImage(msg.otherUser.getHeadUrl(), holder.imgUserhead);
			holder.tvUserName.setText(msg.otherUser.nickName);
		}
		holder.imgUserhead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FansDetailActivity.actionShow(ctx, msg.otherUser.id, false);
			}
		});
		holder.tvContent.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				new AlertDialog.Builder(ctx).setMessage("确认删除吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteTalk(msg);
					}
				}).setNegativeButton("取消", null).show();
				// Returning false reports the long click as not consumed.
				return false;
			}
		});

		return convertView;
	}

	/**
	 * Progress and toasts go through the static BaseActivity._activity. The callback's onProgress
	 * is handled as the failure path, and only onGetResult removes the message, so the list
	 * changes after the server answers. coll is the list given to the constructor, so the caller
	 * sees the removal too.
	 */
	protected void deleteTalk(final MessageBean msg) {
		BaseActivity._activity.showProgress("删除中");
		priMsgDelRequest = new PriMsgDelRequest(ctx, msg.id);
		priMsgDelRequest.isNeedLogin = true;
		new HttpAsyncTask(ctx, new BaseActivity.OnUICallback() {
			@Override
			public void onProgress(int progress, String msg) {
				BaseActivity._activity.dismisProgress();
				BaseActivity._activity.showToast("删除失败");
			}

			@Override
			public void onGetResult(BaseRequest result) {
				BaseActivity._activity.dismisProgress();
				coll.remove(msg);
				notifyDataSetChanged();
			}
		}).execute(priMsgDelRequest);

	}

	static class ViewHolder {
		public ImageView imgUserhead;
		public TextView tvTime;
		public TextView tvUserName;
		public TextView tvContent;
		public VoiceView imgVoice;
		public boolean isComMsg = true;
		public TextView tvSendTime;
		public View layoutTimeline;
	}
}
