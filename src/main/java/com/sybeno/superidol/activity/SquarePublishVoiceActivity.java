/*
 * Records a voice clip of up to 60 seconds through SoundMeter and lets the user play it back or
 * delete it. When confirmed, it passes the file name and duration on. One recorder area toggles
 * recording and one play area toggles playback, and the two layouts swap visibility as the state
 * changes. A CountDownTimer measures elapsed recording into time and strTime, which stopRecord,
 * the playback timer and the confirm handler reuse. Clips of 3 seconds or less are deleted as soon
 * as recording stops, leaving voiceName null.
 */
package com.sybeno.superidol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.record.SoundMeter;
import com.sybeno.superidol.utils.StringUtils;
import com.sybeno.superidol.widget.MyAnimations;
import com.umeng.analytics.MobclickAgent;

/**
 * 声音
 */
public class SquarePublishVoiceActivity extends BaseActivity{
	
	private boolean isFromFunsFlow;
	private View recorderLayout, playRecordLayout;
	private View playLayout;
	private TextView tvPlayTime, tvRecordTime;
	private Button btnDelRecord;
	private ImageView imgVoiceBg;
	private ImageView imgVoiceBg2;
	private SoundMeter mSensor;
	
	/**
	 * True while recording is in progress; the record, confirm and destroy handlers branch on it.
	 */
	boolean isRunningAnim = false;
	boolean isPlay = false;
	
	private static final long POLL_INTERVAL = 100;
	
	/**
	 * Starts the second ring animation. It is posted one second after the first, so the two pulses
	 * are offset.
	 */
	private Runnable runable = new Runnable() {

		@Override
		public void run() {
			imgVoiceBg2.startAnimation(animation2);
		}
	};
	
