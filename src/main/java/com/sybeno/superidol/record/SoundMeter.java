/*
 * Records AMR audio from the microphone into the app's audio cache and plays such files back. At
 * most one recorder and one player exist at a time, held in mRecorder and mPlayer; a null field
 * means idle. start and stop pair up on the recorder. startPlay replaces any current player, and
 * completion or stopPlay releases it. Files are addressed only by name, which IOUtils turns into a
 * cache path. playLocal plays a raw resource on a separate player that releases itself.
 */
package com.sybeno.superidol.record;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.sybeno.superidol.base.LogInfo;
import com.sybeno.superidol.utils.IOUtils;
import com.sybeno.superidol.utils.StringUtils;

import java.io.File;
import java.io.IOException;

/**
 * 录音（AMR）与回放。录音文件保存在 IOUtils.getDishCacheAudioPath(context, name)，
 * 发布时从同一路径上传。
 */
public class SoundMeter {
	private static final String TAG = "SoundMeter";

	private Context mContext;
	/**
	 * Non-null only between a successful start and the following stop.
	 */
	private MediaRecorder mRecorder;
	private MediaPlayer mPlayer;
	private OnPlayFinishedListener mOnPlayFinishedListener;

	public interface OnPlayFinishedListener {
		void onPlayFinished();
	}

	public SoundMeter(Context context) {
		mContext = context;
	}

	/**
	 * 开始录音到缓存目录下的 name 文件；正在录音时不重复开始。
	 */
	public void start(String name) {
		// A second start while recording is ignored, so the first file keeps recording.
		if (mRecorder != null) {
			return;
		}
		mRecorder = new MediaRecorder();
		// MediaRecorder requires source, output format, encoder and output file to be set in this
		// order before prepare.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(IOUtils.getDishCacheAudioPath(mContext, name));
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException e) {
			LogInfo.e(TAG, "record start failed: " + e);
			// Releasing and clearing on failure lets the next start try again instead of returning
			// at the guard.
			mRecorder.release();
			mRecorder = null;
		} catch (IllegalStateException e) {
			LogInfo.e(TAG, "record start failed: " + e);
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * 停止录音。开始后立刻停止时录音机没有数据，stop 抛出 RuntimeException，这时录音作废。
	 */
	public void stop() {
		if (mRecorder == null) {
			return;
		}
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			LogInfo.w(TAG, "record stop: no valid audio recorded");
		}
		// Release and clearing run even when stop threw, so the next start is not blocked.
		mRecorder.release();
		mRecorder = null;
	}

	/**
	 * 播放录音 name，结束时通知 OnPlayFinishedListener。
	 */
	public void startPlay(String name) {
		// Any current playback stops first, even when name is empty.
		stopPlayer();
		if (StringUtils.isEmpty(name)) {
			return;
		}
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(IOUtils.getDishCacheAudioPath(mContext, name));
			// prepare is synchronous. On failure the new player is released and mPlayer stays as
			// stopPlayer left it, null.
			player.prepare();
		} catch (Exception e) {
			LogInfo.e(TAG, "play " + name + " failed: " + e);
			player.release();
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Only the current player is torn down here, but the finished listener is told in
				// either case.
				if (mp == mPlayer) {
					stopPlayer();
				}
				if (mOnPlayFinishedListener != null) {
					mOnPlayFinishedListener.onPlayFinished();
				}
			}
		});
		// mPlayer is set before start so that the completion callback can match it.
		mPlayer = player;
		player.start();
	}

	/**
	 * name is not used; whatever is playing stops.
	 */
	public void stopPlay(String name) {
		stopPlayer();
	}

	private void stopPlayer() {
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
			}
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * 删除录音文件 name。
	 */
	public void delRecord(String name) {
		if (StringUtils.isEmpty(name)) {
			return;
		}
		File file = IOUtils.getDiskCacheAudioFile(mContext, name);
		if (file.exists()) {
			// The result of delete is ignored.
			file.delete();
		}
	}

	public void setOnPlayFinishedListener(OnPlayFinishedListener listener) {
		mOnPlayFinishedListener = listener;
	}

	/**
	 * 播放应用自带的提示音（res/raw）。
	 */
	public void playLocal(Context context, int rawResId) {
		// create returns null when the resource cannot be prepared. This player is not kept in
		// mPlayer, so stopPlayer cannot stop it; it releases itself on completion.
		MediaPlayer player = MediaPlayer.create(context, rawResId);
		if (player == null) {
			LogInfo.w(TAG, "cannot play raw resource " + rawResId);
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.start();
	}
}
