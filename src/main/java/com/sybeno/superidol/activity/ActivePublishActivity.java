/*
 * Lets the user fill in and publish an activity for a chosen idol, with a required poster image.
 * onCreate wires each row to a sub-screen started for a result, and onActivityResult copies the
 * returned values into fields and labels. The publish button checks the idol, theme, time and, for
 * type 1, the location, then calls netPublish. That uploads the poster first, and only its success
 * callback calls publish(), which sends the activity with the uploaded image URL. On success the
 * local poster file is deleted and the screen closes.
 */
package com.sybeno.superidol.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.HttpAsyncTask;
import com.sybeno.superidol.metadata.ContentType;
import com.sybeno.superidol.metadata.FriendBean;
import com.sybeno.superidol.metadata.User;
import com.sybeno.superidol.request.ActivePublishRequest;
import com.sybeno.superidol.request.UploadRequest;
import com.sybeno.superidol.utils.StringUtils;
import com.sybeno.superidol.widget.MMAlert;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends the camera/cropper screen, which supplies camaraPath, bitmap, processCamara and the
 * image picker dialog used for the poster.
 */
public class ActivePublishActivity extends CamaraCropperActivity {

	private static final int MMAlertSelect1 = 0;
	
	private static final int MMAlertSelect2 = 1;
	
	private static final int MMAlertSelect3 = 2;
	
	private static final int MMAlertSelect4 = 3;
	
	private static final int MMAlertSelect5 = 4;
	
	private TextView tvEditActive;
	
	private TextView tvActiveTime;
	
	/**
	 * Activity type sent to the server as a string; the type dialog only ever sets it to 1 or 3,
	 * and it starts at 1.
	 */
	private int active_type = 1;

	private TextView tvActiveLocation;
	
	private TextView tvIdolName;
	
	private TextView tvActiveName;
	
	private ImageView imgHead;
	
	private ImageView imgAddPoster;
	
	private CheckBox checkSubmitPhone;
	
	private View layoutSumbitPhone;
	
	public static final int edit_content_request_code = 100;
	
	public static final int edit_time_request_code = 200;
	
	public static final int edit_location_request_code = 300;
	
	public static final int idol_request_code = 400;
	
	private List<FriendBean> idolData;
	
	private String locationCity;
	
	private String locationName;
	
	private User idolChecked;
	
	/**
	 * Id sent with the request; it is set from the first idol in onCreate and replaced by the idol
	 * picker result.
	 */
	private String idolId;
	
	/**
	 * Remote URL of the uploaded poster, filled in by the upload callback just before publish()
	 * reads it.
	 */
	protected String imageUrl;
	
	private String beginTime;
	
	private String endTime;
	
	private String activeTheme;
	
	private ActivePublishRequest activePublishRequest;
	
	private int position;
	
	/**
	 * Publish request in flight, kept so a new publish can cancel the previous one.
	 */
	private AsyncTask<Object, Object, BaseRequest> task;
	
	private View layoutActiveLocation;
	
	private FriendBean friend;
	
	private UploadRequest uploadRequest;
	
	/**
	 * 1 when the submit-phone checkbox is checked, otherwise 0 (the int default); sent as a
	 * string.
	 */
	protected int is_use_plugin;

	private String activeLimitPersons;

	private String activeContent;

	private String activeCost;

	protected String activeTopic;

	/**
	 * Starts this screen from any Context without extras; all state begins at its field defaults.
	 */
	public static void actionShow(Context fromAct){
		Intent intent = new Intent(fromAct, ActivePublishActivity.class);
		fromAct.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active_publish);
		
