/*
 * Shows one image URL, passed as the "pic_urls" extra, full screen, and finishes at once when the
 * URL is empty. The inherited image worker is set to screen size with no fade before loading, and
 * onDestroy restores its image size afterwards. Tapping the image closes the viewer. A long press
 * offers to save the image, but only when a cached file for the URL exists. onPause and onResume
 * report the screen's session to Umeng analytics.
 */
package com.sybeno.superidol.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sybeno.superidol.R;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.LogInfo;
import com.sybeno.superidol.utils.AndroidUtils;
import com.sybeno.superidol.utils.ImageFetcher;
import com.sybeno.superidol.utils.StringUtils;
import com.sybeno.superidol.view.TouchView.TouchImageView;
import com.sybeno.superidol.widget.MMAlert;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class GalleryUrlActivity extends BaseActivity {

	public static void actionShow(final Context fromAct,final String url, final int index) {
		Intent i = new Intent(fromAct, GalleryUrlActivity.class);
		i.putExtra("pic_urls", url);
		i.putExtra("index", index);
		fromAct.startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.img_gallery);
		final String url = getIntent().getStringExtra("pic_urls");
		if(StringUtils.isEmpty(url)){
			finish();
		}else{
			LogInfo.i("img_url", url);
			TouchImageView imageView=(TouchImageView) findViewById(R.id.touchImageView);
			// These worker settings stay in effect until onDestroy restores the image size.
			mImageWorker.setImageSize(Constant.screenWidth, Constant.screenHeight);
			mImageWorker.setLoadingImage(R.drawable.pic_default);
			mImageWorker.setImageFadeIn(false);
			mImageWorker.loadImage(url, imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			imageView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// Only the image cache is checked, so no menu appears before the image has
					// been downloaded; returning true keeps the long press from also counting as a
					// click.
					final File file = ImageFetcher.getCacheImageFile(_activity,
							url);
					if (file !=null && file.exists()) {
						MMAlert.showAlert(_activity, "", new String[] { "保存图片" },
								null, new MMAlert.OnAlertSelectId() {

									@Override
									public void onClick(int whichButton) {
										// Index 0 is the single "save image" entry.
										switch (whichButton) {
										case 0:
											AndroidUtils.savePhoto(_activity, file);
											break;
										}
									}
								});
					}
					return true;
				}
			});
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

	@Override
	protected void onDestroy() {
		// Restores the image size before the base class is torn down.
		mImageWorker.restoreImageSize();
		super.onDestroy();
	}
}
