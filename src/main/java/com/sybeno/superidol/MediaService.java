package com.sybeno.superidol;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.sybeno.superidol.api.ApiConfig;
import com.sybeno.superidol.api.ApiInfo;
import com.sybeno.superidol.api.HttpClientConnector;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.ErrorMsg;
import com.sybeno.superidol.base.Json;
import com.sybeno.superidol.base.LogInfo;
import com.sybeno.superidol.db.StatusTable;
import com.sybeno.superidol.utils.HttpUtils;
import com.sybeno.superidol.utils.IOUtils;
import com.sybeno.superidol.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 语音、音乐的播放服务（同一时间只播放一个地址），以及偶像动态未读数的定时查询（tip loop）。
 * 各界面通过 bindService 取得它（{@link MyBinder}）；回调都在主线程上进行。
 */
public class MediaService extends Service {
	private static final String TAG = "MediaService";

	/** 未读动态查询的间隔 */
	private static final long TIP_INTERVAL = 60 * 1000;

	/** 播放中进度回报的间隔 */
	private static final long PROGRESS_INTERVAL = 500;

	/** 正在播放（或正在准备）的地址，没有时为 null */
	private static String playingUri;

	private final MyBinder binder = new MyBinder();

	private final Handler handler = new Handler(Looper.getMainLooper());

	private MediaPlayer player;

	private MediaStateCallback stateCallback;

	private TipLoopCallback tipCallback;

	private boolean tipLooping;

	public class MyBinder extends Binder {
		public MediaService getService() {
			return MediaService.this;
		}
	}

	public interface MediaStateCallback {
		void progressUpdate(long total, long current);

		void playCompletion();

		void onPrepared();
	}

	public interface TipLoopCallback {
		void onTip(TipInfo info);
	}

	/**
	 * 一次未读查询的结果。
	 */
	public static class TipInfo {
		/** 新动态条数 */
		public int unread;

		public TipInfo(int unread) {
			this.unread = unread;
		}

		@Override
		public String toString() {
			return "有" + unread + "条新动态";
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		stopAll();
		stopTipLoop();
		super.onDestroy();
	}

	public static boolean isPlaying(String uri) {
		return uri != null && uri.equals(playingUri);
	}

	public void playVoice(String uri, MediaStateCallback callback) {
		play(uri, callback);
	}

	public void playMusic(String uri, MediaStateCallback callback) {
		play(uri, callback);
	}

	/**
	 * 停止 uri 的播放（它不是正在播放的地址时不做什么）。
	 */
	public void stopPlay(String uri) {
		if (isPlaying(uri)) {
			stopAll();
		}
	}

	/**
	 * 停止正在播放的内容，并以 playCompletion 通知它的回调。
	 */
	public void stopAll() {
		MediaStateCallback callback = stateCallback;
		releasePlayer();
		if (callback != null) {
			callback.playCompletion();
		}
	}

