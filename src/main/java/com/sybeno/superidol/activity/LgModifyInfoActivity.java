/*
 * Shows a user profile passed in the intent and turns on editing only when the "mine" flag is set.
 * setViewData fills the fields; for someone else's profile it hides regions whose values are
 * empty. On submit, the field text is copied into member fields. The screen then either sends the
 * profile request directly or first uploads a new head image and reuses the returned url. Both
 * paths end in netWorkRegister, which on success sets RESULT_OK and finishes. chooseTime holds the
 * picked birth date, which the picker, the age label and the request all share.
 */
package com.sybeno.superidol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sybeno.superidol.R;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.HttpAsyncTask;
import com.sybeno.superidol.metadata.User;
import com.sybeno.superidol.request.LgUploadUseInfoRequest;
import com.sybeno.superidol.request.UploadRequest;
import com.sybeno.superidol.utils.ConvertUtils;
import com.sybeno.superidol.utils.IOUtils;
import com.sybeno.superidol.utils.StringUtils;
import com.sybeno.superidol.widget.dataPicker.TimeWheelWindow;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 个人信息界面
 */
public class LgModifyInfoActivity extends CamaraCropperActivity {

	private ImageButton back;
	private ImageButton edit;
	private ImageView headImg;
	private EditText nickname;
	private View ageLayout;
	private TextView age;
	private EditText address;
	protected String city;
	private EditText personalInfo;
	private EditText wechat;
	private EditText qq;
	private TextView gender;
	private RadioGroup radioGroup;
	private RadioButton radioBtnMale;
	private RadioButton radioBtnFamale;
	private RadioButton radioBtnUnknown;

	/**
	 * Set by setViewData and by the radio group listener, and sent in the request as its number in
	 * string form.
	 */
	protected int mGenderType = User.UNKNOWN;
	/**
	 * Birth date string. It starts from user.birth, is replaced by each picker confirmation, and
	 * seeds the picker when it is opened again.
	 */
	protected String chooseTime = "";

	private User user;
	private LinearLayout ageRegion;
	private LinearLayout addrRegion;
	private LinearLayout accountRegion;
	private LinearLayout wechatRegion;
	private LinearLayout qqRegion;
	private LinearLayout personalRegion;
	private UploadRequest uploadRequest;
	/**
	 * Starts as the user's existing head url and is replaced only by an upload result, so a
	 * profile whose head is unchanged keeps its old url.
	 */
	private String headUrl = "";
	private LgUploadUseInfoRequest nickRequest;
	protected String content;
	protected String birth;

	protected String strWeChat;
	protected String strQQ;

