/*
 * Builds the header of a fans-trend comment list: it inflates a layout, makes itself the click
 * listener, and at construction fetches the trend for the given id through an HttpTask. When the
 * response arrives the trend is stored in squareTrend and bound to the views, and its support and
 * comment counts are passed to the owning CommentView. Clicks then open the poster's profile, open
 * a share menu, start comment input, or send a vote on a background AsyncTask whose reply adjusts
 * the shown count. squareTrend stays null until a fetch succeeds, so the handlers that need it
 * check for null first.
 */
package com.sybeno.superidol.view;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.CommentActivity;
import com.sybeno.superidol.activity.FansDetailActivity;
import com.sybeno.superidol.activity.LgRegesterActivity;
import com.sybeno.superidol.activity.MainActivity;
import com.sybeno.superidol.activity.ShareEditActivity;
import com.sybeno.superidol.api.ApiConfig;
import com.sybeno.superidol.api.ApiInfo;
import com.sybeno.superidol.api.BaseTask;
import com.sybeno.superidol.api.HttpTask;
import com.sybeno.superidol.api.TaskRequest;
import com.sybeno.superidol.api.TaskResult;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.ErrorMsg;
import com.sybeno.superidol.base.Json;
import com.sybeno.superidol.metadata.MediaUnit;
import com.sybeno.superidol.metadata.SquareTrend;
import com.sybeno.superidol.metadata.TrendContent;
import com.sybeno.superidol.share.WechatEntity;
import com.sybeno.superidol.utils.ConvertUtils;
import com.sybeno.superidol.utils.HttpUtils;
import com.sybeno.superidol.widget.CommentsView;
import com.sybeno.superidol.widget.IdolCommentsViewInFans;
import com.sybeno.superidol.widget.MMAlert;
import com.sybeno.superidol.widget.MediaView;
import com.sybeno.superidol.widget.ReferenceView;
import com.sybeno.superidol.widget.SupportView;
import com.sybeno.superidol.widget.TrendContentView;

import java.util.HashMap;
import java.util.Map;

/**
 * 评论列表头部视图
 */
@SuppressLint("NewApi")
public class FansHeadView implements View.OnClickListener {

	private View headerView;
	ImageView profileImage;
	TrendContentView trendContentView;
	TextView createTime;
	TextView share;
	TextView support;
	TextView comment;
	CommentsView comments;
	public MediaView mediaView;
	ReferenceView referenceView;
	SupportView supportView;
	TextView tweetUserText;
	View colorTag;
	private IdolCommentsViewInFans idolCommentsViewInFans;
	private ImageView imgVote;
	private TextView tvVoteCount;

	/**
	 * Null until refresh receives a non-null trend; later vote replies change its supportCount in
	 * place.
	 */
	protected SquareTrend squareTrend;

	/**
	 * Kept so a second vote is not started while one is still running.
	 */
	private AsyncTask<Object, Object, Boolean> supportTask = null;

	private Context mContext;

	private TaskRequest<SquareTrend> mainRequest;

	/**
	 * Kept so refresh can skip starting a fetch while the previous one is still running.
	 */
	private HttpTask refreshTask;

	private CommentView mCommentView;

	/**
	 * Trend id sent with both the detail request and the vote request.
	 */
	private String mId;

	/**
	 * Takes its context from the CommentView; creating the object already starts the network
	 * fetch, since initView ends with loadData.
	 */
	public FansHeadView(CommentView commentView, String id) {
		this.mContext = commentView.context;
		this.mCommentView = commentView;
		this.mId = id;

		// Inflated without a parent, so the header only appears once the caller adds getView() to
		// a container.
		headerView = LayoutInflater.from(mContext).inflate(
				R.layout.fans_trend_detail_header, null);
		initView();
	}

	public View getView() {
		return headerView;
	}

