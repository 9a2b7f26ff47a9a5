/*
 * Hands a saved file to Android's media scanner and reports the device SDK level. The scan is
 * asynchronous. connect leads to onMediaScannerConnected, which starts the scan of the path.
 * onScanCompleted then disconnects and notifies the optional callback.
 */
package vn.welvinor.sdk.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.Build;

public class AndroidUtils {
  public static int getOSVersion() {
    return Build.VERSION.SDK_INT;
  }

  public static void vScanSavedMediaFile(final Context context, final String path) {
    vScanSavedMediaFile(context, path, null);
  }

  public static void vScanSavedMediaFile(final Context context, final String path,
                                         final MediaScannerCallback callback) {
    // A one-element array lets the anonymous client reach a connection that is created after it,
    // because captured locals must be effectively final.
    final MediaScannerConnection[] aryConn = new MediaScannerConnection[1];

    try {
      MediaScannerConnectionClient client =
              new MediaScannerConnectionClient() {

                @Override
                public void onMediaScannerConnected() {
                  // A null MIME type lets the scanner infer the type from the file extension.
                  aryConn[0].scanFile(path, null);
                }

                @Override
                public void onScanCompleted(final String scannedPath,
                                            final Uri aryUri) {
                  // Disconnecting first releases the scanner service binding before the callback
                  // runs.
                  aryConn[0].disconnect();
                        if (callback != null) {
                                callback.mediaScannerCompleted(scannedPath, aryUri);
                        }
                }
              };
      aryConn[0] = new MediaScannerConnection(context, client);
      // Any exception from construction or connect is swallowed by the empty catch, and the
      // callback is then never invoked.
      aryConn[0].connect();
    } catch (final Exception vException) {}
  }

  public interface MediaScannerCallback {
    public void mediaScannerCompleted(String path, Uri aryUri);
  }
}
