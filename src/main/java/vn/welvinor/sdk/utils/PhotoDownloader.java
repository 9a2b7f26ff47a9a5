package vn.welvinor.sdk.utils;

import android.content.Context;
import android.widget.ImageView;

import com.e.a.ai;

import vn.welvinor.sdk.R;

/**
 * Both methods build the same call chain and differ only in the drawables passed: avatar_default
 * twice, or loading and corrupt.
 */
public class PhotoDownloader {

	public static void vLoadAvatarCenterInside(final Context context, final String url, final ImageView imageView) {
		ai.a(context).a(url).a(R.drawable.avatar_default)
				.b(vn.welvinor.sdk.R.drawable.avatar_default).a().c()
				.a(context).a(imageView);
	}
	
	public static void vLoadPhotoCenterInside(final Context context, final String url, final ImageView imageView) {
		ai.a(context).a(url).a(R.drawable.ic_photo_loading)
				.b(vn.welvinor.sdk.R.drawable.ic_photo_corrupt).a().c()
				.a(context).a(imageView);
	}
	
}
