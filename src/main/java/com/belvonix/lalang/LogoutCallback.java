/*
 * Forwards the SDK's logout success to the game's LogoutListener on AndroidLauncher, skipping it
 * while none has been set.
 */
package com.belvonix.lalang;

import vn.welvinor.sdk.dialogs.DialogLogin.OnLogoutListener;

final class LogoutCallback implements OnLogoutListener {
    private AndroidLauncher launcher;

    LogoutCallback(AndroidLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onLogoutSuccessful() {
        if (launcher.logoutCallback != null) launcher.logoutCallback.onLogout();
    }
}