	private void initView() {
		colorTag = headerView.findViewById(R.id.item_color_tag);
		colorTag.setVisibility(View.GONE);
		tweetUserText = (TextView) headerView.findViewById(R.id.idol_name);
		tweetUserText.setOnClickListener(this);
		trendContentView = (TrendContentView) headerView
				.findViewById(R.id.content);
		profileImage = (ImageView) headerView.findViewById(R.id.idol_img);
		profileImage.setOnClickListener(this);
		createTime = (TextView) headerView.findViewById(R.id.create_time);
		share = (TextView) headerView.findViewById(R.id.share);
		support = (TextView) headerView.findViewById(R.id.support);
		support.setBackgroundResource(R.drawable.btn_vote_with_count);
		comment = (TextView) headerView.findViewById(R.id.comment);
		comment.setOnClickListener(this);
		// support and imgVote share one branch in onClick, so tapping either one starts a vote.
		support.setOnClickListener(this);
		supportView = (SupportView) headerView.findViewById(R.id.supports);
		mediaView = (MediaView) headerView.findViewById(R.id.media);
		referenceView = (ReferenceView) headerView.findViewById(R.id.ref);
		referenceView.setVisibility(View.GONE);

		idolCommentsViewInFans = (IdolCommentsViewInFans) headerView.findViewById(R.id.idolComments);
		imgVote = (ImageView) headerView.findViewById(R.id.imgVote);
		imgVote.setOnClickListener(this);
		tvVoteCount = (TextView) headerView.findViewById(R.id.tvVoteCount);
		// Called last so every view field is assigned before a response can reach setDataForView.
		loadData();

	}

	public void loadData() {
		// A new request object is built on every call; TYPE_SINGLE makes the parsed trend arrive
		// in result.singleData.
		mainRequest = new TaskRequest<SquareTrend>(new ApiInfo("http://api.fanapp.example/api", "/fans/feed_info",
				ApiConfig.FANS_DETAIL_PARAMS, 1),
				SquareTrend.class, TaskResult.TYPE_SINGLE);

		refresh();
	}

	private void share(final SquareTrend trend) {
		MMAlert.showAlert(mContext,
				mContext.getString(R.string.share),
				mContext.getResources().getStringArray(R.array.share_item),
				null, new MMAlert.OnAlertSelectId() {

					@SuppressWarnings("deprecation")
					@Override
					public void onClick(int whichButton) {
						// Menu positions map as follows: 0 opens the share editor with the trend's
						// name, id, thumbnail, text and URL; 1 and 2 send WeChat messages built
						// with the flag true or false; 3 copies shareUrl to the clipboard.
						switch (whichButton) {
						case 0:
							Intent intent = new Intent(mContext,
									ShareEditActivity.class);
							intent.putExtra("username", trend.screenName);
							intent.putExtra("trendId", trend.id);
							intent.putExtra("img", trend.getMediaThumb());
							intent.putExtra("trendType", "fans_feed");
							intent.putExtra("trendContent", trend.content);
							intent.putExtra("shareUrl", trend.shareUrl);
							mContext.startActivity(intent);
							break;
						case 1:
							MainActivity.weChat.sendMessageToWx(WechatEntity
									.parse(mContext, trend, true));
							break;
						case 2:
							MainActivity.weChat.sendMessageToWx(WechatEntity
									.parse(mContext, trend, false));
							break;
						case 3:
							ClipboardManager cm = (ClipboardManager) mContext
									.getSystemService(Context.CLIPBOARD_SERVICE);
							cm.setText(trend.shareUrl);
							break;
						default:
							break;
						}
					}

				});
	}

	private void refresh() {
		// 线程任务还在
		if (refreshTask != null
				&& refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		}
		// A new ApiInfo may have no params map, so one is created and attached before the id is
		// stored under the first detail key.
		Map<String, Object> params = mainRequest.getApiInfo().getParams();
		if (params == null) {
			params = new HashMap<String, Object>();
			mainRequest.getApiInfo().setParams(params);
		}
		params.put(ApiConfig.FANS_DETAIL_PARAMS[0], mId);

		refreshTask = new HttpTask(mContext, new BaseTask.TaskListener() {

			@Override
			public void onPostResult(TaskResult result) {
				squareTrend = (SquareTrend) result.singleData;
				// A null trend leaves the views as inflated, and onError does nothing, so a failed
				// fetch shows no message.
				if (squareTrend != null) {
					setDataForView();
				}
			}

			@Override
			public void onError(int errorCode, String msg) {
			}
		});

		refreshTask.execute(mainRequest);
	}