	protected String personalStr;
	/**
	 * Path of the cached copy of the original head image. Submit compares it with camaraPath to
	 * tell whether a new head was chosen.
	 */
	private String sourceHeadPath;
	public Toast mToast;
	private String currentTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lg_modify_info);
		findView();
		setListener();
		setViewData();
	}

	private void setViewData() {
		Intent intent = getIntent();
		user = (User) intent.getSerializableExtra("user");
		final boolean mineUser = intent.getBooleanExtra("mine", false); // 是否是本人信息，非本人信息部分变量隐藏
		if (mineUser) {
			findViewById(R.id.modify_tip).setVisibility(View.VISIBLE);
			edit.setVisibility(View.VISIBLE);
			headImg.setEnabled(true);
			headImg.setClickable(true);
			nickname.setEnabled(true);
			address.setEnabled(true);
			wechat.setEnabled(true);
			qq.setEnabled(true);
			personalInfo.setEnabled(true);
			radioBtnMale.setEnabled(true);
			radioBtnFamale.setEnabled(true);
			radioBtnUnknown.setEnabled(true);
			// The picker opens at chooseTime when it is set, otherwise at the current time
			// formatted as yyyy-MM-dd HH:mm.
			ageLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!StringUtils.isEmpty(chooseTime)) {
						showDateTimePicker(chooseTime);
					} else {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						showDateTimePicker(sdf.format(new Date(System.currentTimeMillis())));
					}
				}
			});

		}
		// With no user in the intent, the fields stay empty and the head image gets no click
		// listener.
		if (user != null) {
			headImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// On one's own profile a tap opens the image dialog; otherwise the head url is
					// passed with 0 to GalleryUrlActivity.
					if (mineUser) {
						showDialog();
					} else {
						GalleryUrlActivity.actionShow(_activity,user.headUrl, 0);
					}
				}

			});
			headUrl = user.headUrl;
			// When a cached file exists, camaraPath and sourceHeadPath both point to it, so a
			// submit without a new photo skips the upload.
			File file = IOUtils.getCacheImageFile(this, user.headUrl);
			if (file != null) {
				sourceHeadPath = camaraPath = file.getAbsolutePath();
			}
			mImageWorker.loadImage(user.getHeadUrl(), headImg);
			nickname.setText(user.nickName);
			chooseTime = user.birth;
			
			// An empty birth hides the age row on others' profiles; on one's own profile the age
			// is only left blank, so a date can still be picked.
			if(StringUtils.isEmpty(user.birth)&&!mineUser){
				ageRegion.setVisibility(View.GONE);
			}else if(TextUtils.isEmpty(user.birth)){
				age.setText("");
			}else{
				age.setText(ConvertUtils.getAge(user.birth) + "");
			}
			
			// One's own profile preselects the matching radio button; any sex other than MALE or
			// FEMALE maps to UNKNOWN.
			if (mineUser) {
				if (user.sex == User.MALE) {
					radioBtnMale.setChecked(true);
					mGenderType = User.MALE;
				} else if (user.sex == User.FEMALE) {
					mGenderType = User.FEMALE;
					radioBtnFamale.setChecked(true);
				} else {
					mGenderType = User.UNKNOWN;
					radioBtnUnknown.setChecked(true);
				}
			} else {
				// Other profiles show gender as text instead of radio buttons, and the text is
				// hidden when the value is unknown.
				radioGroup.setVisibility(View.GONE);
				if (user.sex != User.UNKNOWN) {
					gender.setVisibility(View.VISIBLE);
					gender.setText(user.sex == User.MALE ? "男" : "女");
				} else {
					gender.setVisibility(View.GONE);
				}
			}

			if(TextUtils.isEmpty(user.personalInfo)&&!mineUser){
				personalRegion.setVisibility(View.GONE);
			} else{
				personalInfo.setText(user.personalInfo);
			}
			
			if(TextUtils.isEmpty(user.city)&&!mineUser){
				addrRegion.setVisibility(View.GONE);
			} else {
				address.setText(user.city);
			}
			
			// The account region is hidden only when both WeChat and QQ are empty and
			// the profile is not your own.
			if(TextUtils.isEmpty(user.weChat)&&TextUtils.isEmpty(user.qq)&&!mineUser){
				accountRegion.setVisibility(View.GONE);
			} else {
				if(TextUtils.isEmpty(user.weChat)&&!mineUser){
					wechatRegion.setVisibility(View.GONE);
				} else {
					wechat.setText(user.weChat);
				}
				
				if(TextUtils.isEmpty(user.qq)&&!mineUser){
					qqRegion.setVisibility(View.GONE);
				} else {
					qq.setText(user.qq);
				}
			}
		}
	}

	/**
	 * Looks up upload info for camaraPath. When that yields an empty string, the head upload is
	 * skipped and the profile is sent with the current headUrl.
	 */
	protected void uploadHead() {
		String url = BaseRequest.getUploadInfo(camaraPath);
		if (StringUtils.isEmpty(url)) {
			netWorkRegister();
		} else {
			uploadRequest = new UploadRequest(this, camaraPath, "head");
			HttpAsyncTask task = new HttpAsyncTask(this, new BaseActivity.OnUICallback() {

				@Override
				public void onProgress(int progress, String msg) {
					_activity.dismisProgress();
					_activity.showToast(msg);
				}

				@Override
				public void onGetResult(BaseRequest result) {
					_activity.dismisProgress();
					UploadRequest request = (UploadRequest) result;
					// The returned url replaces headUrl before the profile request is built, which
					// chains the two requests.
					headUrl = request.url;
					netWorkRegister();
				}
			});
			task.execute(uploadRequest);
		}
	}

	protected void netWorkRegister() {
		// Any value StringUtils treats as empty is replaced by "" before the request is built.
		if (StringUtils.isEmpty(chooseTime)) {
			chooseTime = "";
		}
		if (StringUtils.isEmpty(headUrl)) {
			headUrl = "";
		}
		// The request sends chooseTime, the picked date, rather than the age text read into birth,
		// together with the values copied on submit.
		nickRequest = new LgUploadUseInfoRequest(this, headUrl, content, mGenderType + "", chooseTime, city, strWeChat, strQQ, personalStr);
		HttpAsyncTask nickHttpAsyncTask = new HttpAsyncTask(this, new BaseActivity.OnUICallback() {
			@Override
			public void onProgress(int progress, String msg) {
				_activity.dismisProgress();
				_activity.showToast(msg);
			}

			@Override
			public void onGetResult(BaseRequest result) {
				_activity.dismisProgress();
				LgUploadUseInfoRequest request = (LgUploadUseInfoRequest) result;
				// Success needs a returned user with a non-empty access token; otherwise the
				// screen stays open and shows the failure toast.
				if (request.currentUser != null && !StringUtils.isEmpty(request.currentUser.accessToken)) {
					_activity.showToast("用户信息修改成功");
					if (application.getLeftView() != null) {
						application.getLeftView().setUserNick(request.currentUser.nickName);
					}
					// The caller receives RESULT_OK. delCamara runs only on this success path,
					// after finish.
					setResult(RESULT_OK);
					finish();
					delCamara();
				} else {
					_activity.showToast("用户信息修改失败");
				}
			}
		});
		nickHttpAsyncTask.execute(nickRequest);

	}

	private void findView() {
		back = (ImageButton) findViewById(R.id.back);
		edit = (ImageButton) findViewById(R.id.edit);
		headImg = (ImageView) findViewById(R.id.head_img);
		nickname = (EditText) findViewById(R.id.nick);
		nickname.addTextChangedListener(new TextChangeListener(nickname)); // 字数限制6个汉字12个字符
		ageLayout = findViewById(R.id.layoutAge);
		age = (TextView) findViewById(R.id.age);
		radioGroup = (RadioGroup) findViewById(R.id.radioGender);
		radioBtnUnknown = (RadioButton) findViewById(R.id.radioBtnUnknown);
		radioBtnMale = (RadioButton) findViewById(R.id.radioBtnMale);
		radioBtnFamale = (RadioButton) findViewById(R.id.radioBtnFamale);
		gender = (TextView) findViewById(R.id.gender);
		address = (EditText) findViewById(R.id.address);
		wechat = (EditText) findViewById(R.id.wechat);
		qq = (EditText) findViewById(R.id.qq);
		personalInfo = (EditText) findViewById(R.id.personal_info);
		
		ageRegion = (LinearLayout) findViewById(R.id.age_region);
		addrRegion = (LinearLayout) findViewById(R.id.addr_region);
		accountRegion = (LinearLayout) findViewById(R.id.account_region);
		wechatRegion = (LinearLayout) findViewById(R.id.wechat_region);
		qqRegion = (LinearLayout) findViewById(R.id.qq_region);
		personalRegion = (LinearLayout) findViewById(R.id.personal_region);
	}

	private void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radioBtnMale) {
					mGenderType = User.MALE;
				} else if (checkedId == R.id.radioBtnFamale) {
					mGenderType = User.FEMALE;
				} else {
					mGenderType = User.UNKNOWN;
				}
			}
		});

		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Field text is copied into members here because netWorkRegister, possibly called
				// later from the upload callback, builds the request from them.
				content = nickname.getText().toString();
				birth = age.getText().toString();
				city = address.getText().toString();
				strWeChat = wechat.getText().toString();
				strQQ = qq.getText().toString();
				personalStr = personalInfo.getText().toString();
				
				// Whitespace anywhere in the nickname blocks the submit and shows the nick_allow
				// message.
				Pattern pattern = Pattern.compile("\\s|\t|\n|\r");
				Matcher matcher = pattern.matcher(content);
				if (matcher.find()) {
					Toast.makeText(_activity, R.string.nick_allow, Toast.LENGTH_SHORT).show();
				} else if(StringUtils.isEmpty(camaraPath)||(!StringUtils.isEmpty(sourceHeadPath)&&sourceHeadPath.equals(camaraPath))){
					showProgress("提交中...");
					netWorkRegister();
				}  else{
					showProgress("提交中...");
					uploadHead();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Both request codes are handled alike: processCamara handles the returned data, and
			// the inherited bitmap is then shown as the head.
			case 3:
			case 5:
				processCamara(data);
				headImg.setImageBitmap(bitmap);
				break;
			}
		}
	}

	/** 选择时间 */
	private void showDateTimePicker(String time) {

		final TimeWheelWindow mTimeWheelWindow = new TimeWheelWindow(this, false, 80, 0);
		mTimeWheelWindow.initTimeWheels(time);
		mTimeWheelWindow.setOnButtonClickLister(new TimeWheelWindow.OnButtonClickListener() {
			@Override
			public void confirmClick(String checkedTime) {
				// Confirming stores the chosen time and recomputes the displayed age from it.
				chooseTime = checkedTime;
				age.setText(ConvertUtils.getAge(checkedTime) + "");
				mTimeWheelWindow.dismiss();
			}

			@Override
			public void cancelClick() {
				mTimeWheelWindow.dismiss();
			}
		});
		mTimeWheelWindow.show(findViewById(R.id.mainLayout));
	}

	class TextChangeListener implements TextWatcher {
		private View changeView;

		public TextChangeListener(View view) {
			this.changeView = view;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
			// This watcher is attached only to the nickname field, so it reads that field's
			// selection directly.
			int nSelStart = nickname.getSelectionStart();
			int nSelEnd = nickname.getSelectionEnd();
			int nEditLen = s.length();
			// 按GBK字节数计算长度，一个汉字占两个字符
			int nWCLength;
			try {
				// Length is counted in GBK bytes, so a Chinese character counts 2 and an ASCII
				// character counts 1. If the GBK encoding is unavailable, the character count is
				// used instead.
				nWCLength = s.toString().getBytes("GBK").length;
			} catch (UnsupportedEncodingException e) {
				nWCLength = s.length();
			}
			// For example, six Chinese characters are 12 bytes and pass, while a seventh makes 14
			// and goes over. Twelve ASCII letters pass and a thirteenth goes over. Nothing is
			// trimmed when the cursor is at position 0.
			boolean nOverMaxLength = (nWCLength > 12);
			if (nOverMaxLength && nSelStart > 0 && nSelEnd > 0) {
				// The toast is created on the first overflow and reused after that.
				if (mToast == null) {
					mToast = Toast.makeText(_activity, "亲,最多只能输入6个汉字和12个字符哦", Toast.LENGTH_SHORT);
				}
				mToast.show();
				// Deletes the character just before the cursor, together with any selected text,
				// so the most recent input is removed.
				nickname.getText().delete(nSelStart - 1, nSelEnd);
				nickname.setTextKeepState(s);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
