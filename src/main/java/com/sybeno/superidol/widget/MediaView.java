/*
 * Shows one content item (voice, music, video, picture, link or app) in a single inflated bar and
 * turns taps into playback or into opening another screen. setMediaUnit first resets the sub-views
 * to a common default, then switches on the parsed content type to show either the voice box or
 * the media box and fill it. The stored MediaUnit is later read by onClick, play and show.
 * Playback state is held by MediaService and queried by uri through isPlaying, and the callbacks
 * passed to it update the animation, spinner and play icon. Taps cast the context to BaseActivity
 * to reach the media service.
 */
package com.sybeno.superidol.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybeno.superidol.MediaService;
import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.GalleryUrlActivity;
import com.sybeno.superidol.activity.VideoActivity;
import com.sybeno.superidol.activity.WebActivity;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.metadata.ContentType;
import com.sybeno.superidol.metadata.MediaUnit;

/**
 * 聊娱媒体播放统一为一个播放栏
 */
public class MediaView extends LinearLayout implements View.OnClickListener {

	private final static String TAG = "MediaView";
	
	/**子项定义大小时*/
	private int height;
	/**
	 * Thumbnail size for the music, video and app layouts is 140dp wide by 100dp high (height
	 * above). picHeight is 160dp and is used for the full-width picture layout. All three are
	 * converted to pixels in init.
	 */
	private int width;
	/**子项图片定义大小时的高*/
	private int picHeight;
	
	/**
	 * 当前内容对象实例<br/>
	 * 包含了该内容所有字段属性
	 */
	private MediaUnit mediaUnit;
	
	/**
	 * 请求网络获取语音的进度
	 */
	private ProgressBar loadVoiceProgress;
	
	/**缩略图*/
	private ImageView thumb;

	/**播放状态*/
	private ImageView mediaState;
	
	private TextView mediaName;
	
	private TextView mediaAlbum;
	
	private TextView mediaSource;
	
	private LinearLayout descLayout;
	
	private RelativeLayout voiceLayout;//语音播放框
	private LinearLayout mediaLayout;//多媒体播放框
	
	/**
	 * Frame animation taken from the voice_state image. It runs while this item's voice plays, and
	 * is stopped and reset to frame 0 otherwise.
	 */
	private AnimationDrawable voiceAnimation;

	public MediaView(Context context) {
		super(context);
		init();
	}

	public MediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * 初始化
	 */
	private void init(){
		// Inflates media_content with this view as its parent, so the findViewById calls below
		// find children of that layout.
		LayoutInflater.from(getContext()).inflate(R.layout.media_content, this);
		// For example, at a density of 2.0, 140dp becomes 280 pixels; the int cast drops any
		// fraction.
		width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140,
				getResources().getDisplayMetrics());
		
