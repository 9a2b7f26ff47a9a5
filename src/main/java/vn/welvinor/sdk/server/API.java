/*
 * Builds request URLs for the SDK's server endpoints. Static fields hold either base addresses or
 * String.format templates. The getAPI and getURL methods fill these with the app id from Utils and
 * append Utils.createDefaultSOAPParams. Fields built from NameSpace.DOMAIN get their value once,
 * when the class is initialized. The public non-final fields can be reassigned by any caller.
 */
package vn.welvinor.sdk.server;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.facebook.AccessToken;

import vn.welvinor.sdk.utils.NameSpace;
import vn.welvinor.sdk.utils.Utils;

public class API {

    /**
     * Addresses ending in "=" expect the caller to append a value. Those containing %s are
     * consumed only by the String.format calls below.
     */
    public static String configTracking = "https://api.gameportal.example/api/a/Get/Ads/TrackingAds?app_key=";
    public static String confirmOTP = "http://api.gameportal.example/api/a/GET/auth/confirmotp?app_id=";
    private static String getAppInfo = "https://api.gameportal.example/api/a/GET/app/oinfo?app_key=%s&viet_token=%s";
    public static String getPaymentMethod = "http://api.gameportal.example/api/a/POST/pay/paylist";
    private static String inviteFriendFacebook = "https://m.facebook.com/v2.1/dialog/apprequests?access_token=%s&redirect_uri=http://m.facebook.com&app_id=%s&message=Playhub&display=touch";
    public static String inviteFriendFacebookVerify = "http://api.gameportal.example/api/a/POST/mobile/invitefriends";
    public static String logSend = "http://api.gameportal.example/api/a/POST/mobile/logload";
    private static String login = "https://api.gameportal.example/api/a/GET/auth/loginmobile?app_id=%s&email=%s&password=%s";
    private static String loginBig4 = "https://api.gameportal.example/api/a/GET/auth/loginbig4?app_id=%s&big4_access_token=%s&big4_type=%s";
    public static String paymentCard = "https://api.gameportal.example/api/a/POST/pay/card";
    public static String paymentScoin = "https://api.gameportal.example/api/a/POST/pay/scoin";
    private static String recoverPassword = "https://api.gameportal.example/api/a/GET/auth/recoverpassword?app_id=%s&email=%s";
    /**
     * These two are plain marker strings, not addresses; getURLBuyScoin and getURLPayATM send them
     * as the redirect_uri parameter.
     */
    public static String redirectUriBuyScoin = "redirect_uri_buy_scoin";
    public static String redirectUriPayATM = "redirect_uri_pay_atm";
    public static String registerByMail = "http://api.gameportal.example/api/a/GET/auth/registermobile?app_id=";
    public static String registerByPhone = "http://api.gameportal.example/api/a/GET/auth/activemobile?app_id=";
    public static String varifyCode = "http://api.gameportal.example/api/a/GET/auth/verifyactivemobile?app_id=";

    // Thanh toán
    public static String paymentIAPCreate = "http://"+NameSpace.DOMAIN+"/api/POST/pay/create";
    public static String paymentIAPVerify = "http://"+NameSpace.DOMAIN+"/api/POST/pay/appstore";

    public static String getDashboardConfig = "http://"+NameSpace.DOMAIN+"/api/POST/App/DB";

    // Push notify
    public static String logGCM = "http://"+NameSpace.DOMAIN+"/api/post/push/RegisterDevice";

    // Permission
    public static final String linkGuidePermission = "https://"+NameSpace.DOMAIN+"/dialog/webview/DBGuide?";

    public static String getAPIAppInfo(Context context) {
        // viet_token is always filled with an empty string here.
        return String.format(getAppInfo, Utils.getAppId(context), "") + Utils.createDefaultSOAPParams(context);
    }

    public static String getAPILogin(Context context, String email, String password) {
        // The email is URI-encoded with '@' left unescaped. The password is Base64-encoded with
        // DEFAULT flags, which end the output with a newline; trim removes it. The result is then
        // URI-encoded so '+', '/' and '=' survive in the query. For passwords over 57 bytes,
        // DEFAULT also inserts an inner newline, which trim keeps and which is encoded as %0A. A
        // null password throws NullPointerException.
        return String.format(login, Utils.getAppId(context), Uri.encode(email, "@"),
                Uri.encode(Base64.encodeToString(password.getBytes(), Base64.DEFAULT).trim())) + Utils.createDefaultSOAPParams(context);
    }

    public static String getAPILoginBig4(Context context, String access_token, String type) {
        return String.format(loginBig4, Utils.getAppId(context), access_token, type) + Utils.createDefaultSOAPParams(context);
    }

    public static String getAPIRecoverPassword(Context context, String email) {
        return String.format(recoverPassword, Utils.getAppId(context), Uri.encode(email, "@")) + Utils.createDefaultSOAPParams(context);
    }

    public static String getURLBuyScoin(Context context, String price) {
        // The price is concatenated as given, with no encoding, before the redirect marker and the
        // default parameters.
        return "http://api.gameportal.example/dialog/PayMobile/Scoin?app_id=" + Utils.getAppId(context) + "&price=" + price + "&redirect_uri=" + redirectUriBuyScoin + Utils.createDefaultSOAPParams(context);
    }


    public static String getURLInviteFriendFacebook(Context context) {
        // AccessToken.getCurrentAccessToken returns null when no Facebook user is logged in, and
        // getToken then throws NullPointerException. A Facebook login must therefore exist before
        // this is called.
        return String.format(inviteFriendFacebook, AccessToken.getCurrentAccessToken().getToken(), Utils.getAppIdFacebook(context));
    }

    public static String getURLPayATM(Context context, String orderInfo)  {
        // orderInfo is concatenated without encoding, so it must already be valid inside a query
        // string.
        return "http://api.gameportal.example/dialog/PayMobile/Atm?app_id=" + Utils.getAppId(context) + "&order_info=" + orderInfo + "&redirect_uri=" + redirectUriPayATM + Utils.createDefaultSOAPParams(context);
    }

    // Rebuilds the payment URLs from the current NameSpace.DOMAIN
    public static void refreshDomain(){
        // Only these two fields are rebuilt. getDashboardConfig, logGCM and the final
        // linkGuidePermission keep the domain seen at class initialization.
        paymentIAPCreate = "http://"+NameSpace.DOMAIN+"/api/POST/pay/create";
        paymentIAPVerify = "http://"+NameSpace.DOMAIN+"/api/POST/pay/appstore";
    }
}
