/*
 * Starts the SDK login on the UI thread; AndroidLauncher.setLoginListener queues it after storing
 * the listener.
 */
package com.belvonix.lalang;

final class LoginRunnable implements Runnable {
    private AndroidLauncher launcher;

    LoginRunnable(AndroidLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {
        launcher.sdk.login();
    }
}
