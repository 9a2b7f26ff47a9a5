/*
 * Callback interfaces the SDK's login dialog calls, one for the sign-in result and one for
 * sign-out.
 */
package vn.welvinor.sdk.dialogs;

public class DialogLogin {

    public interface OnLoginListener {
        void onLoginFailed(String message);

        void onLoginSuccessful(String userId, String accessToken);
    }

    public interface OnLogoutListener {
        void onLogoutSuccessful();
    }
}
