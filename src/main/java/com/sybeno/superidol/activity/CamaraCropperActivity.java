package com.sybeno.superidol.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.sybeno.superidol.R;
import com.sybeno.superidol.utils.IOUtils;
import com.sybeno.superidol.utils.StringUtils;
import com.sybeno.superidol.widget.MMAlert;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 拍照或从相册选图后裁剪。裁剪结果写到camaraPath,以请求码5返回,子类在onActivityResult里
 * 对3和5调用processCamara(先调用super.onActivityResult)。
 * showDialog()(父类)拍照直接以3返回,不裁剪;相册(4)都经过裁剪。
 */
@SuppressLint("SimpleDateFormat")
public class CamaraCropperActivity extends CamaraActivity {

	/** 拍照后还要裁剪 */
	private static final int CAMARA_CROP = 6;
	private static final int PHOTO = 4;
	private static final int CROP = 5;
	/** 头像默认裁剪成正方形 */
	private static final int HEAD_SIZE = 300;

	private int aspectX = 1;
	private int aspectY = 1;
	private int outputX = HEAD_SIZE;
	private int outputY = HEAD_SIZE;

	/**
	 * 选头像:正方形裁剪
	 */
	public void showDialog(String title) {
		showDialog(title, 1, 1, HEAD_SIZE, HEAD_SIZE);
	}

	/**
	 * 拍照或相册选图,再按aspectX:aspectY裁剪成outputX*outputY
	 */
	public void showDialog(String title, int aspectX, int aspectY, int outputX, int outputY) {
		this.aspectX = aspectX;
		this.aspectY = aspectY;
		this.outputX = outputX;
		this.outputY = outputY;
		MMAlert.showAlert(this, title, getResources().getStringArray(R.array.send_img_item), null,
				new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:// 拍照
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							sourceFile = IOUtils.getDiskCacheAudioFile(CamaraCropperActivity.this, newFileName());
							photoUri = Uri.fromFile(sourceFile);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
							startActivityForResult(intent, CAMARA_CROP);
							break;
						case 1:// 相册
							Intent intentPhoto = new Intent(Intent.ACTION_PICK, null);
							intentPhoto.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							startActivityForResult(intentPhoto, PHOTO);
							break;
						}
					}
				});
	}

	private String newFileName() {
		return new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date()) + ".jpg";
	}

	/**
	 * 裁剪uri指向的图片,结果写入新的camaraPath,以请求码5返回
	 */
	protected void startCrop(Uri uri) {
		File cropFile = IOUtils.getDiskCacheAudioFile(CamaraCropperActivity.this, "crop_" + newFileName());
		camaraPath = cropFile.getAbsolutePath();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, CROP);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMARA_CROP:
				startCrop(photoUri);
				break;
			case PHOTO:
				startCrop(data.getData());
				break;
			}
		}
	}

	/**
	 * 上传成功后删除本地图片
	 */
	public void delCamara() {
		if (!StringUtils.isEmpty(camaraPath)) {
			File file = new File(camaraPath);
			if (file.exists()) {
				file.delete();
			}
			camaraPath = "";
		}
	}
}
