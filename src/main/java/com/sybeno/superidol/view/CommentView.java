/*
 * Drives a comment screen for a feed item or an activity. It reads the item id, its type, the
 * counts and the reply target from the launching Intent, then shows either a header view or a
 * category bar with all/hot tabs above one SwipeListView. mAllComments is paged by the id of its
 * last comment, while mHotComments is paged by the page counter. The adapter field is rebuilt on
 * each tab switch, so every notifyDataSetChanged call refreshes whichever list is on screen. The
 * bottom bar sends text, or audio after an upload, through publishComment, and initView must run
 * before the other methods because it creates the views and lists they use.
 */
package com.sybeno.superidol.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.ActiveJoinMemberActivity;
import com.sybeno.superidol.activity.IdolDetailActivity;
import com.sybeno.superidol.activity.StorePublishMsgActivity;
import com.sybeno.superidol.activity.SupportMemberActivity;
import com.sybeno.superidol.activity.module.IdolCommentAdapter;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.BaseView;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.ErrorMsg;
import com.sybeno.superidol.base.HttpAsyncTask;
import com.sybeno.superidol.metadata.Comment;
import com.sybeno.superidol.request.CommentPublishRequest;
import com.sybeno.superidol.request.CommentRequest;
import com.sybeno.superidol.request.StoreSuperPostRemainRequest;
import com.sybeno.superidol.request.UploadRequest;
import com.sybeno.superidol.utils.AndroidUtils;
import com.sybeno.superidol.utils.ConvertUtils;
import com.sybeno.superidol.utils.SettingsManager;
import com.sybeno.superidol.utils.StringUtils;
import com.sybeno.superidol.widget.BaseSwipeListViewListener;
import com.sybeno.superidol.widget.BottomView;
import com.sybeno.superidol.widget.PullToRefreshBase;
import com.sybeno.superidol.widget.PullToRefreshSwipeListView;
import com.sybeno.superidol.widget.SwipeListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 评论列表
 * 
 */
