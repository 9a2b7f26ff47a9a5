package vn.welvinor.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.c.a.b.a.b_2;
import com.c.a.b.d_2;
import com.c.a.b.e_2;
import com.c.a.b.f_2;

import vn.welvinor.sdk.R;

public class PhotoLoader {

	/**
	 * Built once and shared by every load in this class, so changing it changes all of them.
	 */
	public static d_2 displayImageOptions = new e_2()
			.a(R.drawable.ic_photo_loading)
			.b(vn.welvinor.sdk.R.drawable.ic_photo_corrupt)
			.c(vn.welvinor.sdk.R.drawable.ic_photo_corrupt).a(true).b(true)
			.c(true).a(android.graphics.Bitmap.Config.RGB_565).a();

	/**
	 * Each callback updates the given view directly, then calls the superclass handler. No
	 * listener is notified.
	 */
	public static void loadPhotoOrigin(final String url,
			final ImageView imageView, final Context context) {
		com.c.a.b.f_2.a().a(url, displayImageOptions,
				new com.c.a.b.f.a_2() {

					@Override
					public final void onLoadingStarted(
							String imageUri, View view) {
						imageView.setImageResource(R.drawable.ic_photo_loading);
						super.onLoadingStarted(imageUri, view);
					}

					@Override
					public final void onLoadingFailed(
							String imageUri, View view,
							b_2 failReason) {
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
	 * On completion, the loaded bitmap is set on the view and also handed to the listener.
	 */
	public static void loadPhotoOrigin(final String url,
			final ImageView imageView, final Context context,
			final OnImageLoaderBitmapListener imageLoaderBitmapListener) {
		f_2 imageLoader = f_2.a();
		imageLoader.a(url, displayImageOptions,
				new com.c.a.b.f.a_2() {

					@Override
					public final void onLoadingStarted(
							String imageUri, View view) {
						imageView.setImageResource(R.drawable.ic_photo_loading);
						imageLoaderBitmapListener
								.onImageLoadFailed();
						super.onLoadingStarted(imageUri, view);
					}

					@Override
					public final void onLoadingFailed(
							String imageUri, View view,
							b_2 failReason) {
						imageView.setImageResource(vn.welvinor.sdk.R.drawable.ic_photo_corrupt);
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
	 * Shows default_sohagame_logo rather than ic_photo_loading while the request runs. Failure and
	 * success are handled as in loadPhotoOrigin.
	 */
	public static void loadPhotoOrigin2(final String url,
			final ImageView imageView, final Context context) {
		f_2 imageLoader = f_2.a();
		imageLoader.a(url, displayImageOptions,
				new com.c.a.b.f.a_2() {

					@Override
					public final void onLoadingStarted(
							String imageUri, View view) {
						imageView.setImageResource(R.drawable.default_sohagame_logo);
						super.onLoadingStarted(imageUri, view);
					}

					@Override
					public final void onLoadingFailed(
							String imageUri, View view,
							b_2 failReason) {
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
	 * The listener is told only about success. On failure the view just gets ic_photo_corrupt.
	 */
	public static void loadPhotoOrigin(final String url,
			final ImageView imageView, final Context context,
			final OnImageLoaderListener imageLoaderListener) {
		com.c.a.b.f_2.a().a(url, displayImageOptions,
				new com.c.a.b.f.a_2() {

					@Override
					public final void onLoadingStarted(
							String imageUri, View view) {
						imageView.setImageResource(R.drawable.ic_photo_loading);
						super.onLoadingStarted(imageUri, view);
					}

					@Override
					public final void onLoadingFailed(
							String imageUri, View view,
							b_2 failReason) {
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
	 * Signals completion without passing the bitmap.
	 */
	public static interface OnImageLoaderListener {
		public void onImageLoaded();
	}

	/**
	 * Used by the loadPhotoOrigin overload that takes a bitmap listener.
	 */
	public static interface OnImageLoaderBitmapListener {
		public void onImageLoaded(Bitmap bitmap);

		public void onImageLoadFailed();
	}
}
