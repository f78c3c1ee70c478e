/*
 * Plays the video whose address comes in the extra video_url in a VideoView with playback
 * controls, and closes the screen when playback ends or fails.
 */
package com.sybeno.superidol.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.base.BaseActivity;

/**
 * 播放视频,地址在extra "video_url"
 */
public class VideoActivity extends BaseActivity {

	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_layout);
		videoView = (VideoView) findViewById(R.id.video_view);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				showToast(R.string.video_error);
				finish();
				// Returning true marks the error handled, so VideoView shows no error dialog of
				// its own and does not also call the completion listener; the toast and finish
				// here are the only reaction.
				return true;
			}
		});
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("video_url")));
		videoView.start();
	}
}
