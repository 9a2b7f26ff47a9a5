/*
 * Adapts the SDK's login dialog results to the game's LoginListener stored on AndroidLauncher,
 * doing nothing while no listener is set.
 */
package com.belvonix.lalang;

import vn.welvinor.sdk.dialogs.DialogLogin.OnLoginListener;

final class LoginCallback implements OnLoginListener {
    private AndroidLauncher launcher;

    LoginCallback(AndroidLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onLoginFailed(String s) {
        if (launcher.loginCallback != null) launcher.loginCallback.onFailed(s);
    }

    @Override
    public void onLoginSuccessful(String s, String s1) {
        // Only the second string is passed on; the first is dropped.
        if (launcher.loginCallback != null) launcher.loginCallback.onSuccess(s1);
    }
}
