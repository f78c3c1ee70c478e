/*
 * Loads an image for a URL by reusing the downloaded original in the disk cache when present.
 * Otherwise it downloads the original into that cache, or into memory when the disk has under 5 MB
 * free, then decodes it scaled down toward the requested size. Sizes default to the constructor's
 * values; setImageSize changes them for later loads and restoreImageSize resets them. Downloads go
 * through a temporary file that is renamed only when complete. Both decode paths read the bounds
 * first and then decode with a power-of-two sample size.
 */
package com.sybeno.superidol.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sybeno.superidol.api.HttpClientConnector;
import com.sybeno.superidol.base.LogInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 从网络取图片：原图下载到磁盘缓存（{@link #getCacheImageFile}），再按请求的尺寸缩小解码。
 * URL 原样请求（尺寸后缀如 "_60x60" 由调用方加在 URL 上），经
 * {@link HttpClientConnector#openConnection(String)} 指向配置的服务器。
 */
public class ImageFetcher extends ImageWorker {
	private static final String TAG = "ImageFetcher";

	/** 磁盘剩余空间少于这个数时不再写磁盘缓存，直接在内存中解码 */
	private static final long DISK_MIN_FREE = 5 * 1024 * 1024;

	private static final int TIMEOUT = 15 * 1000;

	/** 构造时的尺寸，restoreImageSize 恢复到它 */
	private final int mDefaultWidth, mDefaultHeight;

	/**
	 * Current decode size, read by getImageWidth and getImageHeight and not synchronized, so a
	 * change applies to every later load through this fetcher.
	 */
	private int mImageWidth, mImageHeight;

	public ImageFetcher(Context context, int imageSize) {
		this(context, imageSize, imageSize);
	}

	public ImageFetcher(Context context, int imageWidth, int imageHeight) {
		super(context);
		mDefaultWidth = mImageWidth = imageWidth;
		mDefaultHeight = mImageHeight = imageHeight;
		Utils.disableConnectionReuseIfNecessary();
	}

	/**
	 * 之后载入的图片按这个尺寸解码（如看大图时用屏幕尺寸），用完调用 {@link #restoreImageSize()}。
	 */
	public void setImageSize(int width, int height) {
		mImageWidth = width;
		mImageHeight = height;
	}

	public void restoreImageSize() {
		mImageWidth = mDefaultWidth;
		mImageHeight = mDefaultHeight;
	}

	@Override
	protected int getImageWidth() {
		return mImageWidth;
	}

	@Override
	protected int getImageHeight() {
		return mImageHeight;
	}

	/**
	 * url 对应的磁盘缓存文件（已下载时存在）；url 为空时返回 null。
	 */
	public static File getCacheImageFile(Context context, String url) {
		return ImageCache.getDiskCacheFile(context, url);
	}

	@Override
	protected Bitmap processBitmap(Object data, int reqWidth, int reqHeight) {
		String url = String.valueOf(data);
		File file = getCacheImageFile(mContext, url);
		// A cached original is decoded directly with no network access.
		if (file.exists()) {
			return decodeSampledBitmapFromFile(file.getPath(), reqWidth, reqHeight);
		}
		if (Utils.getUsableSpace(file.getParentFile()) >= DISK_MIN_FREE) {
			// With enough space, a failed download returns null without trying the in-memory path.
			if (downloadUrlToFile(url, file)) {
				return decodeSampledBitmapFromFile(file.getPath(), reqWidth, reqHeight);
			}
			return null;
		}
		// Low disk space: the image is kept only in memory and is not cached on disk.
		byte[] bytes = downloadUrlToBytes(url);
		if (bytes == null) {
			return null;
		}
		return decodeSampledBitmapFromBytes(bytes, reqWidth, reqHeight);
	}

	/**
	 * 下载到临时文件，完整后改名为缓存文件，中途失败不留下半个文件。
	 */
	private boolean downloadUrlToFile(String url, File file) {
		// The thread id in the temp name keeps two threads loading the same URL from writing one
		// file.
		File tmp = new File(file.getPath() + ".tmp" + Thread.currentThread().getId());
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(tmp), Utils.IO_BUFFER_SIZE);
			if (!download(url, out)) {
				return false;
			}
			// Closed before the rename so buffered bytes reach the file; out is cleared so the
			// finally does not close it twice.
			out.close();
			out = null;
			return tmp.renameTo(file);
		} catch (IOException e) {
			LogInfo.e(TAG, "cache write failed for " + url + ": " + e);
			return false;
		} finally {
			closeQuietly(out);
			// After a successful rename the temp file is gone and this does nothing; after a
			// failure it removes the partial download.
			tmp.delete();
		}
	}

	private byte[] downloadUrlToBytes(String url) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		return download(url, out) ? out.toByteArray() : null;
	}

	/**
	 * 把 url 的内容写到 out；非 200 应答或网络错误返回 false。
	 */
	private boolean download(String url, OutputStream out) {
		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			connection = HttpClientConnector.openConnection(url);
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			// Any status other than 200 is treated as failure, and nothing is written to out.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogInfo.w(TAG, "image " + url + " answered " + connection.getResponseCode());
				return false;
			}
			in = new BufferedInputStream(connection.getInputStream(), Utils.IO_BUFFER_SIZE);
			byte[] buffer = new byte[Utils.IO_BUFFER_SIZE];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (IOException e) {
			LogInfo.e(TAG, "download failed for " + url + ": " + e);
			return false;
		} finally {
			closeQuietly(in);
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// 已经读写完，关闭失败不影响结果
			}
		}
	}

	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The first pass fills only outWidth and outHeight; the file is opened again for the
		// second pass because each decode consumes its own stream.
		decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return decodeFile(path, options);
	}

	private static Bitmap decodeFile(String path, BitmapFactory.Options options) {
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(path), Utils.IO_BUFFER_SIZE);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			LogInfo.e(TAG, "cannot read " + path + ": " + e);
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	private static Bitmap decodeSampledBitmapFromBytes(byte[] bytes, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
	}

	/**
	 * 取最大的 2 的幂，使缩小后的宽高仍不小于请求的宽高。请求尺寸不大于 0 时不缩小。
	 */
	static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// A 1000x800 image requested at 200x200 gives 2 (500x400), then 4 (250x200), and stops
		// before 8 since 125 < 200, so the result is 4. Bounds of -1 from a failed probe also give
		// 1.
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
