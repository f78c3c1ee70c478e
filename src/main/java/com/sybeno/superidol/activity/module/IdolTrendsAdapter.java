/*
 * Binds each row of a trend cursor into a list item showing the author's name and avatar, time
 * passed, content, a referenced trend, media, supporters and comments, with share, support and
 * comment buttons. Column indexes are looked up once in init from the constructor's cursor and
 * reused by bindView for every row, so any cursor later bound must have the same columns. newView
 * inflates an item and caches its child views in a ViewHolder. bindView fills those views and
 * stores per-row data in view tags, which onClick reads back. Support toggling runs as a
 * background request; on success it updates and stores the SupportView, then requeries the cursor
 * so the list redraws.
 */
package com.sybeno.superidol.activity.module;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.widget.CursorAdapter;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.CommentActivity;
import com.sybeno.superidol.activity.IdolDetailActivity;
import com.sybeno.superidol.activity.LgLoginActivity;
import com.sybeno.superidol.activity.LgRegesterActivity;
import com.sybeno.superidol.activity.MainActivity;
import com.sybeno.superidol.activity.ShareEditActivity;
import com.sybeno.superidol.api.ApiConfig;
import com.sybeno.superidol.api.ApiInfo;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.ErrorMsg;
import com.sybeno.superidol.base.Json;
import com.sybeno.superidol.db.StatusTable;
import com.sybeno.superidol.metadata.IdolTrends;
import com.sybeno.superidol.metadata.MediaUnit;
import com.sybeno.superidol.metadata.ReferenceTrends;
import com.sybeno.superidol.metadata.TrendContent;
import com.sybeno.superidol.share.WechatEntity;
import com.sybeno.superidol.utils.ConvertUtils;
import com.sybeno.superidol.utils.HttpUtils;
import com.sybeno.superidol.utils.ImageFetcher;
import com.sybeno.superidol.widget.CommentsView;
import com.sybeno.superidol.widget.MMAlert;
import com.sybeno.superidol.widget.MediaView;
import com.sybeno.superidol.widget.ReferenceView;
import com.sybeno.superidol.widget.SupportView;
import com.sybeno.superidol.widget.TrendContentView;

import java.util.HashMap;
import java.util.Map;

/**
 * 偶像动态列表的adapter
 *
 */

