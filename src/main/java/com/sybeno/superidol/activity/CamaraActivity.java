/*
 * Lets the user take a photo or pick one from the gallery, then decodes the chosen file into
 * bitmap. If the file is over a size threshold, the image is re-encoded as JPEG into a cached temp
 * file and camaraPath is pointed at that file. showDialog starts the camera with request code 3 or
 * the gallery picker with request code 4. processCamara and processPhoto take the returned intent.
 * Both end in comPressImg, which works on camaraPath, so camaraPath must be set before it is
 * called.
 */
package com.sybeno.superidol.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.sybeno.superidol.R;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.LogInfo;
import com.sybeno.superidol.utils.AndroidUtils;
import com.sybeno.superidol.utils.IOUtils;
import com.sybeno.superidol.utils.StringUtils;
import com.sybeno.superidol.widget.MMAlert;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class CamaraActivity extends BaseActivity {
	
	public String camaraPath;
	public Bitmap bitmap;
	protected File sourceFile;
	public Uri uri;
	public Uri photoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private static final int MMAlertSelect1 = 0;
	private static final int MMAlertSelect2 = 1;

	public void showDialog() {
		MMAlert.showAlert(
				CamaraActivity.this,
				getString(R.string.send_img),
				getResources().getStringArray(R.array.send_img_item),
				null,
				new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case MMAlertSelect1:
							//camara
							Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
							SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
							String filename = timeStampFormat.format(new Date());
							sourceFile = IOUtils.getDiskCacheAudioFile(_activity, filename+".jpg");
							// EXTRA_OUTPUT makes the camera write the full image to sourceFile.
							// camaraPath is recorded before the result arrives, so processCamara
							// has a path to work on.
							photoUri = Uri.fromFile(sourceFile);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
							camaraPath = sourceFile.getAbsolutePath();
							LogInfo.e("camarma", sourceFile.length()+"");
							startActivityForResult(intent, 3);
							break;
						case MMAlertSelect2:
							//photo
							Intent intentPhoto=new Intent(Intent.ACTION_PICK,null);  
				            intentPhoto.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				            startActivityForResult(intentPhoto,4);
							break;
						}
					}
				});
	}
	
	public void processCamara(Intent intent) {
		if (camaraPath != null) {
			comPressImg();
			// If compression ran, camaraPath now points at temp.jpg, so the original capture is
			// deleted. If the file was small enough to keep, the paths match and the capture
			// stays.
			if (sourceFile != null && sourceFile.exists() && !sourceFile.getAbsolutePath().equals(camaraPath)) {
				sourceFile.delete();
			}
		}
	}

	public void processPhoto(Intent intent) {
		Uri uri = intent.getData();
		// Only a non-empty cursor sets camaraPath and triggers compression. A non-null cursor is
		// closed either way.
		Cursor cr = getContentResolver().query(uri, null, null, null, null);
		if (cr != null && cr.getCount() > 0) {
			// Only the first row is read, and the path is taken from the data column.
			cr.moveToFirst();
			camaraPath = cr.getString(cr.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			comPressImg();
		}
		if (cr != null) {
			cr.close();
		}
	}
	
	public void processPhoto(String imgPath){
		// An empty path leaves bitmap as it was.
		if(!StringUtils.isEmpty(imgPath))
        	bitmap = BitmapFactory.decodeFile(imgPath, AndroidUtils.getBitmapOptions(imgPath));
	}
	public void comPressImg(){
		bitmap = BitmapFactory.decodeFile(camaraPath, AndroidUtils.getBitmapOptions(camaraPath));
		// 取得本地文件的大小
		File sourceFile = new File(camaraPath);
		LogInfo.e("sourceFileSize=", sourceFile.length()/1024 + "k");
		//判断本地文件的大小是否符合上传要求，不符合使其压缩
    	if(sourceFile.length() > Constant.compress_size_small) {
    		if(sourceFile.length() <= Constant.compress_size_middle) {
   			Constant.compress_quality = Constant.compress_quality_large;
    		} else if(sourceFile.length() <= Constant.compress_size_large) {
    			Constant.compress_quality = Constant.compress_quality_middle;
    		} else {
    			Constant.compress_quality = Constant.compress_quality_small;
    		}
    		// The same temp.jpg name is reused, so each compression overwrites the previous
    		// output.
    		File file = IOUtils.getDiskCacheAudioFile(_activity, "temp.jpg");
			FileOutputStream fos = null;
			try {
				if (!file.exists()) {
					file.createNewFile();
				}
				byte[] buffers = AndroidUtils.Bitmap2Bytes(bitmap, Bitmap.CompressFormat.JPEG);
				fos = new FileOutputStream(file);
				fos.write(buffers);
				// camaraPath moves to the temp file only after the write succeeds. On an
				// IOException it keeps the source path.
				camaraPath = file.getAbsolutePath();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
    		}
	}
}