public class CommentView extends BaseView implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	private View mainView;
	/**
	 * 本页作者头像对应的view
	 */
	private IdolHeadView idolHeadView;
	/**
	 * Header shown for fans_feed items; like idolHeadView, it is only created when the screen has
	 * a header, otherwise it stays null.
	 */
	private FansHeadView fansHeadView;
	/**
	 * 所有评论对应的view
	 */
	private View allHeadView, hotHeadView;

	/**
	 * Bar holding the all/hot tabs; it is hidden when a header view carries the tabs instead.
	 */
	private View layoutCommentCategory;
	/**
	 * 全部评论
	 */
	private List<Comment> mAllComments, mHotComments;

	/**
	 * 全部评论的适配器
	 */
	public IdolCommentAdapter mAllAdapter;
	/**
	 * 评论的Rquest
	 */
	private CommentRequest commentRequest;
	/**
	 * Built by buildRequest just before each publish.
	 */
	private CommentPublishRequest commentPublishRequest;
	/**
	 * 上传音频
	 */
	private UploadRequest uploadRequest;
	/**
	 * 底部写评论的控件
	 */
	public BottomView bottomView;
	// 页面的类型：idol_feed ， fans_feed ， activity
	private String parentType;
	/**
	 * 对方user_id
	 */
	private String replyUserId;
	/**
	 * 对方的nickName
	 */
	private String replyNickName;
	/**
	 * comment-评论 ； reply-回复
	 */
	public String reply_type;
	/**
	 * 回复改为评论时的对方user_id
	 */
	private String replyParentUserId;

	/**
	 * Id of the comment being replied to, set through setReplyCommentId; buildRequest clears it
	 * when the message is sent as a plain comment.
	 */
	private String replyCommentId;
	/**
	 * 详情id
	 */
	private String parentId;
	/**
	 * 全部评论的listView
	 */
	private PullToRefreshSwipeListView mPullToRefreshListView;
	/**
	 * 在热门评论或全部评论时的listView
	 */
	public SwipeListView mListView;
	// 评论数和投票数
	private long commentCount, voteCount;
	private ImageView imgVote;
	// 所有评论前的分割线
	private ImageView imgLine;
	private RadioGroup mRadioGroup;
	private RadioButton radioBtnAllCmt, radioBtnHotCmt;
	/**
	 * Last publish task; publishComment checks its status so that only one publish runs at a time.
	 */
	private AsyncTask<Object, Object, BaseRequest> task;
	private ImageButton navigation;
	private ImageButton imgSuperCommentSign;
	/**
	 * Shows voteCount followed by strTag; tapping it opens the list of supporters or participants.
	 */
	private TextView tvVoteCount;

	private SharedPreferences preferences;

	/**
	 * When false and the type is not activity, the screen gets an idol or fans header instead of
	 * the category bar.
	 */
	private boolean isFromComment = true;

	/**
	 * Passed on to ActiveJoinMemberActivity when the participant list is opened.
	 */
	private String mPid;

	public String sinceId = "";
	/**
	 * Cursor for loadingMore. It keeps its previous value when mAllComments is empty.
	 */
	public String lastId = "";
	Handler handler = new Handler();

	public CommentView(BaseActivity context) {
		super(context);
	}

	/**
	 * 0-活动
	 * <p>
	 * 1-偶像
	 * <p>
	 * 2-粉丝
	 */
	private int tagType;
	/**
	 * Text appended to the vote count: 支持, 赞 or 参加, chosen by parentType in initHeadView.
	 */
	private String strTag;
	/**
	 * X offset where the next underline animation starts; it is updated after every tab change.
	 */
	private float mCurrentCheckedRadioLeft;
	/**
	 * First visible list position saved when leaving the all tab and restored when returning;
	 * hotCommentFirstPosition does the same for the hot tab.
	 */
	private int allCommentFirstPosition;
	private int hotCommentFirstPosition;
	private String refrence;
	/**
	 * Set by the first loadingRefresh and never cleared here, so selecting the all tab triggers a
	 * reload only until one refresh has started.
	 */
	private boolean isRefresh = false;

	/**
	 * 是否为超级评论（无敌沙发）
	 */
	boolean isSuperComment = false;
	/**
	 * 0 for a normal comment, 1 for a super comment. It is sent with CommentPublishRequest and
	 * switched by modifyCommonToSuper/modifySuperToCommon.
	 */
	protected int sendType = 0;

	@Override
	public void initView() {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		mainView = LayoutInflater.from(context).inflate(
				R.layout.idol_all_comments, null);
		// The inflated layout becomes the activity's content; every later findViewById call
		// searches mainView or a header view inside it.
		context.setContentView(mainView);

		parentId = context.getIntent().getStringExtra("trendId");
		parentType = context.getIntent().getStringExtra("parentType");
		replyUserId = context.getIntent().getStringExtra("uid");
		replyNickName = context.getIntent().getStringExtra("nickName");
		reply_type = context.getIntent().getStringExtra("reply_type");
		commentCount = context.getIntent().getLongExtra("commentCount", 0);
		voteCount = context.getIntent().getLongExtra("voteCount", 0);
		mPid = context.getIntent().getStringExtra("pid");
		refrence = context.getIntent().getStringExtra("refrence");
		replyParentUserId = context.getIntent().getStringExtra(
				"replyParentUserId");
		layoutCommentCategory = mainView
				.findViewById(R.id.layoutCommentCategory);
		// Must run before the header branch below, because that branch adds headers to mListView,
		// which is created here.
		initAllCommentView();

		isFromComment = context.getIntent().getBooleanExtra("isFromComment",
				true);

		// Expects parentType to be non-null. Only idol_feed and fans_feed create a header; any
		// other type leaves hotHeadView null, so the tabs are looked up in mainView.
		if (!isFromComment && !parentType.equals("activity")) {// 有头的评论列表
			layoutCommentCategory.setVisibility(View.GONE);
			if (parentType.equals("idol_feed")) {// 偶像
				idolHeadView = new IdolHeadView(this, parentId, refrence);
				allHeadView = idolHeadView.getView();
				hotHeadView = allHeadView;
			} else if (parentType.equals("fans_feed")) {// 粉丝
				fansHeadView = new FansHeadView(this, parentId);
				allHeadView = fansHeadView.getView();
				hotHeadView = allHeadView;
			}

		} else {
			layoutCommentCategory.setVisibility(View.VISIBLE);
			// 无头的评论列表
			setCommentCount();// 先设置评论数
		}
		// The header is added before setAdapter, which older Android ListView versions require.
		if (hotHeadView != null)
			mListView.addHeaderView(allHeadView);// 把全部评论页头添加到评论列表
		// The list first shows mHotComments, so the hot tab's data is on screen until the user
		// switches tabs.
		mAllAdapter = new IdolCommentAdapter(mHotComments, context);
		mListView.setAdapter(mAllAdapter);

		navigation = (ImageButton) mainView.findViewById(R.id.navigation);
		imgSuperCommentSign = (ImageButton) mainView
				.findViewById(R.id.imgSuperCommentSign);

		// The navigation icon changes with the application's isPublishActive flag; either icon
		// simply finishes the activity.
		if (!context.application.isPublishActive) {
			navigation.setImageResource(R.drawable.btn_back);
		} else {
			navigation.setImageResource(R.drawable.btn_shut);
		}

		navigation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 关闭自己
				context.finish();
			}
		});

		imgSuperCommentSign.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断登录，判断是否有超级评论的道具，发起网络请求
				if (Constant.currentUser != null) {
					// 当前不是超级沙发
					if (!isSuperComment) {
						// Before switching to a super comment, the server is asked how many
						// super-comment items remain. A count of 0 or less resets to a normal
						// comment and offers the purchase dialog; a positive count switches the
						// send button to super.
						BaseActivity._activity.showProgress("提交中...");
						new HttpAsyncTask(context, new BaseActivity.OnUICallback() {

							@Override
							public void onGetResult(BaseRequest request) {
								BaseActivity._activity.dismisProgress();
								StoreSuperPostRemainRequest remainRequest = (StoreSuperPostRemainRequest) request;
								if (remainRequest.remain <= 0) {
									modifySuperToCommon();
									showAlertIsBuy();
								} else {
									modifyCommonToSuper();
								}
							}

							@Override
							public void onProgress(int progress,
									String msg) {
								BaseActivity._activity.dismisProgress();
								BaseActivity._activity.showToast(msg);
							}

						}).execute(new StoreSuperPostRemainRequest(context, StoreSuperPostRemainRequest.SUPER_COMMENT));
					} else {
						// 是超级沙发，点击切换为普通沙发
						modifySuperToCommon();
					}
				}
			}
		});

		// The tabs and vote counter live in the header when there is one, otherwise in the main
		// layout.
		if (hotHeadView != null) {
			initHeadView(hotHeadView);
		} else {
			initHeadView(mainView);
		}

		initBottomView();

		// Starts the pull-to-refresh header animation; each request callback later calls
		// onRefreshComplete to stop it.
		mPullToRefreshListView.showHeadView();
	}

	@SuppressWarnings("deprecation")
	private void initAllCommentView() {
		mAllComments = new ArrayList<Comment>();
		mHotComments = new ArrayList<Comment>();
		mPullToRefreshListView = (PullToRefreshSwipeListView) mainView
				.findViewById(R.id.listComments);
		mListView = mPullToRefreshListView.getRefreshableView();

		// A cache color hint of 0 makes the list draw its scrolling cache transparently over the
		// background.
		mListView.setCacheColorHint(0);
		mListView.setAlwaysDrawnWithCacheEnabled(true);
		mListView.setSwipeCloseAllItemsWhenMoveList(true);
		// The swipe touch listener supplies the scroll listener, so scrolling can close opened
		// rows.
		mListView.setOnScrollListener(mListView.touchListener
				.makeScrollListener());
		reload(mListView);
		mListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onStartOpen(int position, int action, boolean right) {
				Log.d("swipe",
						String.format("onStartOpen %d - action %d", position,
								action));
				// Closes any other open row, so at most one row is swiped open at a time.
				mListView.closeOpenedItems();
			}

			@Override
			public void onStartClose(int position, boolean right) {
				Log.d("swipe", String.format("onStartClose %d", position));
			}

			@Override
			public void onClickFrontView(int position) {
				Log.d("swipe", String.format("onClickFrontView %d", position));
			}

			@Override
			public void onClickBackView(int position) {
				Log.d("swipe", String.format("onClickBackView %d", position));
			}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {
			}

			@Override
			public void onOpened(int position, boolean toRight) {
			}

			@Override
			public void onClosed(int position, boolean fromRight) {
			}

			@Override
			public void onListChanged() {
			}

			@Override
			public void onMove(int position, float x) {
			}

			@Override
			public void onScolling() {
				// 隐藏表情开关
				bottomView.hiddenExpression();
			}
		});
		mListView.setRecyclerListener(new AbsListView.RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				// Clears the avatar bitmap of a row moving to the scrap heap, so recycled rows do
				// not keep old images. Every row is expected to contain imgFansHead.
				ImageView img = ((ImageView) view.findViewById(R.id.imgFansHead));
				img.setImageBitmap(null);
			}
		});
		// 全部评论的下拉取更多
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A pull from the top reloads the current tab from its start and reloads
						// the header. A pull from the bottom fetches the next chunk of the current
						// tab.
						if (mPullToRefreshListView.hasPullFromTop()) {
							// 顶部刷新：偶像/粉丝头+所有评论
							if (radioBtnAllCmt.isChecked()) {
								// 所有评论
								loadingRefresh();
							} else {
								// 热门评论
								page = 1;
								netGetHotComments();
							}

							// 头像刷新
							if (idolHeadView != null)
								idolHeadView.loadData();
							if (fansHeadView != null)
								fansHeadView.loadData();
						} else {// 底部
							if (radioBtnAllCmt.isChecked()) {
								// 所有评论
								loadingMore();
							} else {
								// 热门评论
								netGetHotComments();
							}
						}
					}
				});
	}

	// 评论的头像头，内容头
	private void initHeadView(View view) {
		mRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
		mRadioGroup.setOnCheckedChangeListener(this);
		radioBtnAllCmt = (RadioButton) view.findViewById(R.id.radioBtnAllCmt);
		radioBtnAllCmt.setText("所有评论(" + commentCount + ")");
		radioBtnHotCmt = (RadioButton) view.findViewById(R.id.radioBtnHotCmt);
		imgLine = (ImageView) view.findViewById(R.id.imgLine);
		tvVoteCount = (TextView) view.findViewById(R.id.tvVoteCount);
		// Defaults of 1 and 赞 apply when parentType matches none of the three known types.
		tagType = 1;
		// set here, not where it is declared: initView runs before the field initializers
		strTag = "赞";
		if (parentType.equals("idol_feed")) {
			strTag = "支持";
			tagType = 1;
		} else if (parentType.equals("fans_feed")) {
			strTag = "赞";
			tagType = 2;
		} else if (parentType.equals("activity")) {
			strTag = "参加";
			tagType = 0;
		}
		tvVoteCount.setText(voteCount + strTag);
		tvVoteCount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 开启热度详情
				if (tagType == 0) {
					// 开启参加活动列表
					ActiveJoinMemberActivity.actionShow(getContext(),
							parentId, mPid, false);
				} else {
					// 开启偶像/粉丝的支持用户列表
					SupportMemberActivity.actionShow(getContext(), parentId,
							tagType);
				}
			}
		});
	}

	/**
	 * 按设置配置SwipeListView的滑动参数
	 * 
	 * @param swipListView
	 */
	private void reload(SwipeListView swipListView) {
		// Copies the swipe settings from SettingsManager onto the list; the offsets are stored in
		// dip and converted to pixels here.
		SettingsManager settings = SettingsManager.getInstance();
		swipListView.setSwipeMode(settings.getSwipeMode());
		swipListView.setSwipeActionLeft(settings.getSwipeActionLeft());
		swipListView.setSwipeActionRight(settings.getSwipeActionRight());
		swipListView.setOffsetLeft(ConvertUtils.dip2px(context,
				settings.getSwipeOffsetLeft()));
		swipListView.setOffsetRight(ConvertUtils.dip2px(context,
				settings.getSwipeOffsetRight()));
		swipListView.setAnimationTime(settings.getSwipeAnimationTime());
		swipListView.setSwipeOpenOnLongPress(settings.isSwipeOpenOnLongPress());
	}

	/*
	 * 加载更多评论
	 */
	protected void loadingMore() {
		// Uses the id of the oldest loaded comment as the cursor; for example, if the last item
		// has id 480, the request asks for comments after 480.
		if (!AndroidUtils.isEmpty(mAllComments)) {
			lastId = mAllComments.get(mAllComments.size() - 1).id;
		}
		commentRequest = new CommentRequest(context, parentId, parentType,
				lastId, 1);
		new HttpAsyncTask(context, new BaseActivity.OnUICallback() {

			@Override
			public void onGetResult(BaseRequest request) {
				mPullToRefreshListView.onRefreshComplete(true);
				CommentRequest cr = (CommentRequest) request;
				if (AndroidUtils.isEmpty(cr.mComments)) {
					context.showToast("亲,没有更多评论了哦");
				} else {
					mAllComments.addAll(cr.mComments);
					// mAllAdapter may be bound to the hot list if the user switched tabs
					// meanwhile; this still refreshes whatever is shown.
					mAllAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onProgress(int progress, String msg) {
				mPullToRefreshListView.onRefreshComplete();
			}

		}).execute(commentRequest);
	}

	/*
	 * 刷新所有评论列表
	 */
	protected void loadingRefresh() {
		isRefresh = true;
		// An empty cursor with mode 0 asks for the newest comments.
		commentRequest = new CommentRequest(context, parentId, parentType, "",
				0);
		new HttpAsyncTask(context, new BaseActivity.OnUICallback() {

			@Override
			public void onGetResult(BaseRequest request) {
				mPullToRefreshListView.onRefreshComplete(true);
				CommentRequest cr = (CommentRequest) request;
				// The old list is cleared even when the response is empty, so a refresh with no
				// results leaves the all tab empty. The total count is only updated when comments
				// arrive.
				mAllComments.clear();
				if (AndroidUtils.isEmpty(cr.mComments)) {
					context.showToast("亲，暂无最新评论哦");
				} else {
					mAllComments.addAll(0, cr.mComments);
					commentCount = cr.total;
					setCommentCount();
				}
				mAllAdapter.notifyDataSetChanged();
			}

			@Override
			public void onProgress(int progress, String msg) {
				mPullToRefreshListView.onRefreshComplete();
				context.showToast(msg);
			}

		}).execute(commentRequest);
		// The header reloads together with the list, so its comment count and votes match the
		// fresh data.
		if (idolHeadView != null) {
			idolHeadView.loadData();
		}
		if (fansHeadView != null) {
			fansHeadView.loadData();
		}
	}

	/**
	 * Next hot-comment page to request. It grows only when a page returns items; onFail and a top
	 * pull reset it to 1.
	 */
	public int page = 1;

	/*
	 * 请求热门评论的数据
	 */
	private void netGetHotComments() {
		// Hot comments are requested sorted by support_count, one page at a time.
		commentRequest = new CommentRequest(context, parentId, parentType,
				"support_count", -1, page);
		new HttpAsyncTask(context, new BaseActivity.OnUICallback() {

			@Override
			public void onGetResult(BaseRequest request) {
				mPullToRefreshListView.onRefreshComplete(true);
				CommentRequest cr = (CommentRequest) request;
				if (cr.mComments != null) {
					// Page 1 replaces the list and later pages append. For example, page 1
					// returning 10 items sets page to 2. An empty page 2 shows a toast and leaves
					// page at 2, so the next pull asks for page 2 again.
					if (page == 1) {
						if (cr.mComments.size() == 0)
							BaseActivity._activity.showToast("亲,暂无热门评论哦");
						else
							page++;
						mHotComments.clear();
						mHotComments.addAll(cr.mComments);
					} else {
						if (cr.mComments.size() == 0)
							BaseActivity._activity.showToast("亲,没有更多热门评论了哦");
						else
							page++;
						mHotComments.addAll(cr.mComments);
					}
					mAllAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onProgress(int progress, String msg) {
				mPullToRefreshListView.onRefreshComplete();
				BaseActivity._activity.showToast(msg);
			}
		}).execute(commentRequest);
	}

	private void initBottomView() {
		bottomView = (BottomView) mainView.findViewById(R.id.rl_bottom);
		bottomView.setOnRecordEndListener(new BottomView.OnRecordEndListener() {
			@Override
			public void onRecordEnd(int uploadT, String uploadPath) {
				// After recording, the audio file is uploaded first; the returned URL and the
				// duration are then published as an audio comment.
				mListView.closeOpenedItems();
				mPullToRefreshListView.showHeadView();
				uploadAudio(uploadPath, uploadT);
			}
		});
		bottomView.setOnClickSendListener(new BottomView.OnClickSendListener() {
			@Override
			public void onClickSend(String msg) {
				mListView.closeOpenedItems();
				if (StringUtils.isEmpty(msg)) {
					context.showToast("发送的内容不能为空");
				} else if (msg.equals(preferences.getString("last_comment", null))
						&& preferences.getLong("last_comment_time", 0)
								+ 1 * 60 * 1000 >= System.currentTimeMillis()) {
					context.showToast("亲,不要连续发相同的内容哦");
				} else {
					publishComment("text", msg, "");
				}
			}
		});
		// Expects reply_type to be non-null. In reply mode the keyboard opens with the reply
		// prefix; otherwise the keyboard opens only when no nickname was passed.
		if (reply_type.equals("reply")) {
			bottomView.showInputMethod();
			bottomView.setReplyUser(replyNickName); // 显示回复前缀
			setSendReply(replyUserId); // 设置回复的对象ID
		} else {
			if (StringUtils.isEmpty(replyNickName))
				bottomView.showInputMethod();
		}
	}

	/**
	 * 无敌沙发购买提示框
	 */
	private void showAlertIsBuy() {
		// The confirm button opens the store screen with props_type super_sofa; the negative
		// button only dismisses the dialog.
		new AlertDialog.Builder(context)
				.setMessage("您尚未购买无敌沙发道具，现在购买?")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						Intent intent = new Intent(context,
								StorePublishMsgActivity.class);
						intent.putExtra("props_type", "super_sofa");
						context.startActivity(intent);
					}
				}).setNegativeButton("下次再说", null).show();
	}

	/**
	 * 上传音频
	 */
	protected void uploadAudio(String path, final int uploadT) {
		uploadRequest = new UploadRequest(context, path, "audio");
		// The upload requires a logged-in user; on failure the refresh indicator stops and the
		// server message is shown.
		uploadRequest.isNeedLogin = true;
		new HttpAsyncTask(context, new BaseActivity.OnUICallback() {

			@Override
			public void onGetResult(BaseRequest request) {
				UploadRequest ur = (UploadRequest) request;
				// The duration is sent as a decimal string, such as 12 becoming "12".
				publishComment("audio", ur.url, uploadT + "");
			}

			@Override
			public void onProgress(int progress, String msg) {
				mPullToRefreshListView.onRefreshComplete();
				context.showToast(msg);
			}

		}).execute(uploadRequest);
	}

	/**
	 * 设置回复，传用户ID
	 * 
	 * @param userId
	 */
	public void setSendReply(String userId) {
		replyUserId = userId;
	}

	/*
	 * 准备发表评论的request
	 */
	private void buildRequest(String type, String content, String duration) {
		// An empty or missing target becomes "" so the request always gets a string.
		if (StringUtils.isEmpty(replyUserId)) {
			replyUserId = "";
		}
		// If the user removed the reply prefix, the message becomes a plain comment. The target
		// switches to replyParentUserId when one was passed, and the replied comment id is
		// dropped.
		if (!bottomView.isReply()) {
			reply_type = "comment";
			if (replyParentUserId != null)
				replyUserId = replyParentUserId;// 表明不是回复改成了评论，回复的对象id改为他人id
			replyCommentId = "";
		}
		commentPublishRequest = new CommentPublishRequest(context, parentId,
				parentType, type, content, replyUserId, reply_type, duration,
				sendType, replyCommentId);// 发表评论
		commentPublishRequest.isNeedLogin = true;
	}

	/*
	 * 发表评论
	 */
	protected void publishComment(final String type, final String content, final String duration) {
		// Publishes only when no earlier publish task is still running; otherwise the tap is
		// ignored.
		if (task == null || task.getStatus() != AsyncTask.Status.RUNNING) {
			buildRequest(type, content, duration);
			bottomView.hideInputMethod();
			mPullToRefreshListView.showHeadView();
			task = new HttpAsyncTask(context, new BaseActivity.OnUICallback() {

				@Override
				public void onProgress(int i, String msg) {
					mPullToRefreshListView.onRefreshComplete();
					// Error code 20221 opens the purchase dialog instead of showing a toast.
					if (msg.equals(new ErrorMsg("20221").toString())) {
						showAlertIsBuy();
					} else {
						context.showToast(msg);
					}
				}

				@Override
				public void onGetResult(BaseRequest request) {
					mPullToRefreshListView.onRefreshComplete(true);
					CommentPublishRequest publishRequest = (CommentPublishRequest) request;
					if (publishRequest.comment != null) {
						// The new comment is put at the top of both lists, then the hot list is
						// re-sorted by support count, so it may move down in the hot tab.
						mAllComments.add(0, publishRequest.comment);
						mAllAdapter.notifyDataSetChanged();
						mListView.setSelection(0);
						// 添加到评论列表前面
						mHotComments.add(0, publishRequest.comment);
						mAllAdapter.notifyDataSetChanged();
						mListView.setSelection(0);
						// 新的热门评论排序
						Collections.sort(mHotComments,
								new HotCommentComparator());
						BaseActivity._activity.showToast("发表评论成功");
						commentCount++;
						setCommentCount();
						bottomView.clearEdit();
						// 记录本次评论的一些信息。作于防止，短时间内发布相同的评论
						preferences.edit().putString("last_comment", content)
								.commit();
						preferences.edit()
								.putLong("last_comment_time",
										System.currentTimeMillis()).commit();
						// 变回普通沙发
						modifySuperToCommon();
					}
				}
			}).execute(commentPublishRequest);
		}

	}

	/**
	 * 超级沙发切换为普通沙发样式
	 */
	public void modifySuperToCommon() {
		// Updates the send button image and the sendType used by the next buildRequest.
		isSuperComment = false;
		bottomView.moditySendImg(isSuperComment);
		sendType = 0;
	}

	/**
	 * 普通沙发切换为超级沙发样式
	 */
	public void modifyCommonToSuper() {
		isSuperComment = true;
		bottomView.moditySendImg(isSuperComment);
		sendType = 1;
	}

	@Override
	public void setDataForView(BaseRequest baseRequest) {
		mPullToRefreshListView.onRefreshComplete();
		CommentRequest request = (CommentRequest) baseRequest;
		List<Comment> commentList = request.mComments;
		commentCount = request.total;
		setCommentCount();
		if (!AndroidUtils.isEmpty(commentList)) {
			mHotComments.addAll(commentList);
		}
		mAllAdapter.notifyDataSetChanged();
		if (mHotComments.size() == 0){
			context.showToast("亲,暂无热门评论哦");
			page = 1;
		} else {
			page++;
		}
	}

	/**
	 * Orders comments by support_count from highest to lowest: for counts 5 (lhs) and 12 (rhs) it
	 * returns 12 - 5 = 7, so the 12 comes first. The difference is narrowed to int.
	 */
	private class HotCommentComparator implements Comparator<Comment> {
		@Override
		public int compare(Comment lhs, Comment rhs) {
			long a = lhs.support_count;
			long b = rhs.support_count;
			return (int) (b - a);
		}

	}

	/**
	 * Orders by comment id in descending String.compareTo order, which compares the ids character
	 * by character.
	 */
	private class AllCommentComparator implements Comparator<Comment> {

		@Override
		public int compare(Comment lhs, Comment rhs) {
			String lId = lhs.id;
			String rId = rhs.id;
			return rId.compareTo(lId);
		}

	}

	/**
	 * 填充评论条数
	 */
	public void setCommentCount() {
		// The tab and the headers may not exist yet, such as when initView calls this before
		// initHeadView, so each one is null-checked.
		if (radioBtnAllCmt != null)
			radioBtnAllCmt.setText("所有评论(" + commentCount + ")");
		if (idolHeadView != null)
			idolHeadView.refreshCommentCount(commentCount);
		if (fansHeadView != null)
			fansHeadView.refreshCommentCount(commentCount);
	}

	/*
	 * 更新评论数和支持数
	 */
	public void setCommentAndSupportCount(long supportCount, long commentCount) {
		// Updates only the tab label and the vote counter; the headers are not told about the new
		// counts.
		this.commentCount = commentCount;
		if (radioBtnAllCmt != null)
			radioBtnAllCmt.setText("所有评论(" + commentCount + ")");// 设置评论数
		if (tvVoteCount != null)
			tvVoteCount.setText(supportCount + strTag); // 设置支持数
	}

	@Override
	public void onFail(int progress, String desc) {
		// Resetting page to 1 makes the next hot request start again from the first page.
		mPullToRefreshListView.onRefreshComplete();
		page = 1;
		context.showToast(desc);
	}

	/**
	 * 删除评论
	 * 
	 * @param comment
	 */
	public void delCommtent(Comment comment) {
		// Removes the comment from both lists. Each list triggers a refresh only while its tab is
		// selected, because the adapter is bound to that list. The count drops by one in every
		// case.
		if (!AndroidUtils.isEmpty(mAllComments)) {
			mAllComments.remove(comment);
			mListView.closeOpenedItems();
			if (radioBtnAllCmt.isChecked())
				mAllAdapter.notifyDataSetChanged();
		}
		if (!AndroidUtils.isEmpty(mHotComments)) {
			mHotComments.remove(comment);
			mListView.closeOpenedItems();
			if (radioBtnHotCmt.isChecked())
				mAllAdapter.notifyDataSetChanged();
		}
		commentCount--;
		setCommentCount();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.idol_img:
		case R.id.idol_name:
			// 前往偶像详情页
			Intent intentIdolDetail = new Intent(context,
					IdolDetailActivity.class);
			// Opens the idol detail screen with an empty userId.
			intentIdolDetail.putExtra("userId", "");
			context.startActivity(intentIdolDetail);
			break;
		default:
			break;
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		AnimationSet animationSet = new AnimationSet(true);
		// Moves the underline from its current offset to the target tab. It saves the scroll
		// position of the list being left, binds a new adapter on the target list and restores
		// that list's saved position.
		if (checkedId == R.id.radioBtnHotCmt) {
			TranslateAnimation translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft,
					getResources().getDimension(R.dimen.comment_hot), 0, 0);
			animationSet.addAnimation(translateAnimation);
			animationSet.setDuration(100);
			imgLine.startAnimation(animationSet);
			mListView.closeOpenedItems();
			allCommentFirstPosition = mListView.getFirstVisiblePosition();
			mAllAdapter = new IdolCommentAdapter(mHotComments, context);
			mListView.setAdapter(mAllAdapter);
			mListView.setSelectionFromTop(hotCommentFirstPosition, 0);

		} else if (checkedId == R.id.radioBtnAllCmt) {
			TranslateAnimation translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft,
					getResources().getDimension(R.dimen.comment_all2), 0, 0);
			animationSet.addAnimation(translateAnimation);
			// The all-tab animation keeps its end position after finishing; it ends at
			// comment_all2, while the next start is taken from comment_all.
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(100);
			imgLine.startAnimation(animationSet);
			mListView.closeOpenedItems();
			hotCommentFirstPosition = mListView.getFirstVisiblePosition();
			mAllAdapter = new IdolCommentAdapter(mAllComments, context);
			mListView.setAdapter(mAllAdapter);
			mListView.setSelectionFromTop(allCommentFirstPosition, 0);
			// Only the first switch to the all tab loads data; later switches reuse mAllComments
			// as it is.
			if (!isRefresh) {
				mPullToRefreshListView.showHeadView();
				loadingRefresh();
			}
		}
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();// 更新当前ImageView的位置

	}

	private float getCurrentCheckedRadioLeft() {
		// Returns the dimension of the checked tab, or 0 when neither tab is checked.
		if (radioBtnHotCmt.isChecked())
			return getResources().getDimension(R.dimen.comment_hot);
		else if (radioBtnAllCmt.isChecked())
			return getResources().getDimension(R.dimen.comment_all);
		return 0;
	}

	/**
	 * 更新支持数
	 * 
	 * @param comment
	 */
	public void updateSupportCount(Comment comment) {
		// Moves the changed comment to the end, then re-sorts: the hot list by support count, the
		// all list by id. No adapter refresh happens here.
		if (!AndroidUtils.isEmpty(mHotComments)) {
			mHotComments.remove(comment);
			mHotComments.add(comment);
			Collections.sort(mHotComments, new HotCommentComparator());
		}
		if (!AndroidUtils.isEmpty(mAllComments)) {
			mAllComments.remove(comment);
			mAllComments.add(comment);
			Collections.sort(mAllComments, new AllCommentComparator());
		}
	}

	/**
	 * Safe to call before initView, because of the null check on mListView.
	 */
	public void closeOpenItem() {
		if (mListView != null)
			mListView.closeOpenedItems();

	}

	public void setReplyCommentId(String id) {
		replyCommentId = id;
	}
}
