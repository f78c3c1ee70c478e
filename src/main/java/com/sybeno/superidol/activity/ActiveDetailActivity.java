/*
 * Shows the detail page for one activity, identified by the "trendId" and "pid" intent extras.
 * onCreate wires the click handlers, initView binds the views, and loadData fetches an ActiveBean
 * whose callback runs setDataForView to fill the page; for vote and collect types that fill also
 * starts getVoteResult or getDiscussResult. The interest and attend buttons check activity_status,
 * login and type, then post a request or open another screen. Results come back through
 * HttpAsyncTask callbacks or onActivityResult, which adjust the local counters and button images
 * and call attendCancelInterest once the user has joined. activeBean stays null until the first
 * load succeeds, and a static field holds the live instance between onCreate and onDestroy.
 */
package com.sybeno.superidol.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sybeno.superidol.MediaService;
import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.module.ActiveSupportAdapter;
import com.sybeno.superidol.api.ApiConfig;
import com.sybeno.superidol.api.ApiInfo;
import com.sybeno.superidol.api.BaseTask;
import com.sybeno.superidol.api.HttpTask;
import com.sybeno.superidol.api.TaskRequest;
import com.sybeno.superidol.api.TaskResult;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.HttpAsyncTask;
import com.sybeno.superidol.metadata.ActiveBean;
import com.sybeno.superidol.metadata.JoinMember;
import com.sybeno.superidol.metadata.MediaUnit;
import com.sybeno.superidol.metadata.SquareTrend;
import com.sybeno.superidol.metadata.TrendContent;
import com.sybeno.superidol.metadata.User;
import com.sybeno.superidol.request.ActiveVoteResultRequest;
import com.sybeno.superidol.request.ActiveWebRequest;
import com.sybeno.superidol.request.ActivityInterestRequest;
import com.sybeno.superidol.request.GetActiveThemeRequest;
import com.sybeno.superidol.share.WechatEntity;
import com.sybeno.superidol.utils.AndroidUtils;
import com.sybeno.superidol.utils.ConvertUtils;
import com.sybeno.superidol.utils.IOUtils;
import com.sybeno.superidol.utils.StringUtils;
import com.sybeno.superidol.view.MyProgressBar;
import com.sybeno.superidol.view.MyProgressBarRed;
import com.sybeno.superidol.widget.IdolCommentsView;
import com.sybeno.superidol.widget.InterGridView;
import com.sybeno.superidol.widget.MMAlert;
import com.sybeno.superidol.widget.MediaView;
import com.sybeno.superidol.widget.RoundedImageView;
import com.sybeno.superidol.widget.SupportView;
import com.sybeno.superidol.widget.TrendContentView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The TYPE_ constants are compared against activeBean.type; the values 6 and 7 have no constant,
 * so they fall through to the generic "participate" icon and the unsupported-type toast in the
 * attend handler.
 */
public class ActiveDetailActivity extends BaseActivity {
	public final static int TYPE_OFFLINE = 1;
	public final static int TYPE_ANNOUNCE = 2;
	public final static int TYPE_COLLECT = 3;
	public final static int TYPE_VOTE = 4;
	public final static int TYPE_ANSWER = 5;
	public final static int TYPE_WEB = 8;
	/**
	 * Null until loadData's callback stores the server result; click handlers that check it for
	 * null do nothing before then.
	 */
	protected ActiveBean activeBean;
	/**
	 * Taken from the "trendId" extra and sent, together with mPID, as the activity id in every
	 * request this screen makes.
	 */
	private String mId;
	private String mPID;
	private View layoutDetailInfo;
	private ImageView imgHead;
	private TextView tvTheme;
	private TextView tvTime;
	private TextView tvLocation;
	private TextView tvCost;
	private TextView tvInterestCount;
	private TextView tvCommentCount;
	private TextView tvAttendCount;
	private View layoutActiveRule;
	private TextView tvActiveRule;
	private TextView tvLoadingMore;

	private View layoutActiveWin;
	private InterGridView gridviewSupport;
	private ActiveSupportAdapter adapter;
	List<JoinMember> mSupports = null;

	private View layoutActiveVote;
	private MyProgressBar progressCircuLeft;
	private MyProgressBarRed progressCircuRight;
	private RoundedImageView roundImageLeft;
	private RoundedImageView roundImageRight;
	private TextView tvNickNameLeft;
	private TextView tvNickNameRight;
	private TextView tvRefresh;

	private View layoutActiveExplain;
	private TextView tvActivePoster;
	private TextView tvActiveIdols;
	private TextView tvActiveType;
	private TextView tvActivePersons;
	private TextView tvActivePermission;

	private ImageView imgInterest;
	private ImageView imgAttendBG;
	private ImageView imgAttend;

