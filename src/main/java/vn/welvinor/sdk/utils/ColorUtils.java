/*
 * Sets an EditText's hint text color to the SDK's gray color resource.
 */
package vn.welvinor.sdk.utils;

import android.content.Context;
import android.widget.EditText;

import vn.welvinor.sdk.R;

public class ColorUtils {
  public static void vSetHintColor(final Context context, final EditText textObj) {
        textObj.setHintTextColor(context.getResources().getColor(R.color.gray));
    }
}