		height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
				getResources().getDisplayMetrics());
		picHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160,
				getResources().getDisplayMetrics());
		thumb = (ImageView) findViewById(R.id.thumb);
		mediaState = (ImageView) findViewById(R.id.play_state);
		mediaName = (TextView) findViewById(R.id.media_name);
		mediaAlbum = (TextView) findViewById(R.id.media_album);
		mediaSource = (TextView) findViewById(R.id.media_source);
		descLayout = (LinearLayout) findViewById(R.id.desc);
		loadVoiceProgress=(ProgressBar)findViewById(R.id.load_voice_progress);
		mediaLayout = (LinearLayout) findViewById(R.id.media_layout);
		voiceLayout = (RelativeLayout) findViewById(R.id.voice_layout);
		ImageView voiceState = (ImageView) findViewById(R.id.voice_state);
		voiceLayout.setOnClickListener(this);
		mediaState.setOnClickListener(this);
		thumb.setOnClickListener(this);
		
		// The voice_state image's drawable has to be an AnimationDrawable, or this cast throws
		// ClassCastException.
		voiceAnimation = (AnimationDrawable) voiceState.getDrawable();
	}
	
	public void setMediaUnit(MediaUnit media) {
		// A null media leaves both the view and the stored unit unchanged.
		if(media!=null){
			this.mediaUnit = media;
			/*设置为可视效果*/
			MediaView.this.setVisibility(View.VISIBLE);
			Log.i(TAG,media.toString());
			
			// Resets to the media-box layout, because this view may have shown a different type
			// before. Each case below only changes what differs from this default.
			voiceLayout.setVisibility(View.GONE);
			mediaLayout.setVisibility(View.VISIBLE);
			mediaAlbum.setVisibility(View.GONE);
			thumb.setVisibility(View.VISIBLE);
			mediaName.setTextColor(getResources().getColor(R.color.item_media_font));
			// Clears the framed background and the whole-view click handler, which only the link
			// case sets.
			this.setBackgroundResource(0);
			this.setOnClickListener(null);
			// A type string with no matching case falls to default, which hides the whole view.
			// mediaUnit still keeps the new value in that case.
			switch (ContentType.parse(media.getType())) {
			case audio://界面显示
			case text_audio:
				voiceLayout.setVisibility(View.VISIBLE);
				mediaLayout.setVisibility(View.GONE);
				
				// The animation mirrors whether MediaService is already playing this uri, so a
				// rebound item keeps showing a running voice.
				if(MediaService.isPlaying(mediaUnit.getUri())){
					voiceAnimation.start();
				}else{
					voiceAnimation.stop();
					voiceAnimation.selectDrawable(0);
				}
				break;
			case music:
			case text_music://界面显示
				mediaAlbum.setVisibility(View.VISIBLE);
				//先设置占位图长宽
				thumb.getLayoutParams().height = height;
				thumb.getLayoutParams().width = width;
				media.getImageWorker().setLoadingImage(R.drawable.music_default);
				// Appends a size suffix to the thumbnail uri; picture items use _450x180 instead.
				media.getImageWorker().loadImage(media.getThumbUri()+"_210x150", thumb);
				
				if(descLayout.getVisibility()!=View.VISIBLE)
					descLayout.setVisibility(View.VISIBLE);
				if(mediaState.getVisibility()!=View.VISIBLE)
					mediaState.setVisibility(View.VISIBLE);
				// Shows the pause icon if this uri is playing now, otherwise the play icon.
				mediaState.setImageResource(MediaService.isPlaying(media.getUri())?R.drawable.btn_pause:R.drawable.btn_music_play);
				mediaName.setText(media.getName());
				mediaAlbum.setText(media.getAlbum());
				mediaSource.setText(media.getSource());
				break;
			case video:
			case text_video://界面显示
				thumb.getLayoutParams().height = height;
				thumb.getLayoutParams().width = width;
				media.getImageWorker().setLoadingImage(R.drawable.video_default);
				media.getImageWorker().loadImage(media.getThumbUri()+"_210x150", thumb);
				if(descLayout.getVisibility()!=View.VISIBLE)
					descLayout.setVisibility(View.VISIBLE);
				if(mediaState.getVisibility()!=View.VISIBLE)
					mediaState.setVisibility(View.VISIBLE);
				mediaState.setImageResource(R.drawable.btn_video_play);
				mediaName.setText(media.getName());
				mediaSource.setText(media.getSource());
				break;
			case picture:
			case text_picture://界面显示
				// Pictures get a full-width, 160dp-high thumbnail and hide the description and
				// play button. A tap on the thumbnail opens the gallery through show.
				thumb.getLayoutParams().height = picHeight;
				thumb.getLayoutParams().width = LayoutParams.MATCH_PARENT;
				if(descLayout.getVisibility()!=View.GONE)
					descLayout.setVisibility(View.GONE);
				if(mediaState.getVisibility()!=View.GONE)
					mediaState.setVisibility(View.GONE);
				media.getImageWorker().setLoadingImage(R.drawable.pic_default);
				media.getImageWorker().loadImage(media.getThumbUri()+"_450x180", thumb);
				break;
				/**界面显示语音播放*/
			case reply_voice:
				voiceLayout.setVisibility(View.VISIBLE);
				mediaLayout.setVisibility(View.GONE);
				
				if(MediaService.isPlaying(mediaUnit.getUri())){
					voiceAnimation.start();
				}else{
					voiceAnimation.stop();
					voiceAnimation.selectDrawable(0);
				}
				break;
			case link://界面显示
			case text_link:
				thumb.setVisibility(View.GONE);
				if(descLayout.getVisibility()!=View.VISIBLE)
					descLayout.setVisibility(View.VISIBLE);
				if(mediaState.getVisibility()==View.VISIBLE)
					mediaState.setVisibility(View.GONE);
				// Links show the uri itself as the name, in red, inside a framed background. A tap
				// anywhere on the view opens the uri in WebActivity.
				mediaName.setText(media.getUri());
				mediaName.setTextColor(getResources().getColor(R.color.main_red));
				mediaSource.setText(media.getSource());
				this.setBackgroundResource(R.drawable.sharp_edittext_frame);
				// Copied into a final local so the anonymous listener can capture it.
				final String url = media.getUri();
				this.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						WebActivity.actionShow(getContext(), url);
					}
				});
				break;
			// App items show a thumbnail and description but hide the play button, so they have no
			// play action.
			case app://界面显示
			case text_app:
				thumb.getLayoutParams().height = height;
				thumb.getLayoutParams().width = width;
				media.getImageWorker().setLoadingImage(R.drawable.media_default);
				media.getImageWorker().loadImage(media.getThumbUri()+"_210x150", thumb);
				if(descLayout.getVisibility()!=View.VISIBLE)
					descLayout.setVisibility(View.VISIBLE);
				if(mediaState.getVisibility()==View.VISIBLE)
					mediaState.setVisibility(View.GONE);
				mediaName.setText(media.getName());
				mediaSource.setText(media.getSource());
				break;
			default:
				this.setVisibility(View.GONE);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by child id: play_state goes to play, voice_layout toggles voice playback,
		// and thumb goes to show.
		switch (v.getId()) {
		case R.id.play_state:
			play();
			break;
		case R.id.voice_layout:
			// The voice box listener is set in init, so a tap can arrive before any unit is bound;
			// a null unit is ignored.
			if(mediaUnit==null)
				return;
			
			// A tap while this uri plays stops it and resets the animation to its first frame.
			// Otherwise it shows the loading spinner and starts voice playback.
			if(MediaService.isPlaying(mediaUnit.getUri())){
				voiceAnimation.stop();
				voiceAnimation.selectDrawable(0);
				//停止播放
				((BaseActivity)getContext()).getMediaService().stopPlay(mediaUnit.getUri());
			}else{
				// The spinner stays visible until onPrepared or playCompletion hides it.
				loadVoiceProgress.setVisibility(View.VISIBLE);
				//播放
				((BaseActivity)getContext()).getMediaService().playVoice(mediaUnit.getUri(),new MediaService.MediaStateCallback() {
					
					@Override
					public void progressUpdate(long total, long current) {
						
					}
					
					@Override
					public void playCompletion() {
						if(loadVoiceProgress.getVisibility()==View.VISIBLE){
							loadVoiceProgress.setVisibility(View.GONE);
						}
						// On completion the animation returns to frame 0, so the idle image shows.
						voiceAnimation.stop();
						voiceAnimation.selectDrawable(0);
					}
					
					@Override
					public void onPrepared() {
						// When preparation finishes, the spinner hides and the voice animation
						// starts.
						loadVoiceProgress.setVisibility(View.GONE);
						voiceAnimation.start();
					}
				});
			}
			break;
		case R.id.thumb:
			show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only picture types open the gallery, passing the thumbnail uri and start index 0; thumbnail
	 * taps on other types do nothing.
	 */
	private void show() {
		if(mediaUnit!=null&&(ContentType.picture.toString().equals(mediaUnit.getType())||ContentType.text_picture.toString().equals(mediaUnit.getType()))){
			/*图片查看*/
			GalleryUrlActivity.actionShow(getContext(), mediaUnit.getThumbUri(), 0);
		}
	}

	/**
	 * Music types toggle playback: the icon switches to pause as playMusic is called, and back to
	 * play on completion or stop. Video types open VideoActivity with the uri in the video_url
	 * extra. Other types do nothing.
	 */
	private void play(){
		if(ContentType.music.toString().equals(mediaUnit.getType())||ContentType.text_music.toString().equals(mediaUnit.getType())){
			if(!MediaService.isPlaying(mediaUnit.getUri())){
				mediaState.setImageResource(R.drawable.btn_pause);
				((BaseActivity)getContext()).getMediaService().playMusic(mediaUnit.getUri(),new MediaService.MediaStateCallback() {
					
					@Override
					public void progressUpdate(long total, long current) {
						
					}
					
					@Override
					public void playCompletion() {
						mediaState.setImageResource(R.drawable.btn_music_play);
					}
					
					@Override
					public void onPrepared() {
					}
				});
			}else{
				mediaState.setImageResource(R.drawable.btn_music_play);
				//停止播放
				((BaseActivity)getContext()).getMediaService().stopPlay(mediaUnit.getUri());
			}
		}else if(ContentType.text_video.toString().equals(mediaUnit.getType())||ContentType.video.toString().equals(mediaUnit.getType())){
			Intent i=new Intent(getContext(),VideoActivity.class);
			// VideoActivity reads the address under the video_url key.
			i.putExtra("video_url",mediaUnit.getUri());
			getContext().startActivity(i);
		}
	}
}