	/**
	 * True while the rule text is collapsed, so the next tap on tvLoadingMore expands it; each tap
	 * flips it.
	 */
	protected boolean isLoadMore = true;
	/**
	 * These counters are seeded from activeBean in setDataForView and then changed locally after
	 * each action, so the shown numbers can drift from the server's until the page reloads.
	 */
	private long mInterestCount;
	private long mCommentCount;
	private long mJoinCount;
	private View mIncludeActiveWinning;
	private TextView tvActiveWinning;
	private View mIncludeActiveIntro;
	private TextView tvActiveIntro;
	private View mincludeActiveTopicTitle;
	private TextView tvActiveTopicTitle;
	private View layoutActiveTopic;
	private ImageView medal;
	private TextView tweetUserText;
	private ImageView profileImage;
	private TextView contentFor;
	private TrendContentView trend;
	private SupportView supportView;
	private IdolCommentsView comments;
	private ImageView argueTag;
	private ImageView featuredTag;
	private ImageView superTag;
	private ImageView voteTag;
	private TextView createTime;
	private MediaView media;
	private ScrollView scollerView;
	/**
	 * The last vote result list; it is passed as the "users" extra to ActiveVoteActivity, so it
	 * holds whatever getVoteResult last stored, or null if no result has come back yet.
	 */
	private ArrayList<User> mVoteUser;
	private View bottomButtonLayout;
	/**
	 * Set in onCreate and cleared in onDestroy; a second instance overwrites it, and destroying
	 * either one clears it.
	 */
	public static ActiveDetailActivity activeDetailActivityInstance = null;