public class IdolTrendsAdapter extends CursorAdapter implements
		View.OnClickListener {
	private static final String TAG = "IdolTrendsAdapter";
	private LayoutInflater mInflater;

	/**
	 * Holds the latest support request; support() starts a new one only when this one is absent or
	 * no longer running, so taps during a request are ignored.
	 */
	private AsyncTask<Object, Object, Boolean> supportTask = null;

	/**
	 * Child views of one list item, found once in newView and kept as the item's tag so recycled
	 * items skip the lookups in bindView.
	 */
	static class ViewHolder {
		View colorTag;
		TextView tweetUserText;
		TrendContentView trend;
		TextView createTime;
		ImageView profileImage;
		Button share;
		Button support;
		Button comment;
		SupportView supportView;
		CommentsView comments;
		MediaView media;
		ReferenceView referenceView;// 引用内容
	}

	/**
	 * Cursor column indexes filled in by init; they stay 0 when the constructor gets a null
	 * cursor.
	 */
	private int mID;
	private int mUserNickColumn;
	private int mUserId;
	private int mCreatedAtColumn;
	private int mContentType;
	private int mContentColumn;
	private int mContentFor;
	private int mProfileImageUrlColumn;
	private int mMediaThumb;
	private int mMediaName;
	private int mMediaAlbum;
	private int mSourceColumn;
	private int mCommentsCount;
	private int mComments;
	private int mSupportCount;
	private int mSupportThumbs;
	private int mReplyType;
	private int mMediaUrl;// 下载地址

	private int mRefId;// 引用的动态
	private int mRefType;
	private int mRefUserId;
	private int mRefActionType;
	private int mRefContents;
	private int mRefContentFor;
	private int mRefVoiceLength;
	private int mRefMediaThumb;
	private int mRefUserName;
	private int mRefUserImg;
	private int mRefSourceStr;
	private int mPID;// 帖子id

	/**
	 * When false, newView attaches no listener to the name and avatar, so they do not open the
	 * detail screen; only the three-argument constructor changes it.
	 */
	private boolean isClick=true;
	public IdolTrendsAdapter(Context context, Cursor c) {
		super(context, c);
		init(context, c);
	}
	
	public IdolTrendsAdapter(Context context, Cursor c,boolean isClick) {
		super(context, c);
		
		this.isClick=isClick;
		
		init(context, c);
	}

	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException for any missing column, so the cursor
	 * must carry every column listed here.
	 */
	private void init(Context context, Cursor c) {
		mContext = context;
		if (context != null) {
			mInflater = LayoutInflater.from(context);
		}

		if (c != null) {

			mID = c.getColumnIndexOrThrow("_id");
			mUserNickColumn = c.getColumnIndexOrThrow("screen_name");
			mUserId = c.getColumnIndexOrThrow("uid");
			mContentType = c.getColumnIndexOrThrow("content_type");
			mContentColumn = c.getColumnIndexOrThrow("content");
			mContentFor = c.getColumnIndexOrThrow("content_for");
			mProfileImageUrlColumn = c
					.getColumnIndexOrThrow("profile_image_url");
			mCreatedAtColumn = c.getColumnIndexOrThrow("created_at");
			mSourceColumn = c.getColumnIndexOrThrow("media_source");

			mMediaAlbum = c.getColumnIndexOrThrow("media_album");
			mMediaName = c.getColumnIndexOrThrow("media_name");
			mMediaThumb = c.getColumnIndexOrThrow("media_thumb");

			mCommentsCount = c
					.getColumnIndexOrThrow("comments_count");
			mComments = c.getColumnIndexOrThrow("comments");

			mSupportCount = c.getColumnIndexOrThrow("support_count");
			mSupportThumbs = c
					.getColumnIndexOrThrow("support_thumbs");

			mReplyType = c.getColumnIndexOrThrow("reply_type");
			mMediaUrl = c.getColumnIndexOrThrow("media_url");

			// 引用的动态
			mRefId = c.getColumnIndexOrThrow("refId");
			mRefType = c.getColumnIndexOrThrow("refStyleType");
			mRefUserId = c.getColumnIndexOrThrow("userid");

			mRefActionType = c
					.getColumnIndexOrThrow("refActionType");
			mRefContents = c.getColumnIndexOrThrow("refContent");
			mRefContentFor = c.getColumnIndexOrThrow("username");
			mRefUserName = c.getColumnIndexOrThrow("username");
			mRefUserImg = c.getColumnIndexOrThrow("refUserImg");

			mRefVoiceLength = c
					.getColumnIndexOrThrow("refVoiceLength");

			mRefMediaThumb = c.getColumnIndexOrThrow("refMediathumb");
			mRefSourceStr = c.getColumnIndexOrThrow("refSourceStr");
			mPID = c.getColumnIndexOrThrow("pid");
		}
	}

	@Override
	public void bindView(View view, final Context context, Cursor cursor) {
		final ViewHolder holder = (ViewHolder) view.getTag();
		final IdolTrends idolTrend = StatusTable.parseCursor(cursor);
		int position = cursor.getPosition();

		int colorId = 0;
		// Rows cycle through three tag colours by position: 0, 3, 6 red; 1, 4, 7 yellow; 2, 5, 8
		// green. For example, position 7 gives 7 % 3 = 1, so yellow.
		if (position % 3 == 0) {
			colorId = R.color.item_red_tag;
		} else if (position % 3 == 1) {
			colorId = R.color.item_yellow_tag;
		} else {
			colorId = R.color.item_green_tag;
		}

		holder.colorTag.setBackgroundResource(colorId);
		
		holder.tweetUserText.setText(cursor.getString(mUserNickColumn));
		// The author's uid is kept as the tag of both the name and the avatar; onClick turns it
		// into the argument for the detail screen.
		holder.tweetUserText.setTag(cursor.getString(mUserId));
		String url = cursor.getString(mProfileImageUrlColumn);
		
		Log.w(TAG, "profileImage url:"+url);
		
		// The image loader is static and shared with other adapters that change its loading image,
		// so the placeholder is set again before every load.
		BaseActivity.mImageWorker.setLoadingImage(R.drawable.default_head);
		BaseActivity.mImageWorker.loadImage(url + "_60x60", holder.profileImage);
		
		//set tag
		holder.profileImage.setTag(cursor.getString(mUserId));
		
		holder.createTime.setText(ConvertUtils.getTimePassed(cursor
				.getString(mCreatedAtColumn)));
		// content
		String contentStype = cursor.getString(mContentType);
		String content = cursor.getString(mContentColumn);
		String contentFor = cursor.getString(mContentFor);
		String replyType = cursor.getString(mReplyType);
		// Type, text, target and reply type go to TrendContentView together, so the view can
		// choose how to show the text from the type.
		TrendContent trend = new TrendContent(contentStype, content,
				contentFor, replyType);
		holder.trend.setContent(trend);
		// 引用内容
		ReferenceView referenceView = holder.referenceView;
		String refId = cursor.getString(mRefId);
		String refActionType = cursor.getString(mRefActionType);
		String refUserImg = cursor.getString(mRefUserImg);
		String refUserId = cursor.getString(mRefUserId);
		String refUserName = cursor.getString(mRefUserName);
		String refType = cursor.getString(mRefType);

		String refContents = cursor.getString(mRefContents);
		String refContentFor = cursor.getString(mRefContentFor);
		String refVoiceLength = cursor.getString(mRefVoiceLength);
		String refMediaThumb = cursor.getString(mRefMediaThumb);
		String pid = cursor.getString(mPID);
		String sourceStr = cursor.getString(mRefSourceStr);

		// A ReferenceTrends is built for every row from the ref columns plus pid and refSourceStr;
		// rows whose columns are NULL pass null strings, since Cursor.getString returns null for
		// NULL.
		referenceView.setReference(new ReferenceTrends(refId, refActionType,
				refUserImg, refUserId, refUserName, refType, refContents,
				refContentFor, refVoiceLength, refMediaThumb, pid, sourceStr));

		// media
		ImageFetcher imageFetcher = ((BaseActivity) mContext).mImageWorker;
		// The media style comes from the same content_type column as the trend content, so media
		// and text are shown under one type.
		String mediaStyle = cursor.getString(mContentType);
		String mediaName = cursor.getString(mMediaName);
		String mediaAlbum = cursor.getString(mMediaAlbum);
		String mediaSource = cursor.getString(mSourceColumn);
		String mediaThumb = cursor.getString(mMediaThumb);
		String mediaUrl = cursor.getString(mMediaUrl);

		MediaUnit media = new MediaUnit(imageFetcher, mediaStyle, mediaName,
				mediaAlbum, mediaSource, mediaThumb, mediaUrl);
		Log.w(TAG, "media :" + media);

		holder.media.setMediaUnit(media);

		// support
		holder.support.setTag(R.id.tag_id1, idolTrend);
		holder.support.setTag(R.id.tag_id2, holder.supportView);
		holder.support.setTag(R.id.tag_count, holder.supportView);

		holder.supportView.setSupportCount(cursor.getLong(mSupportCount));
		String supportJson = cursor.getString(mSupportThumbs);

		holder.supportView.setSupports(supportJson,
				((BaseActivity) mContext).mImageWorker, 1, cursor.getString(mID));

		// comments
		holder.comments.setComments(cursor.getString(mComments), // json data
				cursor.getString(mID), cursor.getString(mUserId),
				cursor.getLong(mSupportCount), "idol_feed");
		holder.comments.setCommentCount(cursor.getLong(mCommentsCount));

		// share
		holder.share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				MMAlert.showAlert(mContext, mContext.getString(R.string.share),
						mContext.getResources().getStringArray(
								R.array.share_item), null,
						new MMAlert.OnAlertSelectId() {
							public void onClick(int whichButton) {
								switch (whichButton) {
								case MMAlertSelect1:// 编辑分享
									Intent intent = new Intent(mContext,
											ShareEditActivity.class);
									intent.putExtra(
											"username",
											idolTrend.screenName);
									intent.putExtra(
											"trendId",
											idolTrend.id);
									intent.putExtra("img",
											idolTrend.getMediaThumb());
									intent.putExtra("trendType",
											"idol_feed");
									intent.putExtra("trendContent",
											idolTrend.content);
									intent.putExtra("shareUrl", idolTrend.shareUrl);
									mContext.startActivity(intent);
									break;
								case MMAlertSelect2:// 分享朋友圈
									MainActivity.weChat.sendMessageToWx(WechatEntity
											.parse(mContext, idolTrend, true));
									break;
								case MMAlertSelect3:// 分享给朋友
									MainActivity.weChat.sendMessageToWx(WechatEntity
											.parse(mContext, idolTrend, false));
									break;

								case MMAlertSelect4:// 复制链接
									ClipboardManager cm = (ClipboardManager) mContext
											.getSystemService(Context.CLIPBOARD_SERVICE);
									cm.setText(idolTrend.shareUrl);
									break;
								}
							}
						});
			}
		});

		// 点击跳转至评论 数据预存放
		holder.comment.setTag(R.id.tag_id1, cursor.getString(mID));
		holder.comment.setTag(R.id.tag_id2, cursor.getString(mUserId));
		holder.comment.setTag(R.id.tag_nickname,
				cursor.getString(mUserNickColumn));
		// The counts are stored as Long because onClick casts these tags to Long before passing
		// them on.
		holder.comment
				.setTag(R.id.tag_count, cursor.getLong(mCommentsCount));
		holder.comment.setTag(R.id.tag_vote_count,
				cursor.getLong(mSupportCount));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflating with the parent but attachToRoot false gives the item the parent's layout
		// params while leaving the list to add it itself.
		View view = mInflater.inflate(R.layout.item_idol_trends, parent, false);
		ViewHolder holder = new ViewHolder();

		holder.colorTag = view.findViewById(R.id.item_color_tag);
		
		holder.tweetUserText = (TextView) view.findViewById(R.id.idol_name);
		holder.profileImage = (ImageView) view.findViewById(R.id.idol_img);

		if (isClick) {
			holder.tweetUserText.setOnClickListener(this);
			holder.profileImage.setOnClickListener(this);
		}

		holder.trend = (TrendContentView) view.findViewById(R.id.content);
		holder.createTime = (TextView) view.findViewById(R.id.create_time);

		holder.share = (Button) view.findViewById(R.id.share);
		holder.support = (Button) view.findViewById(R.id.support);
		holder.comment = (Button) view.findViewById(R.id.comment);

		// Comment and support are wired in every item; this adapter handles them in onClick using
		// the tags that bindView stores.
		holder.comment.setOnClickListener(this);
		holder.support.setOnClickListener(this);
		holder.supportView = (SupportView) view.findViewById(R.id.supports);
		holder.comments =  (CommentsView) view.findViewById(R.id.comments);
		holder.media = (MediaView) view.findViewById(R.id.media);
		holder.referenceView = (ReferenceView) view
				.findViewById(R.id.ref);

		view.setTag(holder);
		return view;
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		// 进入偶像详情
		case R.id.idol_img:
		case R.id.idol_name:
			String uid = view.getTag().toString();
			IdolDetailActivity.actionShow(mContext, uid, false);
			break;

		case R.id.support:
			// The logged-in user cannot support their own trend. A match between the user's id and
			// the trend's userId only shows a toast; with no user logged in, support() sends them
			// to register.
			if(Constant.currentUser != null && Constant.currentUser.id.equals(((IdolTrends)view.getTag(R.id.tag_id1)).userId)){
				Toast.makeText(mContext, R.string.not_allow, Toast.LENGTH_SHORT).show();
				return;
			}
			support(view);
			break;

		case R.id.comment:
			// Arguments are the trend id, "idol_feed", author uid, an empty string, "comment",
			// true, comment count, support count and the author uid again, all read from tags set
			// in bindView.
			CommentActivity.actionShow(mContext, view.getTag(R.id.tag_id1)
					.toString(), "idol_feed", view.getTag(R.id.tag_id2)
					.toString(), "".toString(), "comment", true, // 是偶像动态
					(Long) view.getTag(R.id.tag_count), (Long) view
							.getTag(R.id.tag_vote_count), view.getTag(
							R.id.tag_id2).toString());
			break;
			
		default:
			break;
		}
	}

	/**
	 * Toggles support for the trend tagged on the button. It needs a logged-in user, otherwise it
	 * opens registration, and it shows a progress dialog until the request ends.
	 */
	public void support(final View view) {
		if (Constant.currentUser == null) {
			Intent intent = new Intent(mContext, LgRegesterActivity.class);
			mContext.startActivity(intent);
		} else {

			if (supportTask == null
					|| supportTask.getStatus() != AsyncTask.Status.RUNNING) {
				((BaseActivity) mContext).showProgress("");
				supportTask = new AsyncTask<Object, Object, Boolean>() {

					private String errorMessage = null;

					@Override
					protected Boolean doInBackground(Object... params) {

						try {
							// The request targets the support endpoint with the parameter names
							// from ApiConfig.IDOL_SUPPORT_PARAMS.
							ApiInfo api = new ApiInfo("http://api.example/api",
									"/idol/support", ApiConfig.IDOL_SUPPORT_PARAMS,
									101);

							Map<String, Object> map = api.getParams();
							// A params map is created when ApiInfo has none, so the two puts below
							// have somewhere to go.
							if (map == null) {
								map = new HashMap<String, Object>();
								api.setParams(map);
							}

							// Parameter 0 is the trend id and parameter 1 is the user's access
							// token; the URL is then signed with them.
							map.put(ApiConfig.IDOL_SUPPORT_PARAMS[0],
									((IdolTrends) view.getTag(R.id.tag_id1)).id);

							map.put(ApiConfig.IDOL_SUPPORT_PARAMS[1],
									Constant.currentUser.accessToken);

							String result = HttpUtils.getInst().getString(
									mContext, 1,
									api.getSignatruedUrl(mContext), null);

							Json json = new Json(result);

							// An "ok" status returns data.is_support: true means the trend is now
							// supported, false means support was withdrawn.
							if ("ok".equals(json.getString("status"))) {
								boolean isSupport = json.getJson("data")
										.getBoolean("is_support");
								return isSupport;

							} else {
								String errorCode = json.getJson("msg").getString(
										"code");
								// For either of these two error codes the login screen is opened;
								// any non-ok status then falls through to return null.
								if (errorCode.equals("10005") 
										|| errorCode.equals("10004")) {
									Intent intent = new Intent(mContext,
											LgLoginActivity.class);
									mContext.startActivity(intent);
								}
							}
						} catch (ErrorMsg e) {
							e.printStackTrace();
							// Only this exception sets errorMessage, so onPostExecute can tell a
							// failed call from a plain non-ok status.
							errorMessage = e.toString();
						}
						return null;
					}

					protected void onPostExecute(Boolean result) {

						((BaseActivity) mContext).dismisProgress();

						// A toast appears only for a caught exception; a non-ok status gives null
						// with no message.
						if (result == null && errorMessage != null) {
							Toast.makeText(mContext, errorMessage,
									Toast.LENGTH_SHORT).show();
						}

						if (result != null) {
							// For true, the count goes up by one and the user's avatar is added;
							// for false, the count goes down and the avatar is removed. In both
							// cases the change is saved to the database before the cursor is
							// requeried.
							SupportView supportView = (SupportView) view
									.getTag(R.id.tag_id2);
							if (result) {
								supportView.addSupportCount();
								supportView.addSupportViewItem(
										Constant.currentUser.id,
										Constant.currentUser.headUrl);
								supportView
										.saveToDb(((IdolTrends) view
												.getTag(R.id.tag_id1)).id, true);
								Toast.makeText(mContext,
										R.string.support_success,
										Toast.LENGTH_SHORT).show();
							} else {
								supportView.subSupportCount();
								supportView
										.subSupportViewItem(Constant.currentUser.id);
								supportView
										.saveToDb(((IdolTrends) view
												.getTag(R.id.tag_id1)).id, true);
								Toast.makeText(mContext,
										R.string.unsupport_success,
										Toast.LENGTH_SHORT).show();
							}
							refresh();
						}
						super.onPostExecute(result);
					}
				};
				supportTask.execute();
			}
		}
	}

	/**
	 * Reruns the cursor's query; the adapter then rebinds rows with the stored support values.
	 */
	public void refresh(){
		getCursor().requery();
	}
	
	/**
	 * Positions of the share menu entries, in the order of the share_item array.
	 */
	private static final int MMAlertSelect1 = 0;
	private static final int MMAlertSelect2 = 1;
	private static final int MMAlertSelect3 = 2;
	private static final int MMAlertSelect4 = 3;
}
