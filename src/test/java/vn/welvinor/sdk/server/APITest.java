/*
 * Checks the URLs the API class builds. The login URL carries the app id, the account, the
 * password as trimmed Base64 and device parameters. The payment URLs are rebuilt from
 * NameSpace.DOMAIN whenever refreshDomain runs.
 */
package vn.welvinor.sdk.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.welvinor.sdk.utils.NameSpace;

@RunWith(RobolectricTestRunner.class)
public class APITest {

    @Test
    public void loginUrlCarriesAppIdAccountEncodedPasswordAndDeviceParams() {
        Context context = RuntimeEnvironment.getApplication();
        String url = API.getAPILogin(context, "a@b.vn", "secret");
        // Base64.DEFAULT ends its output with a line break, so trim is needed for the expected
        // text to match the query.
        String password = Base64.encodeToString("secret".getBytes(), Base64.DEFAULT).trim();
        assertTrue(url, url.startsWith("https://api.gameportal.example/api/a/GET/auth/loginmobile?app_id=lalang&email=a@b.vn&password=" + password + "&platform=android"));
        assertTrue(url, url.contains("&package_name=com.belvonix.lalang"));
    }

    @Test
    public void payUrlsFollowTheDomain() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(API.getURLPayATM(context, "o1").startsWith("http://api.gameportal.example/dialog/PayMobile/Atm?app_id=lalang&order_info=o1&redirect_uri=redirect_uri_pay_atm&"));

        // NameSpace.DOMAIN is static and shared across the test run. The finally block restores it
        // and calls refreshDomain again, so the payment fields get their earlier values back even
        // when an assertion fails.
        String old = NameSpace.DOMAIN;
        NameSpace.DOMAIN = "pay.local";
        try {
            API.refreshDomain();
            assertEquals("http://pay.local/api/POST/pay/create", API.paymentIAPCreate);
            assertEquals("http://pay.local/api/POST/pay/appstore", API.paymentIAPVerify);
        } finally {
            NameSpace.DOMAIN = old;
            API.refreshDomain();
        }
    }
}
