/*
 * Reads values from the app's manifest meta-data, builds a query-string fragment describing the
 * device and app, and tests a window flag. The two app-id getters share getMetaData and get an
 * empty string whenever the key or the meta-data is missing. Failed lookups in this class fall
 * back to empty text rather than throwing.
 */
package vn.welvinor.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;

public class Utils {

    public static String getAppId(Context context) {
        return getMetaData(context, NameSpace.META_APP_ID);
    }

    public static String getAppIdFacebook(Context context) {
        return getMetaData(context, NameSpace.META_FACEBOOK_APP_ID);
    }

    /**
     * The device and app details every SDK request carries, as "&name=value" pairs.
     */
    public static String createDefaultSOAPParams(Context context) {
        // Stays empty if the package lookup below fails, so app_version is then sent empty.
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // ANDROID_ID can come back null; it is turned into an empty value below rather than the
        // text "null".
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Starts with "&" so the result can be appended after existing parameters. Each value goes
        // through Uri.encode, so a version "1.0 beta" is sent as "1.0%20beta".
        return "&platform=android"
                + "&os_version=" + Build.VERSION.SDK_INT
                + "&app_version=" + Uri.encode(version)
                + "&package_name=" + Uri.encode(context.getPackageName())
                + "&device_id=" + Uri.encode(deviceId == null ? "" : deviceId);
    }

    public static boolean isFullScreen(Activity activity) {
        // A non-zero result of masking the window flags means FLAG_FULLSCREEN is set, whatever
        // other flags are on.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    private static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // metaData is null when the manifest declares no meta-data, so a missing bundle and a
            // missing key both yield null.
            Object value = meta == null ? null : meta.get(key);
            // String.valueOf covers values the manifest stores as numbers or booleans, e.g. an
            // Integer 123 becomes "123".
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
