/*
 * Shows a voice-message control: it inflates a layout into itself, shows a duration label and
 * toggles playback on click. Playback goes through the hosting BaseActivity's MediaService. An
 * AnimationDrawable taken from the layout's image serves as the play state: while it runs, a click
 * stops playback and resets it to frame 0. Otherwise start shows a loading spinner and requests
 * playback, and the media callbacks start or stop the animation. The context must be a
 * BaseActivity, and a click only plays after setVoiceUrl has supplied a URL.
 */
package com.sybeno.superidol.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sybeno.superidol.MediaService;
import com.sybeno.superidol.R;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.utils.StringUtils;

public class VoiceView extends LinearLayout {
	private Context context;
	private View mainView;
	private TextView imgVoice;
	private ImageView imgPlayAnim;
	private TextView tvVoiceTime;
	
	private AnimationDrawable animVoice;
	private String voiceUrl;
	private ProgressBar loadVoiceProgress;

	public VoiceView(Context context) {
		super(context);
		
		this.context=context;
		
		initView();
	}

	public VoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context=context;

		initView();
	}
	

	public void initView() {
		initView(0);
	}
	
	/**
	 * A resId of 0 selects plug_voice; any other layout must contain the same four view ids, and
	 * imgPlayAnim's drawable must be an AnimationDrawable or the cast throws.
	 */
	public void initView(Integer resId) {
		if(resId==0){
			mainView = LayoutInflater.from(context).inflate(R.layout.plug_voice, this);
		}else{
			mainView = LayoutInflater.from(context).inflate(resId, this);
		}
		imgVoice=(TextView)mainView.findViewById(R.id.textVoice);
		imgPlayAnim = (ImageView) mainView.findViewById(R.id.imgPlayAnim);
		animVoice = (AnimationDrawable) imgPlayAnim.getDrawable();
		tvVoiceTime=(TextView)mainView.findViewById(R.id.tvVoiceTime);
		loadVoiceProgress=(ProgressBar)mainView.findViewById(R.id.load_voice_progress);
		
		this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(StringUtils.isEmpty(voiceUrl)){
					((BaseActivity) context).showToast("请先传入语音url");
					return;
				}
				startPlayVoice(voiceUrl);
			}
		});
	}

	public void setVoiceUrl(String voiceUrl){
		this.voiceUrl=voiceUrl;
	}
	
	public void setVoiceLength(String voiceLength){
		// A double-quote is appended as the seconds mark, so "12" displays as 12".
		tvVoiceTime.setText(voiceLength+"\"");
	}
	
	public void startPlayVoice(String voiceUrl) {
		// A running animation is treated as playing, so this click stops playback and returns the
		// image to its first frame.
		if (animVoice.isRunning()) {
			animVoice.stop();
			((BaseActivity) context).getMediaService().stopPlay(voiceUrl);
			animVoice.selectDrawable(0);
		} else {
			start(voiceUrl);
		}
	}
	
	public void stop(String vUrl){
		if(animVoice.isRunning()){
			animVoice.stop();
			((BaseActivity) context).getMediaService().stopPlay(vUrl);
			animVoice.selectDrawable(0);
		}
	}
	
	/**
	 * The spinner stays visible until onPrepared or playCompletion hides it.
	 */
	public void start(String vUrl){
		loadVoiceProgress.setVisibility(View.VISIBLE);
		((BaseActivity) context).getMediaService().playVoice(vUrl, new MediaService.MediaStateCallback() {
			@Override
			public void progressUpdate(long totalDuration, long currentDuration) {
				animVoice.start();
			}

			@Override
			public void playCompletion() {
				if(loadVoiceProgress.getVisibility()==View.VISIBLE){
					loadVoiceProgress.setVisibility(View.GONE);
				}
				animVoice.stop();
				animVoice.selectDrawable(0);
			}

			@Override
			public void onPrepared() {
				loadVoiceProgress.setVisibility(View.GONE);
				animVoice.start();
			}
		});
	}
	
	/**
	 * Resets only the animation; the media service keeps playing.
	 */
	public void stopAnim(){
		if(animVoice!=null){
			animVoice.stop();
			animVoice.selectDrawable(0);
		}
	}

}
