/*
 * Runs the screen where a user writes a square post: text plus at most one voice, picture or link
 * attachment, tied to one idol. The requestCode field records which attachment is showing. Child
 * screens return their data through onActivityResult into showContentFromPage or
 * showImgFromCamaraOrPhoto, and the show*Layout methods set requestCode whenever they switch the
 * visible panel. Publishing runs isChooseIdol, then netPublish derives a content type and uploads
 * any voice or picture through upload, and publish then sends a SquarePublishRequest. The
 * super-publish button first checks how many props remain and sends with send_type 1; the plain
 * button sends with 0.
 */
package com.sybeno.superidol.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.ErrorMsg;
import com.sybeno.superidol.base.HttpAsyncTask;
import com.sybeno.superidol.metadata.ContentType;
import com.sybeno.superidol.metadata.FriendBean;
import com.sybeno.superidol.metadata.User;
import com.sybeno.superidol.record.SoundMeter;
import com.sybeno.superidol.request.SquarePublishRequest;
import com.sybeno.superidol.request.StoreSuperPostRemainRequest;
import com.sybeno.superidol.request.UploadRequest;
import com.sybeno.superidol.utils.IOUtils;
import com.sybeno.superidol.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @description 广场发布消息
 */
@SuppressLint("NewApi")
public class SquarePublishActivity extends CamaraActivity {

	/**
	 * Request codes for child screens, also stored in requestCode to say which attachment is
	 * present; squarePublishText means text only.
	 */
	public static final int squarePublish = 1;

	public static final int squarePublishVoice = 2;

	public static final int squarePublishCamara = 3;

	public static final int squarePublishImg = 4;

	public static final int squarePublishLink = 5;

	public static final int squarePublishText = 6;

	public static final int TAKE_PICTURE = 7;

	/**
	 * Request code for the idol picker; its result updates idolId, idolName, position and
	 * idolFromActive.
	 */
	public static final int chooseIdol = 8;

	private TextView tvContent;

	private TextView mTvIdol;

	/**
	 * Default idol entry, inserted at index 0 of idolData in onCreate.
	 */
	private FriendBean friend;

	private List<FriendBean> idolData;

	private View addLayout;

	private View haveAddImgLayout;

	private View haveAddVoiceLayout;

	private View haveAddLinkLayout;

	private boolean isPlay = false;

	private ImageView imgVideoPlay;

	private ImageView imgFromPhoto;

	private SoundMeter mSensor;

	private TextView tvPlayTime;

	private TextView tvLink;

	private TextView tvFrom;

	/**
	 * Index sent to SquareIdolGridActivity and replaced by the index it returns.
	 */
	private int position = 0;

	/**
	 * Current attachment mode. It starts at 0, which falls to the default branches of netPublish
	 * just as squarePublishText does.
	 */
	private int requestCode;

	private String content;

	private String idolId;

	private String picture;

	private String contentType;

	private String audio;

	private String video;

	private String music;

	private String app;

	/**
	 * Name of the recorded voice; SoundMeter plays or deletes it, and IOUtils turns it into the
	 * cached file path for upload.
	 */
	private String voiceName;

	private String voiceTime;

	private String linkName;

	private String fetchPicture;

	private String fetchTitle;

	private String activeId;

	private String mPID;

	private String activeTheme;

	private String idolName;

	private User idolFromActive;

	/**
	 * The publish task in flight; publish cancels it before starting a new one.
	 */
	private AsyncTask<Object, Object, BaseRequest> asyncTask;

	/**
	 * An idolName equal to this value makes isChooseIdol show its reminder dialog; the default
	 * friend gets this name in onCreate.
	 */
	public static final String KUAINAN_ACCOUNT = "idol-account@publisher.example";

	/**
	 * Cleared by the first reminder in isChooseIdol, so the reminder appears at most once per
	 * activity instance.
	 */
	protected boolean isShowAlert = true;

	private SquarePublishRequest publishRequest;

	private UploadRequest uploadRequest;

	/**
	 * 0 for a normal post, 1 for a super post; publish passes it into SquarePublishRequest.
	 */
	private int send_type = 0;

