/*
 * Stand-in for the publisher's sign-in and payment SDK (not served; its service can't be had
 * here). It answers at once on the calling thread: sign-in fails unless a test has set an account,
 * sign-out always succeeds, and a payment is dismissed (unpaid) unless a test has set a paid order.
 */
package vn.welvinor.sdk;

import android.app.Activity;
import android.content.Intent;

import vn.welvinor.sdk.dialogs.DialogLogin.OnLoginListener;
import vn.welvinor.sdk.dialogs.DialogLogin.OnLogoutListener;
import vn.welvinor.sdk.dialogs.DialogPayment.OnPaymentListener;

public class SGameSDK {
    /** Set only by a test: the signed-in user id and token. */
    public String userId;
    public String accessToken;
    /** Set only by a test: the order id a payment reports as paid. */
    public String paidOrderId;

    final Activity activity;
    final OnLoginListener loginListener;
    final OnLogoutListener logoutListener;
    String[] userConfig;

    public SGameSDK(Activity activity, OnLoginListener loginListener, OnLogoutListener logoutListener) {
        this.activity = activity;
        this.loginListener = loginListener;
        this.logoutListener = logoutListener;
    }

    public void login() {
        if (userId == null) {
            loginListener.onLoginFailed("Dịch vụ đăng nhập không khả dụng");
        } else {
            loginListener.onLoginSuccessful(userId, accessToken);
        }
    }

    public void logout() {
        userId = null;
        accessToken = null;
        logoutListener.onLogoutSuccessful();
    }

    public void pay(OnPaymentListener listener) {
        if (paidOrderId == null) {
            listener.onDismiss();
        } else {
            listener.onSuccessful(paidOrderId);
        }
    }

    public void setUserConfig(String serverId, String playerId, String playerName, String level) {
        userConfig = new String[] {serverId, playerId, playerName, level};
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onPause() {
    }

    public void onResume(Intent intent) {
    }

    public void onDestroy() {
    }
}
