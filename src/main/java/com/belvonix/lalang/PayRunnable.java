/*
 * Opens the SDK payment flow on the UI thread and keeps the game's PaymentCallback, which
 * PaymentListener reads back through this object.
 */
package com.belvonix.lalang;

import com.platform.PaymentCallback;

final class PayRunnable implements Runnable {
    private AndroidLauncher launcher;
    final PaymentCallback callback;

    PayRunnable(AndroidLauncher launcher, PaymentCallback callback) {
        this.launcher = launcher;
        this.callback = callback;
    }

    @Override
    public void run() {
        launcher.sdk.pay(new PaymentListener(this));
    }
}
