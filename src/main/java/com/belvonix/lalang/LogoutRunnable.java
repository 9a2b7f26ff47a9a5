/*
 * Starts the SDK logout on the UI thread, queued by AndroidLauncher.setLogoutListener after the
 * listener is stored.
 */
package com.belvonix.lalang;

final class LogoutRunnable implements Runnable {
    private AndroidLauncher launcher;

    LogoutRunnable(AndroidLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {
        launcher.sdk.logout();
    }
}