	protected String voiceName;
	protected String strTime;//录音时长，例如 6.50
	private Animation animation;
	private Animation animation2;
	/**
	 * Elapsed recording length in milliseconds. The recording timer sets it, and it is used as the
	 * playback timer's duration.
	 */
	private long time = 0;
	protected long startVoiceT;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square_publish_voice);
		
		isFromFunsFlow = getIntent().getBooleanExtra("isFromFunsFlow", false);
		//页面顶部返回按钮
		findViewById(R.id.navigation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		//顶部确定按钮
		findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// A recording that is still running is stopped first. That may delete a too-short
            	// clip and clear voiceName before the check below.
            	if(isRunningAnim){
            		stopRecord();
            	}
            	if(StringUtils.isEmpty(voiceName)){
            		_activity.showToast("您还没有录音哦，赶快留下您的美声吧！");
            	}else{
            		if(!isFromFunsFlow){
    					Intent intent = new Intent();
    					intent.putExtra("voiceName", voiceName);
    					// The duration is taken from the shown play time with its trailing quote
    					// mark removed, so a shown 6.55 with a quote becomes 6.55.
    					intent.putExtra("voiceTime", tvPlayTime.getText().toString().replace("\"", ""));
    			    	setResult(1, intent);
    			    	finish();
    				}else{
    					Intent intent = new Intent(_activity, SquarePublishActivity.class);
    					intent.putExtra("voiceName", voiceName);
    					intent.putExtra("voiceTime", tvPlayTime.getText().toString().replace("\"", ""));
    			    	intent.putExtra("isFrom", 2);//声音
    			    	startActivity(intent);
    			    	finish();
    				}
            	}
            	
            }
        });
		
		
		mSensor = new SoundMeter(this);

		animation = MyAnimations.getMaxAnimation(1500);
		animation2 = MyAnimations.getMaxAnimation(1500);
		
		recorderLayout = findViewById(R.id.recorderLayout);
		playLayout = findViewById(R.id.playLayout);
		
		playLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
				if(!StringUtils.isEmpty(voiceName)){
					if(!isPlay){
						startPlay();
					}else{
						stopPlay();
					}
				}
				
			}
		});
		
		
		tvPlayTime = (TextView) findViewById(R.id.tvPlayTime);
		tvRecordTime = (TextView) findViewById(R.id.tvRecordTime);
		
		imgVoiceBg = (ImageView) findViewById(R.id.imgVoiceBg);
		imgVoiceBg2 = (ImageView) findViewById(R.id.imgVoiceBg2);
		
		recorderLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isRunningAnim) {
					startVoiceT = System.currentTimeMillis();
					// Each recording gets a new file name made from the current time in
					// milliseconds plus an .amr suffix.
					voiceName = startVoiceT + ".amr";
					startRecord();
					showToast("开始录音");
				} else {
					
					stopRecord();
					showToast("结束录音");
				}
			}
		});
		
		playRecordLayout = findViewById(R.id.playRecordLayout);
		
		btnDelRecord = (Button) findViewById(R.id.btnDelRecord);
		btnDelRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!StringUtils.isEmpty(voiceName)) {
					del();
					// Only acts when a clip exists. del clears voiceName and restores the recorder
					// view, then stopPlay resets the play state.
					stopPlay();
				}
			}
		});
		
		
	}
	
	
	private void startRecord(){
		// Both counters start from zero for the new clip.
		playTime = 0;
		time = 0;
		recorderLayout.setVisibility(View.VISIBLE);
		playLayout.setVisibility(View.GONE);
		
		recorderLayout.setBackgroundResource(R.drawable.voice_stop_record);
		startAnimation();
		if(!StringUtils.isEmpty(voiceName)){
			mSensor.start(voiceName);
		}
		
		timer.start();
		
	}
	
	private void startAnimation(){
		imgVoiceBg.startAnimation(animation);
		mHandler.postDelayed(runable, 1000);
		isRunningAnim = true;
	}
	
	private void stopRecord(){
		recorderLayout.setVisibility(View.GONE);
		playLayout.setVisibility(View.VISIBLE);
		
		playLayout.setBackgroundResource(R.drawable.voice_play);
		playRecordLayout.setBackgroundColor(getResources().getColor(R.color.item_green_tag));
		
		timer.cancel();
		tvPlayTime.setText(strTime+"\"");
		tvPlayTime.setVisibility(View.VISIBLE);
		tvRecordTime.setText("0.00");
		
		btnDelRecord.setVisibility(View.VISIBLE);
		stopAnimation();
		mSensor.stop();
		
		// The check uses the last tick value, so a clip stopped at exactly 3000 ms or earlier is
		// deleted.
		if(time<=3000){
			showToast("亲,录音时间不能少于3秒钟哦");
			del();
		}
		
	}
	
	private void stopAnimation(){
		imgVoiceBg.clearAnimation();
		imgVoiceBg2.clearAnimation();
		// Removing the pending runnable keeps a just-stopped recording from starting the second
		// animation a second later.
		mHandler.removeCallbacks(runable);
		isRunningAnim = false;
	}
	
	//删除录音文件
	private void del(){
		mSensor.stopPlay(voiceName);
		mSensor.delRecord(voiceName);
		recorderLayout.setVisibility(View.VISIBLE);
		playLayout.setVisibility(View.GONE);
		recorderLayout.setBackgroundResource(R.drawable.voice_record);
		playRecordLayout.setBackgroundColor(getResources().getColor(R.color.square_voice_default));
		tvPlayTime.setVisibility(View.INVISIBLE);
		tvRecordTime.setText("0.00/60.00\"");
		btnDelRecord.setVisibility(View.INVISIBLE);
		// A null name marks that no clip exists, which the play, delete and confirm handlers test.
		voiceName = null;
	}
	
	/**
	 * Ticks every 100 ms for 60 seconds; onFinish stops recording at the limit.
	 */
	CountDownTimer timer = new   CountDownTimer(60000,POLL_INTERVAL) {   
	    @Override   
	    public void onTick(long millisUntilFinished) {   
	        
	        // Elapsed time is 60000 minus the remaining time. With 53450 ms remaining, elapsed is
	        // 6550, hundredths is (6550 % 1000) / 10 = 55, and strTime is 6.55. With 6050 elapsed,
	        // hundredths is 5 and is padded to 6.05.
	        time = 60000 - millisUntilFinished;
	        long hundredths = ((60000 - millisUntilFinished) % 1000)/10;
		    strTime = (60000-millisUntilFinished)/1000+"."+(hundredths < 10 ? "0" : "")+hundredths;
		   
		    tvRecordTime.setText(strTime+"/60.00\"");
	    }   

	    @Override   
	    public void onFinish() {   
	    	 time = 60000;
	         strTime = "60.00";
	    	 tvRecordTime.setText(strTime);
	    	 stopRecord();
	    }   
	}; 
	
	//播放计时器
	private CountDownTimer playTimer;
	private long playTime = 0;//播放时间
	
	public void startPlay() {
		
		playTime = 0;
		
		mSensor.startPlay(voiceName);
		
		playLayout.setBackgroundResource(R.drawable.voice_stop_play);
		
		
		// Runs for the recorded length in time and shows elapsed playback in the same
		// seconds.hundredths form, then calls stopPlay when done.
		playTimer = new CountDownTimer(time,POLL_INTERVAL) {   
		    @Override   
		    public void onTick(long millisUntilFinished) {   
		        
		        long hundredths = ((time - millisUntilFinished) % 1000)/10;
		        tvRecordTime.setText((time-millisUntilFinished)/1000+"."+(hundredths < 10 ? "0" : "")+hundredths);
		    }   

		    @Override   
		    public void onFinish() {   
		    	
		    	tvRecordTime.setText(strTime);
		    	stopPlay();
		    }   
		};   
		playTimer.start();
		
		isPlay = true;
		
	}

	public void stopPlay() {
		
		tvRecordTime.setText("0.00");
		
		
		
		mSensor.stopPlay(voiceName);
		playLayout.setBackgroundResource(R.drawable.voice_play);
		// playTimer is null until the first playback, and stopPlay is also reached from the delete
		// button.
		if(playTimer!=null){
			playTimer.cancel();
		}
		
		
		isPlay = false;
	}
	
	protected void onPause(){
		MobclickAgent.onPause(this);
		super.onPause();
	}
	protected void onResume(){
		MobclickAgent.onResume(this);
		super.onResume();
	}
	protected void onDestroy(){
		// Recording resources are released here only if a recording is still running when the
		// screen is destroyed.
		if(isRunningAnim){
			timer.cancel();
			stopAnimation();
			mSensor.stop();
		}
		super.onDestroy();
	}

}
