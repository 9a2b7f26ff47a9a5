/*
 * Loads images into an ImageView through the Universal Image Loader singleton, which must be
 * configured before any call. Every method uses the same shared display options. The listener
 * shows a placeholder when loading starts, a corrupt-photo drawable on failure and the decoded
 * bitmap on success. Some overloads also notify a caller-supplied listener.
 */
package vn.welvinor.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import vn.welvinor.sdk.R;

public class PhotoLoader {

	/**
	 * This is a public mutable static, so replacing it changes every later load. RGB_565 uses 2
	 * bytes per pixel instead of 4, so a 1000×1000 photo takes about 2 MB rather than 4 MB, at the
	 * cost of alpha. Both memory and disk caching are on, so a repeated URL is served from cache.
	 */
	public static DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_photo_loading)
			.showImageForEmptyUri(vn.welvinor.sdk.R.drawable.ic_photo_corrupt)
			.showImageOnFail(vn.welvinor.sdk.R.drawable.ic_photo_corrupt).cacheInMemory(true).cacheOnDisk(true)
			.considerExifParams(true).bitmapConfig(android.graphics.Bitmap.Config.RGB_565).build();

	public static void loadPhotoOrigin(final String url,
			final ImageView imageView, final Context context) {
		// loadImage does not attach the result to any view, so the library never touches
		// imageView. The listener sets the placeholder, error image and bitmap on it directly; the
		// view argument passed to the callbacks is not imageView.
		ImageLoader.getInstance().loadImage(url, displayImageOptions,
				new SimpleImageLoadingListener() {

					@Override
					public final void onLoadingStarted(
							String imageUri, View view) {
						imageView.setImageResource(R.drawable.ic_photo_loading);
						super.onLoadingStarted(imageUri, view);
					}

					@Override
					public final void onLoadingFailed(
							String imageUri, View view,
							FailReason failReason) {
						imageView.setImageResource(vn.welvinor.sdk.R.drawable.ic_photo_corrupt);
						super.onLoadingFailed(imageUri, view, failReason);
					}

					@Override
					public final void onLoadingComplete(
							String imageUri, View view, Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
						super.onLoadingComplete(imageUri, view, bitmap);
					}
				});

	}

	/**
	 * Works like the first overload but also tells the listener about the result. The listener is
	 * called directly, so it must be non-null.
	 */
	public static void loadPhotoOrigin(final String url,
			final ImageView imageView, final Context context,
			final OnImageLoaderBitmapListener imageLoaderBitmapListener) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.loadImage(url, displayImageOptions,
				new SimpleImageLoadingListener() {

					@Override
					public final void onLoadingStarted(
							String imageUri, View view) {
						imageView.setImageResource(R.drawable.ic_photo_loading);
						super.onLoadingStarted(imageUri, view);
					}

					@Override
					public final void onLoadingFailed(
							String imageUri, View view,
							FailReason failReason) {
						imageView.setImageResource(vn.welvinor.sdk.R.drawable.ic_photo_corrupt);
						// The listener hears of the failure after the corrupt-photo drawable is
						// already shown.
						imageLoaderBitmapListener
								.onImageLoadFailed();
						super.onLoadingFailed(imageUri, view, failReason);
					}

					@Override
					public final void onLoadingComplete(
							String imageUri, View view, Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
						imageLoaderBitmapListener
								.onImageLoaded(bitmap);
						super.onLoadingComplete(imageUri, view, bitmap);
					}
				});

	}
	
	/**
	 * Identical to the first overload except that the loading placeholder is the default logo
	 * drawable.
	 */
	public static void loadPhotoOrigin2(final String url,
			final ImageView imageView, final Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.loadImage(url, displayImageOptions,
				new SimpleImageLoadingListener() {

					@Override
					public final void onLoadingStarted(
							String imageUri, View view) {
						imageView.setImageResource(R.drawable.default_sohagame_logo);
						super.onLoadingStarted(imageUri, view);
					}

					@Override
					public final void onLoadingFailed(
							String imageUri, View view,
							FailReason failReason) {
						imageView.setImageResource(vn.welvinor.sdk.R.drawable.ic_photo_corrupt);
						super.onLoadingFailed(imageUri, view, failReason);
					}

					@Override
					public final void onLoadingComplete(
							String imageUri, View view, Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
						super.onLoadingComplete(imageUri, view, bitmap);
					}
				});

	}

	/**
	 * Only success is reported to the listener; on failure it is never called and only the
	 * corrupt-photo drawable is shown.
	 */
	public static void loadPhotoOrigin(final String url,
			final ImageView imageView, final Context context,
			final OnImageLoaderListener imageLoaderListener) {
		ImageLoader.getInstance().loadImage(url, displayImageOptions,
				new SimpleImageLoadingListener() {

					@Override
					public final void onLoadingStarted(
							String imageUri, View view) {
						imageView.setImageResource(R.drawable.ic_photo_loading);
						super.onLoadingStarted(imageUri, view);
					}

					@Override
					public final void onLoadingFailed(
							String imageUri, View view,
							FailReason failReason) {
						imageView.setImageResource(vn.welvinor.sdk.R.drawable.ic_photo_corrupt);
						super.onLoadingFailed(imageUri, view, failReason);
					}

					@Override
					public final void onLoadingComplete(
							String imageUri, View view, Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
						imageLoaderListener.onImageLoaded();
						super.onLoadingComplete(imageUri, view, bitmap);
					}
				});

	}

	/**
	 * Callback for success only, without the bitmap.
	 */
	public static interface OnImageLoaderListener {
		public void onImageLoaded();
	}

	/**
	 * Callback used by the overload that reports both outcomes. It receives the loaded bitmap on
	 * success and gets a call with no arguments on failure.
	 */
	public static interface OnImageLoaderBitmapListener {
		public void onImageLoaded(Bitmap bitmap);

		public void onImageLoadFailed();
	}
}