	/**
	 * Request code for the publish screen opened by getActiveTheme; onActivityResult tells it
	 * apart from 0 (vote), 1 (phone submission) and ActiveAnswerActivity.REQUESTCODE.
	 */
	public static final int CollectCode = 100;
	/**
	 * Labels indexed by type - 1; the array's length is the highest activity type this screen
	 * treats as supported.
	 */
	private String[] active_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active_detail);
		activeDetailActivityInstance = this;
		active_type = getResources().getStringArray(R.array.active_type);
		mId = getIntent().getStringExtra("trendId");
		mPID = getIntent().getStringExtra("pid");
		scollerView = (ScrollView) findViewById(R.id.scollerView);
		bottomButtonLayout = findViewById(R.id.bottomButtonLayout);

		// 感兴趣操作
		findViewById(R.id.imgInterest).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checks run in order: unsupported type, expired (status 3), not logged
						// in, already joined; only then does it post a toggle, and the server's
						// reply decides the new interest state.
						if (activeBean != null) {
							// If the array held five labels, type 8 would be rejected here while
							// type 5 passes.
							if (activeBean.type > active_type.length) {
								_activity.showToast("亲,该活动类型该版本不支持哦,赶紧下载新版本吧!");
							} else {
								if (activeBean.activity_status == 3) {
									_activity.showToast("亲，该活动已经过期了哦");
								}else {
								  if(Constant.currentUser == null){
									  startRegisterActivity();
								    }else if (activeBean.isJoin == 1) {
									_activity.showToast("亲，您已经参加过啦哦,用不着感兴趣了吧");
								  } else {
									postInterestOrAttend(ActivityInterestRequest.TYPE_INTEREST);
								}
							  }
						  }
						}
					}
				});

		// 参与操作
		findViewById(R.id.imgAttendBG).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (activeBean != null) {
							// Status 1 means not started and 3 means expired; any other status
							// goes on to the login check and then the per-type dispatch below.
							if (activeBean.activity_status == 1) {
								_activity.showToast("亲，活动还没有开始哦,敬请期待");
							} else if (activeBean.activity_status == 3) {
								_activity.showToast("亲，该活动已经过期了哦");
							} else {
								if (Constant.currentUser == null) {
									startRegisterActivity();
								} else if (activeBean.type == TYPE_ANNOUNCE) {
									// Announcements have no extra screen, so attending is a direct
									// toggle request handled by updateAttendState.
									postInterestOrAttend(ActivityInterestRequest.TYPE_ATTEND);
								} else if (activeBean.type == TYPE_OFFLINE) {
									if (activeBean.isJoin == 1) {
										activeBean.isJoin = 1;
										_activity.showToast("您已经参加过了哦");
									} else {
										// Opens the phone-submission screen with request code 1; a
										// RESULT_OK there counts as joining in onActivityResult.
										startSubmitPhonePage();
									}
								} else if (activeBean.type == TYPE_VOTE) {
									if (activeBean.isJoin == 1) {
										activeBean.isJoin = 1;
										_activity.showToast("您已经投过票了哦");

									} else {
										// Opens voting with request code 0 so onActivityResult can
										// refresh the vote result afterwards.
										Intent intent = new Intent(
												_activity,
												ActiveVoteActivity.class);
										intent.putExtra("users", mVoteUser);
										intent.putExtra("activeId", mId);
										intent.putExtra("pid", mPID);
										_activity.startActivityForResult(
												intent, 0);
									}
								} else if (activeBean.type == TYPE_COLLECT) {
									if (activeBean.isJoin == 1) {
										activeBean.isJoin = 1;
									}
									// The theme is fetched whether or not the user has joined, so
									// the publish screen opens either way.
									getActiveTheme();
								} else if (activeBean.type == TYPE_ANSWER) {
									if (activeBean.isJoin == 1) {
										// The boolean tells the answer screen that the user has
										// already answered; the else branch opens it for a first
										// attempt.
										ActiveAnswerActivity.actionShow(
												_activity, activeBean.id,
												activeBean.pid, true);
									} else {
										ActiveAnswerActivity.actionShow(
												_activity, activeBean.id,
												activeBean.pid, false);
									}
								} else if (activeBean.type == TYPE_WEB) {
									// Web activities fetch a URL and open it in the browser; see
									// getWebUrlResult for how the join is counted.
									getWebUrlResult();
								} else {
									_activity
											.showToast("亲,该活动类型该版本不支持哦,赶紧下载新版本吧!");
								}
							}

						}
					}

				});

		findViewById(R.id.navigation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Opens the member list in interest mode; the attend-count handler below uses the same
		// screen with isInterest false.
		findViewById(R.id.layoutHaveInterest).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ActiveDetailActivity.this,
								ActiveJoinMemberActivity.class);
						intent.putExtra("activeId", mId);
						intent.putExtra("pid", mPID);
						intent.putExtra("isInterest", true);
						startActivity(intent);
					}
				});
		findViewById(R.id.attendCountLayout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only the creator of an offline activity that has isUsePlugin == 1 gets
						// the attender-management screen; everyone else sees the plain member
						// list.
						if (Constant.currentUser != null
								&& activeBean.isUsePlugin == 1
								&& activeBean.type == TYPE_OFFLINE
								&& Constant.currentUser.id
										.equals(activeBean.user.id)) {
							Intent intent = new Intent(
									ActiveDetailActivity.this,
									ActiveManagerAttendersActivity.class);
							intent.putExtra("activeId", mId);
							intent.putExtra("pid", mPID);
							startActivity(intent);
						} else {
							Intent intent = new Intent(
									ActiveDetailActivity.this,
									ActiveJoinMemberActivity.class);
							intent.putExtra("activeId", mId);
							intent.putExtra("pid", mPID);
							intent.putExtra("isInterest", false);
							startActivity(intent);
						}
					}
				});

		findViewById(R.id.commentCountLayout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes the activity's current comment and join counts from activeBean,
						// not the locally adjusted counters.
						CommentActivity.actionShow(_activity, activeBean.id,
								"activity",
								activeBean.user.id, activeBean.user.nickName,
								"comment", true, activeBean.commentCount,
								activeBean.joinCount, mPID, activeBean.user.id);
					}
				});

		findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (activeBean != null) {
					// The same unsupported-type check as the interest button guards sharing.
					if (activeBean.type > active_type.length) {
						_activity.showToast("亲,该活动类型该版本不支持哦,赶紧下载新版本吧!");
					} else {
						MMAlert.showAlert(ActiveDetailActivity.this,
								getString(R.string.share),
								getResources().getStringArray(
										R.array.share_item), null,
								new MMAlert.OnAlertSelectId() {

									@Override
									public void onClick(int whichButton) {
										// Index 0 opens the in-app share editor; 1 and 2 send
										// through MainActivity.weChat, differing only in the
										// boolean given to WechatEntity.parse.
										switch (whichButton) {
										case 0:
											Intent i = new Intent(
													ActiveDetailActivity.this,
													ShareEditActivity.class);
											i.putExtra("username",
													activeBean.subject);
											i.putExtra("trendId",
													activeBean.id);
											// The image URL gets a size suffix, the same
											// convention used with _480x180 and _60x60 elsewhere
											// in this class.
											i.putExtra("img",
													activeBean.subject_img+"_450x180");
											i.putExtra("trendType", "activity");
											i.putExtra("shareUrl",
													activeBean.shareUrl);
											startActivity(i);
											break;
										case 1:
											MainActivity.weChat
													.sendMessageToWx(WechatEntity
															.parse(ActiveDetailActivity.this,
																	activeBean,
																	true));
											break;
										case 2:
											MainActivity.weChat
													.sendMessageToWx(WechatEntity
															.parse(ActiveDetailActivity.this,
																	activeBean,
																	false));
											break;
										}
									}
								});
					}
				}

			}
		});

		// All three includes reuse one header layout, so tvActiveIntro is looked up inside each
		// include view; a lookup on the activity would return only the first.
		mIncludeActiveWinning = findViewById(R.id.includeActiveWinning);
		tvActiveWinning = (TextView) mIncludeActiveWinning
				.findViewById(R.id.tvActiveIntro);
		tvActiveWinning.setText("中奖结果");

		mIncludeActiveIntro = findViewById(R.id.includeActiveIntro);
		tvActiveIntro = (TextView) mIncludeActiveIntro
				.findViewById(R.id.tvActiveIntro);
		tvActiveIntro.setText("活动说明");

		mincludeActiveTopicTitle = findViewById(R.id.includeActiveTopicTitle);
		tvActiveTopicTitle = (TextView) mincludeActiveTopicTitle
				.findViewById(R.id.tvActiveIntro);
		tvActiveTopicTitle.setText("活动讨论");

		// initView must run before loadData because the load callback writes into the views it
		// binds.
		initView();
		loadData();

	}

	/**
	 * Fills the single discussion preview from one feed item and then hides the support, comment
	 * and bottom bars, so only the post itself shows.
	 */
	protected void setDiscussView(SquareTrend discussion) {
		layoutActiveTopic.setVisibility(View.VISIBLE);
		tweetUserText.setText(discussion.screenName);
		// nameColor is expected without the hash, e.g. "ff0000" becomes "#ff0000".
		tweetUserText.setTextColor(Color.parseColor("#" + discussion.nameColor));
		tweetUserText.setTag(discussion.userId);
		// grade is 1-based: grade 1 picks LEVEL_ICONS[0], so grade must be between 1 and the icon
		// array's length.
		tweetUserText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				SquareTrend.LEVEL_ICONS[discussion.grade - 1], 0);
		if (TextUtils.isEmpty(discussion.medal)) {
			medal.setVisibility(View.GONE);
		} else {
			medal.setVisibility(View.VISIBLE);
			// The medal loads with no placeholder and no fade; these settings stay on the shared
			// mImageWorker, which is why the profile load below sets its own placeholder again.
			mImageWorker.setLoadingImage(null);
			mImageWorker.setImageFadeIn(false);
			mImageWorker.loadImage(discussion.medal, medal);
		}
		String url = discussion.profileImageUrl;
		mImageWorker.setLoadingImage(R.drawable.default_head);
		mImageWorker.loadImage(url + "_60x60", profileImage);
		// The click listeners set up in initActiveTopicView read this tag to open the user's fan
		// page.
		profileImage.setTag(discussion.userId);
		contentFor.setText("\"" + discussion.contentFor + "\"");
		// These fields go straight into setVisibility, so they must hold View visibility constants
		// such as View.VISIBLE or View.GONE.
		argueTag.setVisibility(discussion.isArgue);
		superTag.setVisibility(discussion.isSuper);
		featuredTag.setVisibility(discussion.isRecommend);
		voteTag.setVisibility(discussion.isVote);
		createTime.setText(ConvertUtils.getTimePassed(discussion.createdAt));
		TrendContent content = new TrendContent(discussion.contentType,
				discussion.content, null);
		trend.setContent(content, false);
		MediaUnit unit = new MediaUnit(mImageWorker, discussion.contentType,
				discussion.mediaName, discussion.mediaAlbum, discussion.mediaSource,
				discussion.mediaThumb, discussion.mediaUrl);
		media.setMediaUnit(unit);
		supportView.setVisibility(View.GONE);
		comments.setVisibility(View.GONE);
		findViewById(R.id.layoutBottom).setVisibility(View.GONE);
	}

	

	protected void startSubmitPhonePage() {
		Intent intent = new Intent(ActiveDetailActivity.this,
				ActiveSubmitPhoneActivity.class);
		intent.putExtra("activeId", mId);
		intent.putExtra("pid", mPID);
		// Request code 1 is matched in onActivityResult as the phone-submission return.
		startActivityForResult(intent, 1);
	}

	private ActivityInterestRequest activityInterestRequest;

	/**
	 * One request class serves both interest and attend; type only picks which updater reads the
	 * result. onProgress is the failure path here: it closes the dialog and shows the server's
	 * message.
	 */
	protected void postInterestOrAttend(final int type) {
		_activity.showProgress("提交中...");
		activityInterestRequest = new ActivityInterestRequest(_activity, mId,
				mPID, type);
		activityInterestRequest.isNeedLogin = true;
		new HttpAsyncTask(this, new OnUICallback() {

			@Override
			public void onProgress(int progressCode, String message) {
				_activity.dismisProgress();
				_activity.showToast(message);

			}

			@Override
			public void onGetResult(BaseRequest request) {
				_activity.dismisProgress();
				ActivityInterestRequest interestRequest = (ActivityInterestRequest) request;
				if (type == ActivityInterestRequest.TYPE_INTEREST) {
					updateInterestState(interestRequest);
				} else {
					updateAttendState(interestRequest);
				}
			}
		}).execute(activityInterestRequest);
	}

	/**
	 * request.isInterest reports the state after the server toggle: false undoes the mark and
	 * decrements, e.g. a count of 5 becomes 4, while true increments.
	 */
	public void updateInterestState(ActivityInterestRequest request) {
		if (request.isInterest == false) {
			imgInterest.setImageResource(R.drawable.active_detail_interest_bottom_bg);
			mInterestCount--;
			activeBean.isInteresting = 0;
		} else {
			imgInterest.setImageResource(R.drawable.active_detail_interest_bottom_bg_pressed);
			mInterestCount++;
			activeBean.isInteresting = 1;
		}
		tvInterestCount.setText(mInterestCount + "");
	}

	/**
	 * Attend results reuse the isInterest field; joining also calls attendCancelInterest, which
	 * may post a second request to drop the interest mark.
	 */
	public void updateAttendState(ActivityInterestRequest request) {
		if (request.isInterest == false) {
			imgAttendBG
					.setImageResource(R.drawable.active_detail_vote_bottom_bg);
			mJoinCount--;
		} else {
			imgAttendBG
					.setImageResource(R.drawable.active_detail_vote_bottom_bg_pressed);
			mJoinCount++;
			attendCancelInterest();
		}
		tvAttendCount.setText(mJoinCount + "");
	}

	private void initView() {
		layoutDetailInfo = findViewById(R.id.layoutDetailInfo);
		imgHead = (ImageView) findViewById(R.id.imgHead);
		imgHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (activeBean != null) {
					GalleryUrlActivity.actionShow(_activity,
							activeBean.subject_img, 0);
				}
			}
		});
		tvTheme = (TextView) findViewById(R.id.tvTheme);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvLocation = (TextView) findViewById(R.id.tvLocation);
		tvCost = (TextView) findViewById(R.id.tvCost);
		tvInterestCount = (TextView) findViewById(R.id.tvInterestCount);
		tvAttendCount = (TextView) findViewById(R.id.tvAttendCount);
		tvCommentCount = (TextView) findViewById(R.id.tvCommentCount);

		layoutActiveRule = findViewById(R.id.layoutActiveRule);
		tvActiveRule = (TextView) findViewById(R.id.tvActiveRule);
		tvLoadingMore = (TextView) findViewById(R.id.tvLoadingMore);
		tvLoadingMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLoadMore) {
					// 1000 lines acts as no limit when expanded; 2 matches the collapsed preview
					// that setDataForView checks for.
					tvActiveRule.setMaxLines(1000);
					tvLoadingMore.setText("点击收起");
					isLoadMore = false;

				} else {
					tvActiveRule.setMaxLines(2);
					tvLoadingMore.setText("点击展开");
					isLoadMore = true;
				}
			}
		});
		initActiveTopicView();

		layoutActiveWin = findViewById(R.id.layoutActiveWin);
		gridviewSupport = (InterGridView) findViewById(R.id.gridviewSupport);
		layoutActiveVote = findViewById(R.id.layoutActiveVote);
		progressCircuLeft = (MyProgressBar) findViewById(R.id.progressCircuLeft);
		progressCircuRight = (MyProgressBarRed) findViewById(R.id.progressCircuRight);
		roundImageLeft = (RoundedImageView) findViewById(R.id.roundImageLeft);
		roundImageRight = (RoundedImageView) findViewById(R.id.roundImageRight);
		tvNickNameLeft = (TextView) findViewById(R.id.tvNickNameLeft);
		tvNickNameRight = (TextView) findViewById(R.id.tvNickNameRight);
		// Looked up inside layoutActiveVote rather than on the activity.
		tvRefresh = (TextView) layoutActiveVote.findViewById(R.id.tvRefresh);
		tvRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The progress dialog is closed by either callback in getVoteResult.
				_activity.showProgress("刷新中...");
				getVoteResult();
			}
		});
		layoutActiveExplain = findViewById(R.id.layoutActiveExplain);
		tvActivePoster = (TextView) findViewById(R.id.tvActivePoster);
		tvActiveIdols = (TextView) findViewById(R.id.tvActiveIdols);

		tvActiveType = (TextView) findViewById(R.id.tvActiveType);
		tvActivePersons = (TextView) findViewById(R.id.tvActivePersons);
		tvActivePermission = (TextView) findViewById(R.id.tvActivePermission);

	}

	private void initActiveTopicView() {
		// layoutActiveTopic
		layoutActiveTopic = findViewById(R.id.layoutActiveTopic);
		medal = (ImageView) findViewById(R.id.medal);
		tweetUserText = (TextView) findViewById(R.id.user_name);
		// Both the user name and the avatar open the fan page for the userId that setDiscussView
		// stored in their tags.
		tweetUserText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FansDetailActivity.actionShow(_activity, v.getTag().toString(),
						false);
			}
		});
		trend = (TrendContentView) findViewById(R.id.content);
		profileImage = (ImageView) findViewById(R.id.user_img);
		profileImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FansDetailActivity.actionShow(_activity, v.getTag().toString(),
						false);
			}
		});
		createTime = (TextView) findViewById(R.id.create_time);
		contentFor = (TextView) findViewById(R.id.content_for);

		supportView = (SupportView) findViewById(R.id.supports);
		comments = (IdolCommentsView) findViewById(R.id.comments);
		media = (MediaView) findViewById(R.id.media);
		argueTag = (ImageView) findViewById(R.id.argue_tag);
		featuredTag = (ImageView) findViewById(R.id.featured_tag);
		superTag = (ImageView) findViewById(R.id.super_tag);
		voteTag = (ImageView) findViewById(R.id.vote_tag);
		findViewById(R.id.tvLoadingMoreDiscuss).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the full discussion list for the activity's pid.
						ActiveForumActivity.actionShow(_activity,
								activeBean.pid);
					}
				});
	}

	@SuppressLint("ResourceAsColor")
	protected void setDataForView() {
		layoutDetailInfo.setVisibility(View.VISIBLE);
		// 活动基本属性
		mImageWorker.setLoadingImage(R.drawable.pic_default);
		mImageWorker.loadImage(activeBean.subject_img + "_480x180", imgHead);
		tvTheme.setText(activeBean.subject);
		// Both ends use "MM/dd HH:mm", e.g. "05/01 10:00 - 05/02 18:00".
		tvTime.setText(ConvertUtils.dateString2String(activeBean.beginTime,
				"MM/dd HH:mm")
				+ " - "
				+ ConvertUtils.dateString2String(activeBean.endTime,
						"MM/dd HH:mm"));

		// Status 3 means expired; the bottom interest and attend buttons are hidden then.
		if (activeBean.activity_status == 3) {
			bottomButtonLayout.setVisibility(View.GONE);
		} else {
			bottomButtonLayout.setVisibility(View.VISIBLE);
		}

		// Location is shown only for offline and announcement types and only when a city is
		// present, as "city location".
		if (activeBean.type == TYPE_OFFLINE || activeBean.type == TYPE_ANNOUNCE) {
			if (!StringUtils.isEmpty(activeBean.city)) {
				tvLocation.setText(activeBean.city + " " + activeBean.location);
			} else {
				tvLocation.setVisibility(View.GONE);
			}
		} else {
			tvLocation.setVisibility(View.GONE);
		}

		if (activeBean.type == TYPE_OFFLINE) {
			if (StringUtils.isEmpty(activeBean.cost)) {
				tvCost.setVisibility(View.GONE);
			} else {
				tvCost.setText(activeBean.cost);
			}
		} else {
			tvCost.setVisibility(View.GONE);
		}

		// Seed the local counters that later actions adjust without reloading.
		mInterestCount = activeBean.interestCount;
		tvInterestCount.setText(activeBean.interestCount + "");
		mCommentCount = activeBean.commentCount;
		tvCommentCount.setText(activeBean.commentCount + "");
		mJoinCount = activeBean.joinCount;
		tvAttendCount.setText(activeBean.joinCount + "");

		// 活动规则

		if (activeBean.type == TYPE_VOTE) {
			if (StringUtils.isEmpty(activeBean.rule)) {
				layoutActiveRule.setVisibility(View.GONE);
			} else {
				tvActiveRule.setText(activeBean.rule);
			}

		} else {
			tvActiveRule.setText(activeBean.rule);
		}
		// The line count is only known after layout, so the check is posted to run once the
		// TextView has been measured; the expand link shows only past two lines.
		tvActiveRule.post(new Runnable() {

			@Override
			public void run() {
				if (tvActiveRule.getLineCount() > 2) {
					tvLoadingMore.setVisibility(View.VISIBLE);
				} else {
					tvLoadingMore.setVisibility(View.GONE);
				}
			}
		});

		// 中奖结果
		if (AndroidUtils.isEmpty(activeBean.winFans)) {
			layoutActiveWin.setVisibility(View.GONE);
		} else {
			layoutActiveWin.setVisibility(View.VISIBLE);
			adapter = new ActiveSupportAdapter(ActiveDetailActivity.this,
					activeBean.winFans);
			gridviewSupport.setAdapter(adapter);
		}

		// 投票
		progressCircuLeft.setTextColor(R.color.item_green_tag);
		progressCircuRight.setTextColor(R.color.item_red_tag);

		// 活动说明
		tvActivePoster.setText("活动发起 :" + activeBean.user.nickName);
		if (!AndroidUtils.isEmpty(activeBean.idols)) {
			// Builds "A,B," and drops the final character, so idols A and B give "A,B".
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < activeBean.idols.size(); i++) {
				sb.append(activeBean.idols.get(i).nickName + ",");
			}
			tvActiveIdols.setText("相关偶像 :"
					+ sb.toString().substring(0, sb.toString().length() - 1));
		}
		// Types up to the array's length map to index type - 1, e.g. type 1 reads active_type[0];
		// larger types show the upgrade message instead.
		tvActiveType
				.setText("活动类型 :"
						+ (activeBean.type <= active_type.length ? active_type[activeBean.type - 1]
								: "亲,该活动类型该版本不支持哦,赶紧下载新版本吧!"));
		if (activeBean.type == TYPE_OFFLINE) {
			tvActivePersons.setText("人数上限 :" + activeBean.limit);
		} else {
			tvActivePersons.setVisibility(View.GONE);
		}

		if (activeBean.type == TYPE_OFFLINE || activeBean.type == TYPE_ANNOUNCE) {
			if (StringUtils.isEmpty(activeBean.permission)) {
				tvActivePermission.setVisibility(View.GONE);
			} else {
				tvActivePermission.setText("参与权限 :" + activeBean.permission);
			}

		} else {
			tvActivePermission.setVisibility(View.GONE);
		}
		tvActivePermission.setVisibility(View.GONE);

		// 参与和感兴趣操作
		imgInterest = (ImageView) findViewById(R.id.imgInterest);
		if (activeBean.isInteresting == 0) {
			imgInterest
					.setImageResource(R.drawable.active_detail_interest_bottom_bg);
		} else {
			imgInterest
					.setImageResource(R.drawable.active_detail_interest_bottom_bg_pressed);
		}

		imgAttendBG = (ImageView) findViewById(R.id.imgAttendBG);
		if (activeBean.isJoin == 0) {
			imgAttendBG
					.setImageResource(R.drawable.active_detail_vote_bottom_bg);
		} else {
			imgAttendBG
					.setImageResource(R.drawable.active_detail_vote_bottom_bg_pressed);
		}
		// The attend icon and its description depend on type; vote and collect types also start
		// their result requests from here.
		imgAttend = (ImageView) findViewById(R.id.imgAttend);
		if (activeBean.type == TYPE_OFFLINE) {
			imgAttend
					.setImageResource(R.drawable.active_detail_offline_bottom);
			imgAttend.setContentDescription("报名");
		} else if (activeBean.type == TYPE_VOTE) {
			getVoteResult();
			imgAttend.setImageResource(R.drawable.active_detail_vote_bottom);
			imgAttend.setContentDescription("投票");
		} else if (activeBean.type == TYPE_ANSWER) {
			imgAttend.setImageResource(R.drawable.active_detail_answer_bottom);
			imgAttend.setContentDescription("答题");
			// Someone who has already answered sees a "view answers" icon instead.
			if (activeBean.isJoin == 1) { // 答题
				imgAttend
						.setImageResource(R.drawable.active_detail_see_answerbottom);
				imgAttend.setContentDescription("查看答案");
			}
		} else if (activeBean.type == TYPE_COLLECT) {
			imgAttend.setImageResource(R.drawable.active_detail_discuss_bottom);
			imgAttend.setContentDescription("讨论");
			getDiscussResult();
		} else if (activeBean.type == TYPE_WEB) {
			imgAttend.setImageResource(R.drawable.active_detail_web_bottom);
			imgAttend.setContentDescription("参加");
		} else {
			imgAttend.setImageResource(R.drawable.active_detail_attend_bottom);
			imgAttend.setContentDescription("参加");
		}
	}

	private TaskRequest<SquareTrend> request;
	Handler handler = new Handler();
	private TaskRequest<ActiveBean> mainRequest;
	private HttpTask refreshTask;
	private HttpTask task;

	/**
	 * Shows only the first trend of a successful feed response; an empty list or an error leaves
	 * the preview as it is.
	 */
	private BaseTask.TaskListener refreshListener = new BaseTask.TaskListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onPostResult(TaskResult result) {
			if (result.status == TaskResult.STATUS_OK) {
				final List<SquareTrend> trends = (List<SquareTrend>) result.collectionData;

				if (!AndroidUtils.isEmpty(trends)) {
					SquareTrend trend = (SquareTrend) result.collectionData.get(0);
					setDiscussView(trend);
				}

			}
		}

		@Override
		public void onError(int statusCode, String message) {
		}
	};

	/**
	 * Does nothing while a previous feed task is still running. Anonymous users send the locally
	 * stored idol ids with an empty token, logged-in users send the token with empty ids; the
	 * remaining positions get the activity pid, the fixed value 1 and an empty string.
	 */
	private void getDiscussResult() {
		request = new TaskRequest<SquareTrend>(new ApiInfo(
				"http://api.example/api", "/fans/feed_topic",
				ApiConfig.ACTIVE_FORUM_PARAMS),
				SquareTrend.class,
				TaskResult.TYPE_COLLECTION);

		if (task == null
				|| task.getStatus() != AsyncTask.Status.RUNNING) {
			Map<String, Object> params = request.getApiInfo().getParams();
			if (Constant.currentUser == null
					|| TextUtils.isEmpty(Constant.currentUser.accessToken)) {
				params.put(ApiConfig.ACTIVE_FORUM_PARAMS[0],
						IOUtils.readIdolsId(_activity));
				params.put(ApiConfig.ACTIVE_FORUM_PARAMS[1], "");
			}else {
				params.put(ApiConfig.ACTIVE_FORUM_PARAMS[0], "");
				params.put(ApiConfig.ACTIVE_FORUM_PARAMS[1], Constant.currentUser.accessToken);
			}
			params.put(ApiConfig.ACTIVE_FORUM_PARAMS[2], activeBean.pid);
			params.put(ApiConfig.ACTIVE_FORUM_PARAMS[3], 1); 
			params.put(ApiConfig.ACTIVE_FORUM_PARAMS[4], ""); 

			task = new HttpTask(_activity, refreshListener);
			task.execute(request);
		}
	}

	private void buildRequest() {
		// Rebuilt on every loadData call, which then fills the request's params.
		mainRequest = new TaskRequest<ActiveBean>(new ApiInfo(
				"http://api.example/api", "/activity/activity_info",
				ApiConfig.ACTIVITY_DETAIL_PARAMS, 1),
				ActiveBean.class,
				TaskResult.TYPE_SINGLE);
	}

	/**
	 * Skips the request while an earlier detail load is still running. The token position gets an
	 * empty string when no user is logged in or the token is empty.
	 */
	private void loadData() {
		buildRequest();
		showProgress("加载中...");
		if (refreshTask == null
				|| refreshTask.getStatus() != AsyncTask.Status.RUNNING) {
			Map<String, Object> params = mainRequest.getApiInfo().getParams();
			if (params == null) {
				params = new HashMap<String, Object>();
				mainRequest.getApiInfo().setParams(params);
			}
			params.put(ApiConfig.ACTIVITY_DETAIL_PARAMS[0], mId);
			params.put(ApiConfig.ACTIVITY_DETAIL_PARAMS[1], mPID);
			if (Constant.currentUser == null
					|| TextUtils.isEmpty(Constant.currentUser.accessToken)) {
				params.put(ApiConfig.ACTIVITY_DETAIL_PARAMS[2], "");
			}else {
				params.put(ApiConfig.ACTIVITY_DETAIL_PARAMS[2], Constant.currentUser.accessToken);
			}
			refreshTask = new HttpTask(this, new BaseTask.TaskListener() {
				@Override
				public void onPostResult(TaskResult result) {
					_activity.dismisProgress();
					// A null result leaves the views as they are; only a non-null bean fills the
					// page.
					activeBean = (ActiveBean) result.singleData;
					if (activeBean != null) {
						setDataForView();
					}
				}

				@Override
				public void onError(int statusCode, String message) {
					_activity.dismisProgress();
				}
			});
			refreshTask.execute(mainRequest);
		}
	}

	/**
	 * Fetches the activity's URL and opens it in the browser. The join is counted once, only when
	 * isJoin is still 0, but attendCancelInterest runs on every success.
	 */
	public void getWebUrlResult() {
		showProgress("加载中...");
		new HttpAsyncTask(this, new OnUICallback() {

			@Override
			public void onProgress(int progressCode, String message) {
				_activity.dismisProgress();
				_activity.showToast("获取网页类活动失败，请稍后再试");

			}

			@Override
			public void onGetResult(BaseRequest request) {
				_activity.dismisProgress();
				ActiveWebRequest activeWebRequest = (ActiveWebRequest) request;
				AndroidUtils.openUriInBrowser(_activity,
						activeWebRequest.webUrl);
				if (activeBean.isJoin == 0) {
					mJoinCount++;
					tvAttendCount.setText(mJoinCount + "");
					activeBean.isJoin = 1;
				}
				attendCancelInterest();
			}
		}).execute(new ActiveWebRequest(this, mId, mPID));
	}

	/**
	 * Shows no progress dialog itself; callers that want one show it first, and both callbacks
	 * close it.
	 */
	public void getVoteResult() {
		new HttpAsyncTask(this, new OnUICallback() {
			@Override
			public void onProgress(int progressCode, String message) {
				_activity.dismisProgress();
				_activity.showToast("获取投票结果失败");

			}

			@Override
			public void onGetResult(BaseRequest request) {
				_activity.dismisProgress();
				ActiveVoteResultRequest activeVoteResultRequest = (ActiveVoteResultRequest) request;
				setVoteView(activeVoteResultRequest.users);

			}
		}).execute(new ActiveVoteResultRequest(this, mId, mPID));
	}

	/**
	 * Only a list of exactly two users is drawn, though the layout becomes visible for any list.
	 * Shares use integer division: 3 and 1 votes give 75 and 25, while 1 and 2 give 33 and 66. A
	 * zero total sets both to 0 so that no division by zero happens.
	 */
	protected void setVoteView(ArrayList<User> users) {
		mVoteUser = users;
		layoutActiveVote.setVisibility(View.VISIBLE);
		if (users.size() == 2) {
			int totalVoteCount = users.get(0).vote_count
					+ users.get(1).vote_count;
			progressCircuLeft.setText(users.get(0).vote_count + "");
			if (totalVoteCount == 0) {
				progressCircuLeft.setProgress(0);
			} else {
				progressCircuLeft.setProgress((users.get(0).vote_count * 100)
						/ totalVoteCount);
			}
			mImageWorker.setImageFadeIn(false);
			mImageWorker.setLoadingImage(R.drawable.vote_default_head);
			mImageWorker.loadImage(users.get(0).headUrl, roundImageLeft);
			tvNickNameLeft.setText(users.get(0).nickName);

			progressCircuRight.setText(users.get(1).vote_count + "");
			if (totalVoteCount == 0) {
				progressCircuRight.setProgress(0);
			} else {
				progressCircuRight.setProgress((users.get(1).vote_count * 100)
						/ totalVoteCount);
			}
			mImageWorker.setImageFadeIn(false);
			mImageWorker.setLoadingImage(R.drawable.vote_default_head);
			mImageWorker.loadImage(users.get(1).headUrl, roundImageRight);
			tvNickNameRight.setText(users.get(1).nickName);
		}
	}

	/**
	 * Opens the publish screen with the fetched theme, the first idol if there is one, and the
	 * ids; its return is matched on CollectCode.
	 */
	public void getActiveTheme() {
		showProgress("获取活动主题中");
		new HttpAsyncTask(this, new OnUICallback() {
			@Override
			public void onProgress(int progressCode, String message) {
				_activity.dismisProgress();
				_activity.showToast("获取活动主题失败,请稍后再试");

			}

			@Override
			public void onGetResult(BaseRequest request) {
				_activity.dismisProgress();
				GetActiveThemeRequest getActiveThemeRequest = (GetActiveThemeRequest) request;
				Intent intent = new Intent(_activity,
						SquarePublishTextActivity.class);

				if (!AndroidUtils.isEmpty(activeBean.idols)) {
					intent.putExtra("idol", activeBean.idols.get(0));
				}
				intent.putExtra("activeId", mId);
				intent.putExtra("pid", mPID);
				intent.putExtra("activeTheme", getActiveThemeRequest.theme);
				intent.putExtra("isFromFunsFlow", true);
				_activity.startActivityForResult(intent,
						CollectCode);

			}
		}).execute(new GetActiveThemeRequest(_activity, mPID, mId));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume and onPause are paired across the two lifecycle methods.
		MobclickAgent.onResume(this);
	}

	/**
	 * Uses up the application's isPublishActive flag: it counts one join and clears the flag, so
	 * repeated calls do not count the same publish twice.
	 */
	public void attendActiveRefresh() {
		if (application.isPublishActive) {
			mJoinCount++;
			tvAttendCount.setText(mJoinCount + "");
			attendCancelInterest();
			application.isPublishActive = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK adds one join before the request code is checked, so every branch below
		// assumes the count has already moved.
		if (resultCode == RESULT_OK) {
			mJoinCount++;
			tvAttendCount.setText(mJoinCount + "");
			if (requestCode == 0) { // 投票
				_activity.showProgress("刷新中...");
				attendCancelInterest();
				// The vote result is fetched again so the new vote shows; the dialog shown above
				// is closed by getVoteResult's callbacks.
				getVoteResult();
			} else if (requestCode == 1) { // 提交手机号返回
				attendCancelInterest();
			} else if (requestCode == CollectCode) { // 召集
				attendCancelInterest();
			} else if (requestCode == ActiveAnswerActivity.REQUESTCODE) { // 答题
				attendCancelInterest();
				imgAttend
						.setImageResource(R.drawable.active_detail_see_answerbottom);
				imgAttend.setContentDescription("查看答案");
			}
		}
	}

	/**
	 * imgAttendBG is assigned only in setDataForView, so this does nothing before the first load.
	 * If the user is still marked interested, posting TYPE_INTEREST toggles that off; setting
	 * isJoin then makes the interest button refuse further taps.
	 */
	public void attendCancelInterest() {
		if (null != imgAttendBG) {
			imgAttendBG
					.setImageResource(R.drawable.active_detail_vote_bottom_bg_pressed);
			if (activeBean.isInteresting == 1) {
				postInterestOrAttend(ActivityInterestRequest.TYPE_INTEREST);
			}
			activeBean.isJoin = 1;
		}
	}

	@Override
	protected void bindMediaService() {
		super.bindMediaService();
		Intent i = new Intent(this, MediaService.class);
		// Binds through the application context, and unbindMediaService unbinds through the same
		// context, so both calls use one binding.
		getApplicationContext().bindService(i, conn, BIND_AUTO_CREATE);
	}

	@Override
	protected void unbindMediaService() {
		super.unbindMediaService();
		getApplicationContext().unbindService(conn);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference so it does not outlive this instance.
		activeDetailActivityInstance = null;
	}
}