		findViewById(R.id.navigation).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				ActivePublishActivity.this.finish();
			}
		});
		
		findViewById(R.id.layoutEditActive).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Fields that StringUtils reports empty become empty strings, so every extra sent
				// is a string; they keep that value for publish().
				if(StringUtils.isEmpty(activeContent)){
					activeContent = "";
				}
				if(StringUtils.isEmpty(activeLimitPersons)){
					activeLimitPersons = "";
				}
				if(StringUtils.isEmpty(activeCost)){
					activeCost = "";
				}
				if(StringUtils.isEmpty(activeTopic)){
					activeTopic = "";
				}
				Intent intent = new Intent(ActivePublishActivity.this, ActiveEditContentActivity.class);
				intent.putExtra("activeType", active_type);
				// The theme is taken from the label rather than the activeTheme field, so the
				// editor sees what is currently shown.
				intent.putExtra("activeTheme", tvEditActive.getText().toString());
				intent.putExtra("activeContent", activeContent);
				intent.putExtra("activeLimitPersons", activeLimitPersons);
				intent.putExtra("activeCost", activeCost);
				intent.putExtra("activeTopic", activeTopic);
				startActivityForResult(intent, edit_content_request_code);
			}
		});
		
		findViewById(R.id.layoutActiveTime).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivePublishActivity.this, ActiveEditTimeActivity.class);
				intent.putExtra("beginTime", beginTime);
				intent.putExtra("endTime", endTime);
				startActivityForResult(intent, edit_time_request_code);
			}
		});
		
		findViewById(R.id.btnPublish).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Validation order is idol, then theme label, then time label; the first failure
				// shows a toast and nothing is sent.
				if(StringUtils.isEmpty(idolId)){
					_activity.showToast("亲，您还没有选择偶像哦");
				}else{
					String strActiveTheme = tvEditActive.getText().toString().trim();
					String strAcitiveTime = tvActiveTime.getText().toString().trim();
					String strAcitiveLocation = tvActiveLocation.getText().toString().trim();
					if(StringUtils.isEmpty(strActiveTheme)){
						_activity.showToast("亲，您还没有编辑活动内容哦");
					}else if(StringUtils.isEmpty(strAcitiveTime)){
						_activity.showToast("亲，您还没有添加活动时间哦");
					}else{
						// Only type 1 requires a location; the other branches hide the location
						// label or phone row before publishing and never block it.
						switch (active_type) {
							case 1:
								if(StringUtils.isEmpty(strAcitiveLocation)){
									_activity.showToast("亲，您还没有添加活动地点哦");
									return;
								}
								break;
							case 2:
								layoutSumbitPhone.setVisibility(View.GONE);
								break;	
							case 3:
								tvActiveLocation.setVisibility(View.GONE);
								layoutSumbitPhone.setVisibility(View.GONE);
								break;	
							case 4:
								tvActiveLocation.setVisibility(View.GONE);
								layoutSumbitPhone.setVisibility(View.GONE);
								break;	
							case 5:
								tvActiveLocation.setVisibility(View.GONE);
								layoutSumbitPhone.setVisibility(View.GONE);
								break;	
							default:
								break;
							}
						netPublish();
					}
				}
			}
		});
		
		layoutActiveLocation = findViewById(R.id.layoutActiveLocation);
		layoutActiveLocation.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_activity, SquareNearLocatoinActivity.class);
				intent.putExtra("locationContent", locationName);
				startActivityForResult(intent, edit_location_request_code);
			}
		});
		
		findViewById(R.id.layoutIdol).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_activity, SquareIdolGridActivity.class);
				if(idolChecked !=null){
					intent.putExtra("Idol", idolChecked);
				}
				startActivityForResult(intent, idol_request_code);
			}
		});
		
		findViewById(R.id.layoutActiveType).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showActiveTypeDialog();
			}
		});
		
		findViewById(R.id.layoutAddPoster).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the image picker with the poster's target pixel size from resources; its
				// result comes back through request code 3 or 5.
				showDialog(getString(R.string.send_img), 3, 1,
						getResources().getDimensionPixelSize(R.dimen.active_publish_width),
						getResources().getDimensionPixelSize(R.dimen.active_publish_height));
			}
		});
		
		tvEditActive = (TextView) findViewById(R.id.tvEditActive);
		tvActiveTime = (TextView) findViewById(R.id.tvActiveTime);
		tvActiveLocation = (TextView) findViewById(R.id.tvActiveLocation);
		tvIdolName = (TextView) findViewById(R.id.tvIdolName);
		tvActiveName = (TextView) findViewById(R.id.tvActiveName);
		imgHead = (ImageView) findViewById(R.id.imgHead);
		imgAddPoster = (ImageView) findViewById(R.id.tvAddPoster);
		layoutSumbitPhone = findViewById(R.id.layoutSumbitPhone);
		checkSubmitPhone = (CheckBox) findViewById(R.id.checkedSubmitPhone);
		// Keeps is_use_plugin in step with the checkbox so publish() sends 1 or 0.
		checkSubmitPhone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					is_use_plugin = 1;
				}else{
					is_use_plugin = 0;
				}
			}
		});
		
		// Takes the first not-shown idol from the application, overwrites its display fields with
		// fixed values and puts it at the head of the followed idols read from the database,
		// making it the default selection.
		friend = application.mNotShowIdols.get(0);
		friend.idol.nickName = "快乐男声";
		friend.idol.name = "idol1@mail.example";
		friend.idol.headUrl = "http://head.cdn.example/1372292013116184716797";
		idolData = application.mDb.queryAttentionIdols();
		// The database query may return null, so an empty list is made before the default is
		// prepended.
		if(idolData == null){
			idolData = new ArrayList<FriendBean>();
		}
		idolData.add(0, friend);
		idolId = idolData.get(0).idol.id;
		tvIdolName.setText(idolData.get(0).idol.nickName);
		mImageWorker.loadImage(idolData.get(0).idol.headUrl, imgHead);
		// Seeds the idol passed to the picker so it opens with the default highlighted.
		if(idolChecked == null){
			idolChecked = idolData.get(0).idol;
		}
	}

	
	/**
	 * Publishing always starts with the poster upload, tagged with the activity content type.
	 */
	protected void netPublish() {
		upload(ContentType.activity.toString());
	}
	
	public void upload(String type) {
		// An empty upload info for camaraPath means no poster was chosen, so nothing is sent and
		// no progress dialog is shown.
		String url = BaseRequest.getUploadInfo(camaraPath);
		if (StringUtils.isEmpty(url)) {
			_activity.showToast("亲，您还没有添加海报哦");
			return;
		}
		_activity.showProgress("发布中...");
		uploadRequest = new UploadRequest(this, camaraPath, type);
		new HttpAsyncTask(this, new BaseActivity.OnUICallback() {
			@Override
			public void onProgress(int progress, String msg) {
				_activity.dismisProgress();
				_activity.showToast("图片上传失败,请稍后再试");
			}

			@Override
			public void onGetResult(BaseRequest result) {
				// On success the server URL of the poster is stored and the activity request
				// follows, while the progress dialog stays open.
				UploadRequest request = (UploadRequest) result;
				imageUrl = request.url;
				publish();
			}

		}).execute(uploadRequest);
	}
	
	protected void publish() {
		// Missing location parts are sent as empty strings, as happens for types without a
		// location.
		if(StringUtils.isEmpty(locationCity)){
			locationCity = "";
		}
		if(StringUtils.isEmpty(locationName)){
			locationName = "";
		}
		activePublishRequest = new ActivePublishRequest(this, activeTheme, idolId, activeContent, imageUrl, beginTime, endTime, locationCity, locationName, "" + active_type, "" + is_use_plugin, activeLimitPersons, activeCost, activeTopic);
		// A still-running earlier publish is cancelled so only one request can finish the screen.
		if (task != null) {
			task.cancel(true);
		}
		task = new HttpAsyncTask(this, new BaseActivity.OnUICallback() {
			@Override
			public void onProgress(int progress, String msg) {
				_activity.dismisProgress();
				_activity.showToast("活动发布失败，请稍后再试");
			}

			@Override
			public void onGetResult(BaseRequest result) {
				// After success the local poster file is removed and the screen closes.
				_activity.dismisProgress();
				_activity.showToast("活动发布成功");
				delImg();
				finish();
			}
		}).execute(activePublishRequest);
	}
	
	/**
	 * Deletes the captured poster file if present and clears camaraPath, so a later upload would
	 * prompt for a new poster.
	 */
	protected void delImg() {
		if (!StringUtils.isEmpty(camaraPath)) {
			File file = new File(camaraPath);
			if (file != null && file.exists()) {
				file.delete();
			}
			camaraPath = "";
		}
	}

	protected void showActiveTypeDialog(){
		// Choice 0 maps to type 1 and choice 1 to type 3; any other index within the array only
		// changes the label and keeps the old type.
		final String[] array = getResources().getStringArray(R.array.active_type_phone);
		MMAlert.showAlert(this, getString(R.string.active_type), array, null, new MMAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				// An index outside the array changes neither the type nor the label, but the
				// visibility below is still reapplied.
				if(whichButton < array.length){
					if(whichButton == 0){
						active_type = 1;
					}
					if(whichButton  == 1){
						active_type = 3;
					}
					tvActiveName.setText(array[whichButton]);
				}
				// The phone row shows only for type 1, and the location row for types 1 and 2; for
				// example choosing index 1 gives type 3 and hides both.
				if(active_type == 1){
					layoutSumbitPhone.setVisibility(View.VISIBLE);
				}else{
					layoutSumbitPhone.setVisibility(View.GONE);
				}
				if(active_type == 1 || active_type == 2){
					layoutActiveLocation.setVisibility(View.VISIBLE);
				}else{
					layoutActiveLocation.setVisibility(View.GONE);
				}
			}
		});
	}
	
	@Override
	protected void onPause() {
		// Reports the pause and resume of this screen to the analytics session.
		MobclickAgent.onPause(this);
		super.onPause();
	}
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Results with any other code, such as a cancelled sub-screen, leave all fields unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 3:
			case 5:
				// processCamara from the parent handles the picked or cropped image and fills
				// bitmap, which becomes the poster preview.
				processCamara(intent);
				imgAddPoster.setImageBitmap(bitmap);
				break;
			case edit_content_request_code:
				activeTheme = intent.getStringExtra("activeTheme");
				activeContent = intent.getStringExtra("activeContent");
				activeLimitPersons = intent.getStringExtra("activeLimitPersons");
				activeCost = intent.getStringExtra("activeCost");
				activeTopic = intent.getStringExtra("activeTopic");
				// The label is updated only when a theme came back; the other content fields are
				// stored even when empty.
				if(!StringUtils.isEmpty(activeTheme)){
					tvEditActive.setText(activeTheme);
				}
				break;
			case edit_time_request_code:
				beginTime = intent.getStringExtra("beginTime");
				endTime  = intent.getStringExtra("endTime");
				// Shown as begin~end, for example "A~B"; with no begin time the old label stays.
				if(!StringUtils.isEmpty(beginTime)){
					tvActiveTime.setText(beginTime + "~" + endTime);
				}
				break;
			case edit_location_request_code:
				locationCity = intent.getStringExtra("city");
				locationName = intent.getStringExtra("name");
				if(!StringUtils.isEmpty(locationName)){
					tvActiveLocation.setText(locationName);
				}
				break;
			case idol_request_code:
				// The picker returns the id and name separately from the serialized idol; a null
				// idol keeps the previous head image.
				position = intent.getIntExtra("position", 0);
				String nickName = intent.getStringExtra("nickName");
				idolId = intent.getStringExtra("idolId");
				idolChecked = (User) intent.getSerializableExtra("Idol");
				tvIdolName.setText(nickName);
				if(idolChecked != null){
					mImageWorker.loadImage(idolChecked.headUrl, imgHead);
				}
				break;
			}
			
		}
	}
	
	
}