	/**
	 * 先停止正在播放的内容，再异步准备 uri；准备好后开始播放并回调 onPrepared，
	 * 播放中定时回调 progressUpdate，结束或出错时回调 playCompletion。
	 */
	private void play(String uri, final MediaStateCallback callback) {
		stopAll();
		final MediaPlayer mp = new MediaPlayer();
		player = mp;
		stateCallback = callback;
		playingUri = uri;
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer p) {
				if (p != player) {
					return;
				}
				p.start();
				callback.onPrepared();
				handler.postDelayed(progressTask, PROGRESS_INTERVAL);
			}
		});
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer p) {
				if (p == player) {
					stopAll();
				}
			}
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer p, int what, int extra) {
				LogInfo.w(TAG, "play error " + what + "/" + extra);
				if (p == player) {
					stopAll();
				}
				return true;
			}
		});
		try {
			mp.setDataSource(HttpClientConnector.rewrite(uri));
			mp.prepareAsync();
		} catch (Exception e) {
			LogInfo.e(TAG, "cannot play " + uri + ": " + e);
			stopAll();
		}
	}

	private final Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			if (player != null && stateCallback != null && player.isPlaying()) {
				stateCallback.progressUpdate(player.getDuration(), player.getCurrentPosition());
				handler.postDelayed(this, PROGRESS_INTERVAL);
			}
		}
	};

	private void releasePlayer() {
		handler.removeCallbacks(progressTask);
		if (player != null) {
			MediaPlayer mp = player;
			player = null;
			try {
				if (mp.isPlaying()) {
					mp.stop();
				}
			} catch (IllegalStateException e) {
				// 还在准备中的播放器不能 stop，直接释放
			}
			mp.release();
		}
		stateCallback = null;
		playingUri = null;
	}

	/**
	 * 开始（或改由 callback 接收）偶像动态未读数的定时查询：每隔一段时间（主线程的计时）在后台线程以本地最新
	 * 动态的 id 作 since_id 请求 /idol/unread_count，有新动态时在主线程回调 onTip。
	 */
	public void startTipLoop(TipLoopCallback callback) {
		tipCallback = callback;
		if (!tipLooping) {
			tipLooping = true;
			handler.postDelayed(tipTask, TIP_INTERVAL);
		}
	}

	private final Runnable tipTask = new Runnable() {
		@Override
		public void run() {
			Thread fetch = new Thread(new Runnable() {
				@Override
				public void run() {
					final int unread = fetchUnreadCount();
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (unread > 0 && tipCallback != null) {
								tipCallback.onTip(new TipInfo(unread));
							}
							if (tipLooping) {
								handler.postDelayed(tipTask, TIP_INTERVAL);
							}
						}
					});
				}
			}, "tip-loop");
			fetch.setDaemon(true);
			fetch.start();
		}
	};

	private void stopTipLoop() {
		tipCallback = null;
		tipLooping = false;
		handler.removeCallbacks(tipTask);
	}

	/**
	 * 请求比本地最新动态更新的偶像动态条数。请求失败时为 0。
	 */
	private int fetchUnreadCount() {
		ApiInfo info = new ApiInfo("http://feed-server.example/api", "/idol/unread_count",
				ApiConfig.IDOL_UNREAD_FEED_PARAMS, 101);
		Map<String, Object> params = info.getParams();
		if (params == null) {
			params = new HashMap<String, Object>();
			info.setParams(params);
		}
		// 未登录时用本地关注的偶像，登录时用 access_token
		if (Constant.currentUser == null || StringUtils.isEmpty(Constant.currentUser.accessToken)) {
			params.put(ApiConfig.IDOL_UNREAD_FEED_PARAMS[0], IOUtils.readIdolsId(this));
			params.put(ApiConfig.IDOL_UNREAD_FEED_PARAMS[1], "");
		} else {
			params.put(ApiConfig.IDOL_UNREAD_FEED_PARAMS[0], "");
			params.put(ApiConfig.IDOL_UNREAD_FEED_PARAMS[1], Constant.currentUser.accessToken);
		}
		params.put(ApiConfig.IDOL_UNREAD_FEED_PARAMS[2], newestTweetId());
		try {
			String result = HttpUtils.getInst().getString(this, 1, info.getSignatruedUrl(this), null);
			Json json = new Json(result);
			if ("ok".equals(json.getString("status")) && json.getJson("data") != null) {
				return json.getJson("data").getInt("count");
			}
		} catch (ErrorMsg e) {
			LogInfo.w(TAG, "unread count failed: " + e);
		}
		return 0;
	}

	/**
	 * 本地缓存中最新的偶像动态 id（动态按 id 倒序，第一行即最新），没有时为 ""。
	 */
	private String newestTweetId() {
		Cursor cursor = ((BaseApplication) getApplication()).mDb.fetchAllTweets();
		try {
			if (cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndex(StatusTable._ID));
			}
			return "";
		} finally {
			cursor.close();
		}
	}
}