	/**
	 * Cleared once the user confirms a super post, so later super posts in this instance skip the
	 * dialog.
	 */
	protected boolean isShowSuperPublishAlert = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square_publish);
		idolFromActive = (User) getIntent()
				.getSerializableExtra("idol");
		activeId = getIntent().getStringExtra("activeId");
		mPID = getIntent().getStringExtra("pid");
		activeTheme = getIntent().getStringExtra("activeTheme");
		tvContent = (TextView) findViewById(R.id.etContent);
		mTvIdol = (TextView) findViewById(R.id.tvIdol);

		// Requires mNotShowIdols to be non-empty. The list element itself is edited, not a copy,
		// so its new nickname, name and head URL are seen by any other holder of that object.
		friend = application.mNotShowIdols.get(0);
		friend.idol.nickName = "快乐男声";
		friend.idol.name = "idol-account@publisher.example";
		friend.idol.headUrl = "http://head.cdn.example/1372292013116184716797";
		// A null query result is replaced with an empty list so the default entry can still be
		// inserted at index 0. Position 0 in the picker is therefore always the default idol.
		idolData = application.mDb.queryAttentionIdols();
		if (idolData == null) {
			idolData = new ArrayList<FriendBean>();

		}
		idolData.add(0, friend);

		// With no "idol" extra the default entry is preselected. Its name matches KUAINAN_ACCOUNT,
		// so the first publish tap shows the reminder.
		if (idolFromActive==null) {
			idolId = idolData.get(0).idol.id;
			idolName = idolData.get(0).idol.name;
			mTvIdol.setText("相关偶像:"
					+ idolData.get(0).idol.nickName);
		} else {
			idolId = idolFromActive.id;
			idolName = idolFromActive.name;
			mTvIdol.setText("相关偶像:" + idolFromActive.nickName);
		}

		findViewById(R.id.navigation).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.btnPublish).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean isChooseIdol =isChooseIdol();
						if (isChooseIdol) {
							send_type=0;
							netPublish();
						}
					}

				});
		// A super post first asks the server how many props remain. onProgress is the failure path
		// here and shows the server message. A remain above 0 leads to superPost; 0 or less offers
		// the store.
		findViewById(R.id.btnSuperPublish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_activity.showProgress("发布中...");
				new HttpAsyncTask(_activity,new OnUICallback(){

					@Override
					public void onProgress(int progress, String msg) {
						_activity.dismisProgress();
						_activity.showToast(msg);
					}

					@Override
					public void onGetResult(BaseRequest result) {
						StoreSuperPostRemainRequest request = (StoreSuperPostRemainRequest) result;
						if (request.remain > 0) {
							_activity.dismisProgress();
							superPost();
						} else {
							_activity.dismisProgress();
							showAlertIsBuy();
						}
					}
					
				}).execute(new StoreSuperPostRemainRequest(_activity, StoreSuperPostRemainRequest.SUPER_PUBLISH));
			}
		});
		// Plays back the recorded voice for the preview panel.
		mSensor = new SoundMeter(SquarePublishActivity.this);
		addLayout = findViewById(R.id.addLayout);
		imgVideoPlay = (ImageView) findViewById(R.id.imgVideoPlay);
		imgFromPhoto = (ImageView) findViewById(R.id.imgFromPhoto);
		findViewById(R.id.idolsLayout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startIdolsActivity();
					}
				});
		// Text is edited on a separate screen. It returns result code 1 under squarePublishText,
		// and onActivityResult passes that to showContentFromPage.
		findViewById(R.id.contentLayout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(_activity,
								SquarePublishTextActivity.class);
						intent.putExtra("context", tvContent.getText()
								.toString().trim());
						// The activity extras are passed along only when this post belongs to an
						// activity.
						if (!StringUtils.isEmpty(activeId)) {
							if (idolFromActive != null) {
								intent.putExtra("idol",
										idolFromActive);
							}
							intent.putExtra("activeId", activeId);
							intent.putExtra("pid", mPID);
							intent.putExtra("activeTheme",
									activeTheme);
						}
						startActivityForResult(intent, squarePublishText);
					}
				});
		findViewById(R.id.locationLayout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(_activity,
								SquareNearLocatoinActivity.class);
						startActivity(intent);
					}
				});
		// Tapping the voice panel toggles playback, using isPlay to choose between start and stop.
		haveAddVoiceLayout = findViewById(R.id.haveAddVoiceLayout);
		haveAddVoiceLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isPlay) {
					start();
				} else {
					stop();
				}
			}
		});
		haveAddImgLayout = findViewById(R.id.haveAddImgLayout);
		haveAddLinkLayout = findViewById(R.id.haveAddLinkLayout);
		// Needs addLayout and the three "have added" panels already found; it hides all but
		// addLayout.
		showAddLayout();
		tvPlayTime = (TextView) findViewById(R.id.tvPlayTime);
		tvLink = (TextView) findViewById(R.id.tvLink);
		tvFrom = (TextView) findViewById(R.id.tvFrom);
		findViewById(R.id.addVoiceLayout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SquarePublishActivity.this,
								SquarePublishVoiceActivity.class);
						startActivityForResult(intent, squarePublishVoice);
					}
				});

		findViewById(R.id.addImgLayout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showDialog();
					}

				});
		findViewById(R.id.addLinkLayout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SquarePublishActivity.this,
								SquarePublishLinkActivity.class);
						startActivityForResult(intent, squarePublishLink);
					}
				});
		findViewById(R.id.btnDelRecord).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						delRecord();
					}
				});
		findViewById(R.id.btnDelImg).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						delImg();
					}
				});
		findViewById(R.id.btnDelLink).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						delLink();
					}
				});
		// "isFrom" uses the same codes as a child page result, so the screen can open prefilled.
		// tvPlayTime, tvLink and tvFrom must be found before this call. A non-empty imgPath
		// attaches that image and sets requestCode to squarePublishImg, or to squarePublishCamara
		// for a camera shot.
		Intent intent = getIntent();
		if (intent != null) {
			int from = intent.getIntExtra("isFrom", 0);
			requestCode = intent.getIntExtra("requestCode", 0);
			showContentFromPage(from, intent);
			camaraPath = intent.getStringExtra("imgPath");
			if (!StringUtils.isEmpty(camaraPath)) {
				processPhoto(camaraPath);
				imgFromPhoto.setImageBitmap(bitmap);
				showHaveAddImgLayout();
				if (intent.getIntExtra("requestCode", 0) == squarePublishCamara) {
					requestCode = squarePublishCamara;
				}
			}
		}
	}

	private void showAlertIsBuy() {
		new AlertDialog.Builder(_activity).setMessage("您尚未购买超级发帖道具，现在购买?")
		.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent=new Intent(_activity, StorePublishMsgActivity.class);
				intent.putExtra("props_type", "super_post");
				startActivity(intent);
			}
		}).setNegativeButton("下次再说", null)
		.show();
	}

	/**
	 * The first call asks for confirmation and checks the idol before sending. After a
	 * confirmation, later calls send at once with send_type 1.
	 */
	protected void superPost() {
		if (isShowSuperPublishAlert) {
			new AlertDialog.Builder(_activity)
			.setTitle("超级发帖")
			.setMessage("确定使用超级发帖道具么?")
			.setPositiveButton("确认", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					isShowSuperPublishAlert = false;
					boolean isChooseIdol =isChooseIdol();
					if (isChooseIdol) {
						send_type = 1;
						netPublish();
					}
				}
			}).setNegativeButton("取消", null).show();
		} else {
			send_type = 1;
			netPublish();
		}
	}

	/**
	 * Returns true only when an idol id is set and the reminder is not due. Trace: the default
	 * idol is selected and isShowAlert is true, so the dialog appears and the result is false; on
	 * the next tap isShowAlert is false, so the result is true. An empty id shows a toast and
	 * returns false.
	 */
	public boolean isChooseIdol() {
		if(StringUtils.isEmpty(idolId)){
			_activity.showToast("您还没有选择您喜欢的偶像哦");
		}else if (idolName.equals(KUAINAN_ACCOUNT) && isShowAlert) {
			isShowAlert = false;
			new AlertDialog.Builder(_activity).setTitle("相关偶像").setMessage("选择你想对话的相关偶像，你的偶像才能看到你的文字哦")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							startIdolsActivity();
						}
					}).show();
		}else{
			return true;
		}
		return false;
	}

	/**
	 * The picker's result comes back under chooseIdol and is handled in onActivityResult.
	 */
	protected void startIdolsActivity() {
		Intent intent = new Intent(_activity,
				SquareIdolGridActivity.class);
		intent.putExtra("position", position);
		if (idolFromActive != null) {
			intent.putExtra("Idol", idolFromActive);
		}
		startActivityForResult(intent, chooseIdol);
	}

	/**
	 * picture and audio are reset on every call, so a retry never sends a URL from an earlier
	 * upload. They are refilled only by upload.
	 */
	protected void netPublish() {
		content = tvContent.getText().toString().trim();
		contentType = ContentType.text.toString();
		picture = "";
		audio = "";
		video = "";
		music = "";
		app = "";

		// Content type comes from whether there is text and from requestCode. Example: text "hi"
		// with squarePublishImg gives text_picture plus a picture upload of camaraPath. Text with
		// a link gives text_link and no upload.
		if (!StringUtils.isEmpty(content)) {
			switch (requestCode) {
			case squarePublishVoice:
				contentType = ContentType.text_audio.toString();
				uploadRequest = new UploadRequest(this,
						IOUtils.getDishCacheAudioPath(_activity, voiceName),
						ContentType.audio.toString());
				break;
			case squarePublishCamara:
			case squarePublishImg:
				contentType = ContentType.text_picture.toString();
				uploadRequest = new UploadRequest(this, camaraPath,
						ContentType.picture.toString());
				break;
			case squarePublishLink:
				contentType = ContentType.text_link.toString();
				break;
			default:
				contentType = ContentType.text.toString();
				break;
			}
		} else {
			// Without text the type is the bare attachment type. With no attachment it is "",
			// which is then rejected as an empty post.
			switch (requestCode) {
			case squarePublishVoice:
				contentType = ContentType.audio.toString();
				uploadRequest = new UploadRequest(this,
						IOUtils.getDishCacheAudioPath(_activity, voiceName),
						contentType);
				break;
			case squarePublishCamara:
			case squarePublishImg:
				contentType = ContentType.picture.toString();
				uploadRequest = new UploadRequest(this, camaraPath, contentType);
				break;
			case squarePublishLink:
				contentType = ContentType.link.toString();
				break;
			default:
				contentType = "";
				break;
			}
		}
		if (StringUtils.isEmpty(contentType)) {
			showToast("发布内容不能为空");
		} else {
			_activity.showProgress("发布中...");
			// Voice and picture posts upload the file first, and publish runs from the upload
			// callback. Link and text posts publish directly.
			switch (requestCode) {
			case squarePublishVoice:
				upload(uploadRequest, ContentType.audio.toString());

				break;
			case squarePublishCamara:
			case squarePublishImg:
				upload(uploadRequest, ContentType.picture.toString());
				break;
			default:
				publish();
				break;
			}
		}
	}

	/**
	 * On success the returned url is stored in picture or audio, chosen by type, and then publish
	 * sends the post. onProgress is the failure path and ends the progress dialog without
	 * publishing.
	 */
	public void upload(final UploadRequest request, final String type) {
		HttpAsyncTask uploadTask = new HttpAsyncTask(this, new OnUICallback() {

			@Override
			public void onProgress(int progress, String msg) {
				_activity.dismisProgress();
				_activity.showToast("图片上传失败,请稍后再试");
			}

			@Override
			public void onGetResult(BaseRequest result) {
				UploadRequest request = (UploadRequest) result;
				if (type.equals(ContentType.picture.toString())) {
					picture = request.url;
				} else if (type.equals(ContentType.audio.toString())) {
					audio = request.url;
				}
				publish();
			}
		});
		uploadTask.execute(uploadRequest);

	}

	/**
	 * Empty optional fields are sent as "" rather than null.
	 */
	public void publish() {
		if (StringUtils.isEmpty(linkName)) {
			linkName = "";
		}
		if (StringUtils.isEmpty(activeId)) {
			activeId = "";
		} else {
			// An activity post with a theme gets the theme wrapped in '#' in front. Example: theme
			// "abc" and content "hi" give "#abc#hi". netPublish reloads content from the text
			// view, so the prefix does not pile up across taps.
			if (!StringUtils.isEmpty(activeTheme)) {// 广场动态帖子
				content = "#" + activeTheme + "#" + content;
			}
		}
		if (StringUtils.isEmpty(mPID)) {
			mPID = "";
		}
		if (StringUtils.isEmpty(voiceTime)) {
			voiceTime = "";
		}
		if (StringUtils.isEmpty(fetchTitle)) {
			fetchTitle = "";
		}
		publishRequest = new SquarePublishRequest(this, contentType,
				idolId, content, picture, audio, "", "", "", linkName,
				fetchTitle, activeId, mPID, voiceTime,
				send_type);
		// Only one publish task is kept; a newer tap cancels the older one.
		if (asyncTask != null) {
			asyncTask.cancel(true);
		}
		asyncTask = new HttpAsyncTask(this, new OnUICallback() {

			@Override
			public void onProgress(int progress, String msg) {
				_activity.dismisProgress();
				// A failure message equal to ErrorMsg "20221" opens the buy dialog instead of the
				// generic failure toast.
				if (msg.equals(new ErrorMsg("20221").toString())) {
					showAlertIsBuy();
				}else {
					_activity.showToast("发布失败,请稍后再试");
				}
			}

			@Override
			public void onGetResult(BaseRequest result) {
				SquarePublishRequest request = (SquarePublishRequest) result;
				_activity.dismisProgress();
				_activity.showToast("发布成功");
				// The caller receives RESULT_OK and this screen closes. For an activity post the
				// activity detail screen is also flagged and refreshed, and the comment screen
				// opens for the returned square trend, or else for the idol trend.
				setResult(RESULT_OK);
				finish();
				if (!StringUtils.isEmpty(activeId)) {// 广场动态帖子
					application.isPublishActive = true;// 通知刷新参与活动广场动态
					ActiveDetailActivity.activeDetailActivityInstance
							.attendActiveRefresh();
					if (request.squareTrend != null) {// 跳转到评论页面
						CommentActivity.actionShow(_activity,
								request.squareTrend.id, "fans_feed",
								request.squareTrend.userId,
								request.squareTrend.screenName, "comment",
								false, request.squareTrend.commentCount,
								request.squareTrend.supportCount,
								request.squareTrend.userId);
					} else if (request.idolTrend != null) {
						CommentActivity.actionShow(_activity,
								request.idolTrend.id, "idol_feed",
								request.idolTrend.userId,
								request.idolTrend.screenName, "comment",
								false, request.idolTrend.commentCount,
								request.idolTrend.supportCount,
								request.idolTrend.userId);
					}

				}
			}
		});
		asyncTask.execute(publishRequest);
	}

	/**
	 * Only a camera shot has its file deleted; a gallery picture's file is left alone. Resetting
	 * to squarePublishText makes netPublish treat the post as text only.
	 */
	protected void delImg() {
		showAddLayout();
		if (requestCode == squarePublishCamara) {
			if (!StringUtils.isEmpty(camaraPath)) {
				File file = new File(camaraPath);
				if (file != null && file.exists()) {
					file.delete();
				}
			}
		}
		camaraPath = "";
		requestCode = squarePublishText;
	}

	/**
	 * Exactly one of the four panels is visible after each show* method.
	 */
	public void showAddLayout() {
		addLayout.setVisibility(View.VISIBLE);
		haveAddVoiceLayout.setVisibility(View.GONE);
		haveAddImgLayout.setVisibility(View.GONE);
		haveAddLinkLayout.setVisibility(View.GONE);
	}

	public void showHaveAddVoiceLayout() {
		requestCode = squarePublishVoice;
		addLayout.setVisibility(View.GONE);
		haveAddVoiceLayout.setVisibility(View.VISIBLE);
		haveAddImgLayout.setVisibility(View.GONE);
		haveAddLinkLayout.setVisibility(View.GONE);
	}

	/**
	 * Sets requestCode to squarePublishImg even for camera shots, so callers that need
	 * squarePublishCamara set it again afterwards.
	 */
	public void showHaveAddImgLayout() {
		requestCode = squarePublishImg;
		addLayout.setVisibility(View.GONE);
		haveAddVoiceLayout.setVisibility(View.GONE);
		haveAddImgLayout.setVisibility(View.VISIBLE);
		haveAddLinkLayout.setVisibility(View.GONE);
	}

	public void showHaveAddLinkLayout() {
		requestCode = squarePublishLink;
		addLayout.setVisibility(View.GONE);
		haveAddVoiceLayout.setVisibility(View.GONE);
		haveAddImgLayout.setVisibility(View.GONE);
		haveAddLinkLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The finish listener calls stop, so the icon and isPlay reset when playback ends by itself.
	 */
	public void start() {
		mSensor.startPlay(voiceName);
		mSensor.setOnPlayFinishedListener(new SoundMeter.OnPlayFinishedListener() {
			@Override
			public void onPlayFinished() {
				stop();
			}
		});
		imgVideoPlay.setImageResource(R.drawable.btn_voice_pause);
		isPlay = true;
	}

	public void stop() {
		mSensor.stopPlay(voiceName);
		imgVideoPlay.setImageResource(R.drawable.btn_voice_play);
		isPlay = false;
	}

	/**
	 * Deletes the recording through SoundMeter and returns the screen to text-only mode.
	 */
	public void delRecord() {
		mSensor.delRecord(voiceName);
		showAddLayout();
		requestCode = squarePublishText;
	}

	public void delLink() {
		showAddLayout();
		requestCode = squarePublishText;
	}

	/**
	 * The parameter requestCode shadows the field. Result code 1 carries text, voice or link data.
	 * RESULT_OK comes from the idol picker or from the camera and gallery screens. Any other
	 * result code is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 1) {
			showContentFromPage(requestCode, data);
		} else if (resultCode == RESULT_OK) {
			if (requestCode == chooseIdol) {
				position = data.getIntExtra("position", 0);
				String nickName = data.getStringExtra("nickName");
				idolId = data.getStringExtra("idolId");
				idolName = data.getStringExtra("idolName");
				idolFromActive =(User) data
						.getSerializableExtra("Idol");
				mTvIdol.setText("相关偶像:" + nickName);
			} else {
				showImgFromCamaraOrPhoto(requestCode, data);
			}
		}
	}

	public void showImgFromCamaraOrPhoto(int requestCode, Intent data) {
		if (requestCode == squarePublishCamara) {
			processCamara(data);
			imgFromPhoto.setImageBitmap(bitmap);
			showHaveAddImgLayout();
			// Restores the camera code that showHaveAddImgLayout overwrote. delImg relies on it to
			// delete the shot's file.
			this.requestCode = squarePublishCamara;
		} else if (requestCode == squarePublishImg) {
			processPhoto(data);
			imgFromPhoto.setImageBitmap(bitmap);
			showHaveAddImgLayout();
		}
	}

	/**
	 * Also called from onCreate with the "isFrom" extra. Any code other than the three handled
	 * here is ignored.
	 */
	public void showContentFromPage(int requestCode, Intent data) {
		if (requestCode == squarePublishVoice) {
			voiceName = data.getStringExtra("voiceName");
			voiceTime = data.getStringExtra("voiceTime");
			tvPlayTime.setText(voiceTime);
			showHaveAddVoiceLayout();
		} else if (requestCode == squarePublishLink) {
			linkName = data.getStringExtra("linkName");
			fetchTitle = data.getStringExtra("title");
			fetchPicture = data.getStringExtra("picture");
			tvLink.setText(linkName);
			tvFrom.setText(fetchTitle);
			showHaveAddLinkLayout();
		} else if (requestCode == squarePublishText) {
			content = data.getStringExtra("content");
			tvContent.setText(content);
		}
	}

	@Override
	protected void onPause() {
		// MobclickAgent pause and resume are paired so analytics sessions track this screen.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

}
