/*
 * Loads images into ImageViews off the main thread, decoding through a subclass and caching by
 * data plus size. On a cache hit the bitmap is shown at once. On a miss the view is given an
 * AsyncDrawable that wraps the placeholder and a LoadTask, and the task runs on a shared pool of
 * three threads. The finished bitmap is posted back to the main thread. The AsyncDrawable links a
 * view to its pending load: getLoadTask reads it back to cancel or skip duplicate work, and a task
 * delivers its bitmap only while the view still shows its own AsyncDrawable. Cancelling sets a
 * volatile flag that is checked before decoding and before delivery; it does not interrupt the
 * thread.
 */
package com.sybeno.superidol.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.sybeno.superidol.base.LogInfo;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 把图片异步载入 ImageView：先查内存缓存，没有则在后台线程由子类取得 Bitmap，回到主线程显示。
 * 载入期间显示占位图（{@link #setLoadingImage}）。同一个 ImageView 再次载入别的图片时，
 * 前一次还没完成的载入被取消。占位图、淡入和图片尺寸在调用 loadImage 时取定。
 */
public abstract class ImageWorker {
	private static final String TAG = "ImageWorker";
	private static final int FADE_IN_TIME = 200;

	/**
	 * One pool is shared by every ImageWorker, so at most three decodes run at once and further
	 * tasks wait in its queue.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	/**
	 * Bound to the main looper, so results posted from pool threads are applied on the UI thread.
	 */
	private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

	protected Context mContext;
	protected Resources mResources;
	private ImageCache mImageCache;
	private Bitmap mLoadingBitmap;
	private boolean mFadeInBitmap = true;

	protected ImageWorker(Context context) {
		// Holding the application context keeps a long-lived worker from pinning an Activity.
		mContext = context.getApplicationContext();
		mResources = context.getResources();
	}

	/**
	 * 载入 data（图片 URL）对应的图片到 imageView。data 为空时只显示占位图。
	 */
	public void loadImage(Object data, ImageView imageView) {
		if (imageView == null) {
			return;
		}
		// Because StringUtils.isEmpty also treats "null" as empty, data whose string form is
		// "null" just shows the placeholder. Cancelling first stops a queued task before it
		// decodes.
		if (data == null || StringUtils.isEmpty(String.valueOf(data))) {
			cancelWork(imageView);
			imageView.setImageBitmap(mLoadingBitmap);
			return;
		}
		// Width and height are read per call and become part of the key, so one URL requested at
		// two sizes is cached and decoded twice.
		int width = getImageWidth();
		int height = getImageHeight();
		String key = getCacheKey(data, width, height);
		Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(key);
		if (bitmap != null) {
			cancelWork(imageView);
			imageView.setImageBitmap(bitmap);
		} else if (cancelPotentialWork(data, imageView)) {
			// Fade and placeholder are copied into the task, so setter calls made later do not
			// change a load already started.
			LoadTask task = new LoadTask(data, key, imageView, width, height, mFadeInBitmap, mLoadingBitmap);
			// The drawable must be on the view before execute: run checks getAttachedImageView
			// first and would quit if the task were not yet attached.
			imageView.setImageDrawable(new AsyncDrawable(mResources, mLoadingBitmap, task));
			EXECUTOR.execute(task);
		}
	}

	public void setLoadingImage(Bitmap bitmap) {
		mLoadingBitmap = bitmap;
	}

	public void setLoadingImage(int resId) {
		mLoadingBitmap = BitmapFactory.decodeResource(mResources, resId);
	}

	public void setImageCache(ImageCache cacheCallback) {
		mImageCache = cacheCallback;
	}

	/**
	 * 是否在图片载入后淡入显示（从占位图过渡）。
	 */
	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	/**
	 * 子类在后台线程里取得并解码图片，尺寸为请求的宽高（像素）。失败返回 null。
	 */
	protected abstract Bitmap processBitmap(Object data, int reqWidth, int reqHeight);

	/** 当前请求的图片宽度（像素） */
	protected abstract int getImageWidth();

	/** 当前请求的图片高度（像素） */
	protected abstract int getImageHeight();

	/**
	 * For example, data "a.jpg" with width 120 and height 80 gives the key "a.jpg@120x80".
	 */
	private static String getCacheKey(Object data, int width, int height) {
		return String.valueOf(data) + "@" + width + "x" + height;
	}

	private static void cancelWork(ImageView imageView) {
		LoadTask task = getLoadTask(imageView);
		if (task != null) {
			task.cancel();
		}
	}

	/**
	 * imageView 上正在载入同一 data 时返回 false（不必重复载入）；否则取消其上的载入并返回 true。
	 */
	private static boolean cancelPotentialWork(Object data, ImageView imageView) {
		LoadTask task = getLoadTask(imageView);
		if (task != null) {
			// A cancelled task for the same data does not count, so a fresh task replaces it.
			if (data.equals(task.data) && !task.isCancelled()) {
				return false;
			}
			task.cancel();
		}
		return true;
	}

	private static LoadTask getLoadTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			// Only an AsyncDrawable carries a task; once the final bitmap or fade drawable
			// replaces it, the view has no pending load.
			if (drawable instanceof AsyncDrawable) {
				return ((AsyncDrawable) drawable).getLoadTask();
			}
		}
		return null;
	}

	/**
	 * 一次载入：后台取图、放入内存缓存，再在主线程设置到仍指向本任务的 ImageView 上。
	 */
	private class LoadTask implements Runnable {
		private final Object data;
		private final String key;
		private final WeakReference<ImageView> imageViewReference;
		private final int width, height;
		private final boolean fadeIn;
		private final Bitmap loadingBitmap;
		/**
		 * Volatile because cancel is called on the main thread while run reads the flag on a pool
		 * thread.
		 */
		private volatile boolean cancelled;

		LoadTask(Object data, String key, ImageView imageView, int width, int height, boolean fadeIn,
				Bitmap loadingBitmap) {
			this.data = data;
			this.key = key;
			this.imageViewReference = new WeakReference<ImageView>(imageView);
			this.width = width;
			this.height = height;
			this.fadeIn = fadeIn;
			this.loadingBitmap = loadingBitmap;
		}

		void cancel() {
			cancelled = true;
		}

		boolean isCancelled() {
			return cancelled;
		}

		@Override
		public void run() {
			// Skips the decode entirely when the view was reused for other data or has been
			// garbage collected.
			if (cancelled || getAttachedImageView() == null) {
				return;
			}
			Bitmap bitmap = null;
			try {
				bitmap = processBitmap(data, width, height);
			} catch (OutOfMemoryError e) {
				LogInfo.e(TAG, "out of memory loading " + data);
			}
			// The bitmap is cached even if the view has moved on, so the next request for this key
			// hits memory.
			if (bitmap != null && mImageCache != null) {
				mImageCache.addBitmapToCache(key, bitmap);
			}
			final Bitmap result = bitmap;
			// The checks are repeated on the main thread because the view may have been rebound
			// while decoding.
			MAIN_HANDLER.post(new Runnable() {
				@Override
				public void run() {
					ImageView imageView = getAttachedImageView();
					if (cancelled || imageView == null || result == null) {
						return;
					}
					setImageBitmap(imageView, result);
				}
			});
		}

		/**
		 * ImageView 仍显示本任务的占位图时返回它，否则（已被回收或重用）返回 null。
		 */
		private ImageView getAttachedImageView() {
			ImageView imageView = imageViewReference.get();
			// Identity comparison keeps a recycled view that now belongs to another item from
			// receiving this bitmap.
			if (imageView != null && getLoadTask(imageView) == this) {
				return imageView;
			}
			return null;
		}

		private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
			if (fadeIn) {
				// The fade starts from the placeholder, or from transparent if there is none, and
				// lasts FADE_IN_TIME milliseconds.
				Drawable from = loadingBitmap != null ? new BitmapDrawable(mResources, loadingBitmap)
						: new ColorDrawable(Color.TRANSPARENT);
				TransitionDrawable td = new TransitionDrawable(new Drawable[] { from,
						new BitmapDrawable(mResources, bitmap) });
				imageView.setImageDrawable(td);
				td.startTransition(FADE_IN_TIME);
			} else {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * 载入期间放在 ImageView 上的占位图，同时记住对应的载入任务。
	 */
	private static class AsyncDrawable extends BitmapDrawable {
		/**
		 * getLoadTask recovers this task from whatever the ImageView currently displays.
		 */
		private final LoadTask task;

		AsyncDrawable(Resources res, Bitmap bitmap, LoadTask task) {
			super(res, bitmap);
			this.task = task;
		}

		LoadTask getLoadTask() {
			return task;
		}
	}
}
