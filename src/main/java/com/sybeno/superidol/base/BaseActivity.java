/*
 * Abstract base Activity for the app's screens, tying shared setup to the lifecycle. That setup
 * covers share components, one image fetcher for the whole process, entry in a static activity
 * list, and a redirect to registration when the intent needs login and nobody is signed in. It
 * also tracks online time in whole minutes. onResume starts a session clock. onStop, when the app
 * leaves the foreground, adds the elapsed minutes to a per-user total in SharedPreferences. On
 * returning to the foreground, that total is posted and reduced once the post succeeds. The static
 * fields _activity and activities are shared by every instance.
 */
package com.sybeno.superidol.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sybeno.superidol.BaseApplication;
import com.sybeno.superidol.MediaService;
import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.LgRegesterActivity;
import com.sybeno.superidol.metadata.User;
import com.sybeno.superidol.request.IdolAddOrCancelAttentionRequest;
import com.sybeno.superidol.request.OnlineRequest;
import com.sybeno.superidol.share.SinaWeibo;
import com.sybeno.superidol.share.TenConnect;
import com.sybeno.superidol.share.WeChat;
import com.sybeno.superidol.utils.AndroidUtils;
import com.sybeno.superidol.utils.IOUtils;
import com.sybeno.superidol.utils.ImageCache;
import com.sybeno.superidol.utils.ImageFetcher;
import com.sybeno.superidol.utils.StringUtils;
import com.sybeno.superidol.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description: 基础activity类
 *
 */
public abstract class BaseActivity extends Activity {
	private static final String TAG = "BaseActivity";
	public Handler mHandler = new Handler();
    
	/**
	 * Points at the instance most recently created or resumed; the request callbacks below dismiss
	 * progress on it.
	 */
	public static BaseActivity _activity = null;	
	/**
	 * Created lazily by collectAllActivity; instances are added in onCreate and removed in
	 * onDestroy.
	 */
	public static List<BaseActivity> activities = null;
	
	/**
	 * Static, so the first activity builds it and later activities reuse it.
	 */
	public static ImageFetcher mImageWorker;
	private int mImageThumbSize;
	
	public TenConnect tencent;
	
	public SinaWeibo sinaWeibo; 
	public WeChat weChat; 
	/**
	 * Set to false by onStop once the app has left the foreground; onResume uses it to spot the
	 * return and post online time.
	 */
	public boolean isActive = true;
	private IdolAddOrCancelAttentionRequest addOrCancelAttention;
	private ProgressDialog progressDialog;
	
	LocationListener mLocationListener = null;

