/*
 * Gate activity that runs before the game: it checks the device's OpenGL ES version, asks for
 * storage, phone-state and accounts permissions on API 23 and later, and only then starts
 * AndroidLauncher and finishes itself. A device below OpenGL ES 2.0 gets a dialog that cannot be
 * cancelled and whose only button closes the app. A refused permission request shows a dialog that
 * either asks again through PermissionClickListener or exits through ExitClickListener, and both
 * of these read this activity's fields.
 */
package com.belvonix.lalang;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

public class MainActivity extends Activity {
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Exposed so PermissionClickListener can re-request permissions against this activity.
     */
    Activity activity;

    String[] permissions = new String[] {
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.GET_ACCOUNTS
    };

    /**
     * Returns true only when every permission is granted; a null context or array skips the check
     * and also yields true.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        FeatureInfo[] features = getPackageManager().getSystemAvailableFeatures();
        // Takes the last entry of the system features list as the one carrying the GL ES version;
        // for example "3.2" parses to 3.2 and passes, while "1.1" fails the check below.
        final float openglVer = Float.parseFloat(features[features.length - 1].getGlEsVersion());
        if (openglVer < 2.0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Lỗi");
            builder.setMessage("Chúng tôi rất tiếc! Thiết bị của bạn không đáp ứng yêu cầu thư viện đồ họa OpenGL 2.0. Xin lỗi vì sự bất tiện này!").setCancelable(false).setPositiveButton("Thoát", new FinishClickListener(this));
            AlertDialog progressDialog = builder.create();
            progressDialog.show();
        } else if (Build.VERSION.SDK_INT >= 23) {
            if (!hasPermissions(this, permissions)) {
                // Request code 1985 must match the case in onRequestPermissionsResult and
                // PermissionClickListener; the game is then launched from that callback instead of
                // here.
                ActivityCompat.requestPermissions(this, permissions, 1985);
            } else {
                startActivity(new Intent(this, AndroidLauncher.class));
                finish();
            }
        } else {
            startActivity(new Intent(this, AndroidLauncher.class));
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1985: {
                // An empty result array, which Android returns when the request is interrupted,
                // starts as not OK; otherwise the first denied entry clears the flag and is
                // logged.
                boolean isOK = grantResults.length > 0;
                for (int i = 0, len = grantResults.length; i < len; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isOK = false;
                        Log.d(TAG, "onRequestPermissionsResult: " + permissions[i]);
                        break;
                    }
                }

                if (isOK) {
                    startActivity(new Intent(this, AndroidLauncher.class));
                    finish();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Thông báo");
                    builder.setMessage("Vui lòng cấp quyền cho trò chơi!").setCancelable(false).setPositiveButton("Đồng ý", new PermissionClickListener(this)).setNegativeButton("Từ chối", new ExitClickListener(this));
                    AlertDialog progressDialog = builder.create();
                    progressDialog.show();
                }
                break;
            }

            default:
        }
    }
}