	protected void setDataForView() {
		tweetUserText.setText(squareTrend.screenName);
		BaseActivity.mImageWorker
				.loadImage(String.valueOf(squareTrend.profileImageUrl)
						+ "_60x60", profileImage);
		createTime.setText(ConvertUtils
				.getTimePassed(squareTrend.createdAt));
		trendContentView.setContent(new TrendContent(
				squareTrend.contentType, squareTrend.content,
				squareTrend.pid));
		mediaView
				.setMediaUnit(new MediaUnit(
						BaseActivity.mImageWorker,
						squareTrend.contentType,
						squareTrend.mediaName,
						squareTrend.mediaAlbum,
						squareTrend.mediaSource,
						squareTrend.mediaThumb,
						squareTrend.mediaUrl));
		// supportView is stored on the support button under tag_id2, for code that reads that tag.
		support.setTag(R.id.tag_id2, supportView);
		support.setText(String.valueOf(squareTrend.supportCount));
		share.setText(String.valueOf(squareTrend.forwardCount));
		// The share listener is attached only here, so tapping share before the data arrives does
		// nothing.
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(squareTrend);

			}
		});
		comment.setText(String.valueOf(squareTrend.commentCount));

		// Passes both counts on so the owning CommentView can show them too.
		mCommentView.setCommentAndSupportCount(squareTrend.supportCount, squareTrend.commentCount);

		idolCommentsViewInFans.setComments(squareTrend.comments);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.idol_img:
			case R.id.idol_name:
				// Profile taps are ignored until the trend has loaded.
				if(squareTrend!=null) {
					String userId = squareTrend.userId;
					Intent intent = new Intent(mContext,FansDetailActivity.class);
					intent.putExtra("userId", userId);
					mContext.startActivity(intent);
				}
				break;
			case R.id.support:
			case R.id.imgVote:
				if(squareTrend!=null) {
					support();
				}
				break;
			// Casts the context to BaseActivity and then to CommentActivity, so this branch works
			// only inside a CommentActivity; any other context throws a ClassCastException.
			case R.id.comment:
				((BaseActivity)mContext).startRegisterActivity();
				((CommentActivity)mContext).commentView.bottomView.showInputMethod();
				break;
		}
	}
	/**
	 * The caller must ensure squareTrend is non-null. With no logged-in user it opens the login
	 * screen, and a vote on one's own trend only shows a toast. Otherwise a vote is sent, unless
	 * one is already running.
	 */
	public void support() {
		if (Constant.currentUser == null) {
			Intent intent = new Intent(mContext, LgRegesterActivity.class);
			mContext.startActivity(intent);
		}else if(Constant.currentUser.id.equals(squareTrend.userId)){
			BaseActivity._activity.showToast("亲，自己不能赞自己哦");
		}else {
			if (supportTask == null
					|| supportTask.getStatus() != AsyncTask.Status.RUNNING) {
				BaseActivity._activity.showProgress("提交中...");
				supportTask = new AsyncTask<Object, Object, Boolean>() {
					@Override
					protected Boolean doInBackground(Object... p) {
						Boolean result = null;
						try {
							// The vote carries the trend id and the user's access token and is
							// sent as a signed URL.
							ApiInfo apiInfo = new ApiInfo("http://api.fanapp.example/api",
									"/fans/vote",
									ApiConfig.FANS_VOTE_PARAMS,
									101);

							Map<String, Object> params = apiInfo.getParams();
							if (params == null) {
								params = new HashMap<String, Object>();
								apiInfo.setParams(params);
							}

							params.put(ApiConfig.FANS_VOTE_PARAMS[0],
									mId);
							params.put(ApiConfig.FANS_VOTE_PARAMS[1],
									Constant.currentUser.accessToken);

							String url = apiInfo
									.getSignatruedUrl(mContext);

							String response = HttpUtils.getInst()
									.getString(
											mContext,
											1,
											url, null);

							Json json = new Json(response);
							// result stays null unless status is ok and a data object exists, in
							// which case its is_vote flag becomes the result. An ErrorMsg thrown
							// along the way also leaves it null.
							if ("ok".equals(json.getString("status"))) {
								if (json.getJson("data") != null) {
									result = json.getJson("data").getBoolean(
											"is_vote");
								}
							}
						} catch (ErrorMsg e) {
							e.printStackTrace();
						}
						return result;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						// Runs on the main thread, so the progress shown before execute is
						// dismissed here whatever the outcome.
						BaseActivity._activity.dismisProgress();
						if (result != null) {
							// True adds one vote and false removes one, so 5 becomes 6 or 4. Both
							// count views are updated, the second with the 赞 suffix.
							if (result) {
								squareTrend.supportCount++;
							} else {
								squareTrend.supportCount--;
							}
							support.setText(squareTrend.supportCount + "");
							tvVoteCount.setText(squareTrend.supportCount + "赞");
						} else {
							// Null means the request failed or the reply had no usable is_vote.
							BaseActivity._activity.showToast("亲，网络好像不给力哦");
						}
					}
				};
				supportTask.execute();
			}
		}
	}

	/**
	 * 更新评论数
	 */
	public void refreshCommentCount(long commentCount) {
		// Only the label changes; squareTrend.commentCount keeps its loaded value.
		comment.setText(commentCount+"");

	}
}