	protected TextView mCommonTitle;
	protected ImageView mCommonLogo;
	protected TextView mCommonButton;
	public String menuName = null;
	
	
	public void hideCommonTitle(){
		if (mCommonTitle != null) {
			if (mCommonTitle.getVisibility() == View.VISIBLE) {
				mCommonTitle.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	public void hideInputMethod(View view) {
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0); 
		}
		// Runs even when view is null, as in onCreate, so the window starts with the keyboard
		// hidden.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	public void showInputMethod(View view){
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(view, 0);
	}

	public void showEditInputMethod(final EditText etContent){
		// Focus and the keyboard request run 100 ms later on this activity's handler.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				etContent.setFocusable(true);
				etContent.setFocusableInTouchMode(true);
				etContent.requestFocus();
				showInputMethod(etContent);
			}
		}, 100);
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initShareComponent();//初始化分享组件
		bindMediaService();//绑定服务
		_activity = this;	
		if(application == null){
			application = (BaseApplication) getApplication();
		}
		initLoadImg();
		hideInputMethod(null);
		collectAllActivity();
		// If login is needed and no user is loaded, the activity opens registration and finishes,
		// but it stays in activities until onDestroy.
		isNeedLogin = getIntent().getBooleanExtra("isNeedLogin", false);//登录相关的页面判断是否显示登录/注册页面
		if(isNeedLogin && Constant.currentUser == null){
			startRegisterActivity();
			finish();
		}
	}
	
	protected void initShareComponent() {
		sinaWeibo = new SinaWeibo(this);//微博分享
		tencent = new TenConnect(this);//腾讯
		weChat = new WeChat(this);//微信
	}
	
	
	/**
	 * No-ops here, so mediaService stays null unless a subclass binds with conn.
	 */
	protected void bindMediaService(){}
	protected void unbindMediaService(){}
	
	public void initLoadImg() {
		if (mImageWorker == null) {
			mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams("thumbs");
			cacheParams.imageWidth = mImageThumbSize;
			int memory = Utils.getMemoryClass(this);
			LogInfo.d(TAG,memory +"");
			// Memory class is in megabytes; at 32 or less the memory cache is turned off, for
			// example with 24, and turned on above that.
			if(memory <= 32){
                cacheParams.memoryCacheEnabled = false;
            }
			else{
				cacheParams.memoryCacheEnabled = true;
			}
			mImageWorker = new ImageFetcher(this,mImageThumbSize); 
			mImageWorker.setImageCache(ImageCache.findOrCreateCache(this, cacheParams));
			mImageWorker.setLoadingImage(R.drawable.default_head);
		}
	}
	
	protected void onStop() {
		super.onStop();
		// Checks the whole process, so moving between the app's own activities is not counted as
		// going to the background.
		if(!isAppOnForeground()){
			LogInfo.d(TAG, "切换至后台");
			isActive = false;
			if(Constant.currentUser != null){
				Constant.onlineEndTime = System.currentTimeMillis();
				//毫秒除以1000得到秒，再除以60即为分钟
				long onlineTime = Constant.onlineBeginTime == 0 ? 0 : (Constant.onlineEndTime - Constant.onlineBeginTime)/1000/60;
				//失败的在线时长大于0
				long failMintes = getSharedPreferences(this, Constant.currentUser.id);
				if(failMintes > 0){
					onlineTime = onlineTime + failMintes;
				}
				putSharedPreferences(this, Constant.currentUser.id, onlineTime);
				// 已存入的分钟不再算在本次会话里: 主界面的每个tab界面都会走到这里,不能重复累加
				Constant.onlineBeginTime = Constant.onlineEndTime;
			}
		}
	}
	
	protected void onPause() {
		super.onPause();
	}
	
	protected void onResume() {
		super.onResume();
		
		// Reloads the user from the locally saved JSON when it is not in memory.
		if(Constant.currentUser == null){
			String strUserJson = Constant.getCurrentUserJson(this);//读取本地文件
			if (!StringUtils.isEmpty(strUserJson)) {
				Constant.currentUser = new User(new Json(strUserJson));
			}
		}
		
		if(application.getLeftView() != null && Constant.currentUser != null){
			application.getLeftView().setUserNick(Constant.currentUser.nickName);
		}
		
		// A session starts only with a network and when none is running; a begin time of 0 means
		// none is running.
		if(Constant.currentUser != null && AndroidUtils.isNetworkValidate(this) && Constant.onlineBeginTime == 0){
			Constant.onlineBeginTime = System.currentTimeMillis();
		}
		this.getWindow();
		_activity = this;
		
		if(!isActive){
			LogInfo.d(TAG, "切换回前台");
			isActive = true;
			if(Constant.currentUser != null && AndroidUtils.isNetworkValidate(this)){
				//----------------在线时长操作--------------
				long onlineTime = getSharedPreferences(this, Constant.currentUser.id);
				// Posts the whole stored total for this user.
				postOnlineBase(Constant.currentUser.id,onlineTime);//在线时长提交
			}
		}
	}
	
	/**
	 * @Description: 显示toast
	 */
	public void showToast(String content) {
		Toast toast = Toast.makeText(this, content, Toast.LENGTH_LONG);
		toast.show();
	}
	public void showToast(int id) {
		Toast toast = Toast.makeText(this, id, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * @Description: 显示progress对话框
	 */
	public void showProgress(String title) {
		// One dialog per activity, reused; the message is only updated while it is not showing.
		if (null == progressDialog) {
			progressDialog = new ProgressDialog(this);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.setMessage(title);
			progressDialog.setCancelable(true);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
		}
	}

	/**
	 *@Descript: 清除progress对话框资源
	 */
	public void dismisProgress() {
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	/**
	 *@Descript: 收集所有activity
	 */
	public void collectAllActivity() {
		if (activities == null) {
			activities = new ArrayList<BaseActivity>();
		}
		// No duplicate check; this relies on one call per onCreate.
		activities.add(this);
	}

	/**
	 * 关闭所有activity
	 */
	public void closeAllActivity() {
		if (activities == null)
			return;
		for (int i = 0; i < activities.size(); i++) {
			// finish() does not remove the entry; removal happens in onDestroy.
			activities.get(i).finish();
		}
	}
	
	//关闭所有没有父activity的activity
	public void closeAllActivityEscapeMain() {
		if (activities != null){
			for (int i = 0; i < activities.size(); i++){
				// A non-null parent means the activity is embedded in another one, and those are
				// left open.
				Activity activity = activities.get(i).getParent();
				if(activity == null){
					activities.get(i).finish();
				}
			}
		}
		
	}

	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed before the activity is torn down.
		dismisProgress();
		unbindMediaService();
		if (activities != null) {
			activities.remove(this);
		}
	}

	
	// 请求的回调,具体的处理在每个具体的activity类中
	public interface OnUICallback {
		//处理的过程
		void onProgress(int process,String tag);
		//得到的结果
		void onGetResult(BaseRequest returnMsg);
	}

	// ////////////////////////////////////以下为设值获取值
	
	private Object mObject;

	public void setObject(Object ob){
		mObject = ob;
	}
	
	public Object getObject(){
		return mObject;
	}
	
	
	public MediaService getMediaService() {
		// May return null until onServiceConnected runs; it only logs a warning.
		if(mediaService == null)
		{
			Log.w(TAG, "warnning -------------->mediaService is null");
		}
		return mediaService;
	}
	
	public boolean isAppOnForeground() {  
        // Returns a list of application processes that are running on the  
        // device  
	
        ActivityManager activityManager = (ActivityManager) getApplicationContext()  
                .getSystemService(Context.ACTIVITY_SERVICE);  
        String packageName = getApplicationContext().getPackageName();  
  
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager  
                .getRunningAppProcesses();  
        // A null process list counts as not in the foreground.
        if (appProcesses == null)  
            return false;  
  
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {  
        	if (appProcess.processName.equals(packageName)  
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            	return true;  
            }  
        }  
        return false;  
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only requestCode 2 with resultCode 8089 is passed to tencent; every result still reaches
		// super.
		if(requestCode == 2 && resultCode == 8089){
			tencent.onActivityResult(data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * 同步关注的偶像库
	 */
	public void syscroAttention(){
        // Sends all stored idol ids in one request; the result is ignored, and progress only
        // closes the dialog on _activity.
        String ids = IOUtils.readIdolsId(this);
        addOrCancelAttention = new IdolAddOrCancelAttentionRequest(this,ids,true);
        new HttpAsyncTask(this, new OnUICallback() {
                    public void onProgress(int process, String tag) {
                       _activity.dismisProgress();
                    }
                    public void onGetResult(BaseRequest returnMsg) {
                    }
               }).execute(addOrCancelAttention);
		
	}
	
	 public BaseApplication application;
	 private OnlineRequest onlineRequest;
	 private SharedPreferences sharedPreferences;
	 /**
	  * Name of the SharedPreferences file that holds stored minutes keyed by user id.
	  */
	 public static String SYBENO_ONLINE = "online.txt";
	 public boolean isNeedLogin = false;
	
	/**
	 * The begin time is reset first, so a new session starts at the return to the foreground even
	 * when nothing is posted.
	 */
	private void postOnlineBase(final String uid, final long mintus){
		//----------------在线时长操作--------------
		 Constant.onlineBeginTime = System.currentTimeMillis();
		
		// With 0 minutes stored, no request is sent.
		if(Constant.currentUser != null && mintus > 0)
		{
			onlineRequest = new OnlineRequest(this, mintus + "");
			new HttpAsyncTask(this, new OnUICallback() {
                public void onProgress(int process, String tag) {
                   _activity.dismisProgress();
                }
                // Reads the stored total again rather than zeroing it, so minutes added during the
                // post stay: stored 8, posted 5 leaves 3, and the result is clamped at 0.
                public void onGetResult(BaseRequest returnMsg) {
                	// On success the posted minutes are removed from the stored total.
                	putSharedPreferences(BaseActivity.this,uid, Math.max(0, getSharedPreferences(BaseActivity.this, uid) - mintus));//请求成功，扣除已提交的分钟
                }
		   }).execute(onlineRequest);
		}
	}
	//保存SharedPreferences
	public void putSharedPreferences(Context context,String key ,long value){
		sharedPreferences = context.getSharedPreferences(SYBENO_ONLINE, Context.MODE_PRIVATE);
		// commit() writes synchronously on the calling thread.
		sharedPreferences.edit().putLong(key, value).commit();
	}
	//获取SharedPreferences
	public long getSharedPreferences(Context context,String key){
		sharedPreferences = context.getSharedPreferences(SYBENO_ONLINE, Context.MODE_PRIVATE);
		// A user id never stored gives 0.
		return sharedPreferences.getLong(key, 0);
	}
	
	//公开函数 提示登录
	public void startRegisterActivity(){
		if(Constant.currentUser == null){
			startActivity(new Intent(this, LgRegesterActivity.class));
		}
	}
	
	public String mStrKey = "YOUR_MAP_KEY";
	
	//----------服务-----------
	protected MediaService mediaService = null;
	/**
	 * mediaService is set on connect and cleared on disconnect; it is only usable between those
	 * two events.
	 */
	protected ServiceConnection conn = new ServiceConnection() 
	{
	         @Override
	         public void onServiceDisconnected(ComponentName name) {
	                 mediaService = null;
	         }
	         
	         @Override
	         public void onServiceConnected(ComponentName name, IBinder service) 
	         {
	        	   Log.i(TAG, "mediaService connected-------------------");
	               mediaService = ((MediaService.MyBinder) service).getService();
	         }
	};
	
	/**
	 * Evaluated per instance, so it holds the concrete subclass's simple name.
	 */
	protected String LOG_TAG = getClass().getSimpleName();
	
}
