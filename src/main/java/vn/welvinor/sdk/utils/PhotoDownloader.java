/*
 * Loads images from a URL into an ImageView with Picasso, resized to fit the view and scaled
 * center-inside. Each request is tagged with the Context, so Picasso can pause or cancel all of
 * that context's requests together.
 */
package vn.welvinor.sdk.utils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import vn.welvinor.sdk.R;

public class PhotoDownloader {

	public static void vLoadAvatarCenterInside(final Context context, final String url, final ImageView imageView) {
		Picasso.with(context).load(url).placeholder(R.drawable.avatar_default)
				.error(vn.welvinor.sdk.R.drawable.avatar_default).fit().centerInside()
				.tag(context).into(imageView);
	}
	
	public static void vLoadPhotoCenterInside(final Context context, final String url, final ImageView imageView) {
		Picasso.with(context).load(url).placeholder(R.drawable.ic_photo_loading)
				.error(vn.welvinor.sdk.R.drawable.ic_photo_corrupt).fit().centerInside()
				.tag(context).into(imageView);
	}
	
}
