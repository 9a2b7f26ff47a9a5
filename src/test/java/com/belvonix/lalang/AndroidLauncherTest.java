/*
 * Robolectric tests that drive AndroidLauncher's sign-in, sign-out, payment and text-input hooks
 * and record each callback as a token in one shared builder, then compare the whole string, so
 * both order and count are checked. Work posted to the main looper is run by idling it before each
 * assertion. Text input takes an extra step: its answer is queued as a runnable for the game
 * thread, which runGameThread replays. ShadowAndroidGraphics in the config lets the libGDX
 * activity get through create().
 */
package com.belvonix.lalang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.badlogic.gdx.Input.TextInputListener;
import com.platform.LoginListener;
import com.platform.LogoutListener;
import com.platform.PaymentCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class AndroidLauncherTest {

    /**
     * JUnit builds a new test instance per method, so each test starts with an empty record.
     */
    private final StringBuilder heard = new StringBuilder();
    private AndroidLauncher launcher;

    @Before
    public void start() {
        // Only create() is run; the activity is never started or resumed.
        launcher = Robolectric.buildActivity(AndroidLauncher.class).create().get();
    }

    /** What the game's render thread does with the runnables posted to it. */
    private void runGameThread() {
        for (Runnable r : launcher.getRunnables()) r.run();
        // Cleared after running so a later call does not replay the same runnables.
        launcher.getRunnables().clear();
    }

    private final LoginListener login = new LoginListener() {
        public void onSuccess(String token) { heard.append("in:").append(token).append(';'); }
        public void onFailed(String message) { heard.append("failed;"); }
    };

    @Test
    public void signInAndOutReachTheGamesListeners() {
        // Set before any user id or token exists, this registration is expected to report a
        // failure, the "failed;" token.
        launcher.setLoginListener(login);
        launcher.sdk.userId = "u1";
        launcher.sdk.accessToken = "t1";
        // Registering again after the user id and token are filled is expected to report success
        // with the token, giving "in:t1;".
        launcher.setLoginListener(login);
        launcher.setLogoutListener(new LogoutListener() {
            public void onLogout() { heard.append("out;"); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("failed;in:t1;out;", heard.toString());
    }

    @Test
    public void paymentIsDismissedByTheStandIn() {
        launcher.pay(new PaymentCallback() {
            public void onSuccess() { heard.append("paid;"); }
            public void onDismiss() { heard.append("dismissed;"); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("dismissed;", heard.toString());
    }

    @Test
    public void textInputHandsItsTextOnEnter() {
        launcher.showTextInput(new TextInputListener() {
            public void input(String text) { heard.append(text); }
            public void canceled() { heard.append("canceled"); }
        }, "Tên nhân vật", "", "");
        shadowOf(Looper.getMainLooper()).idle();
        // The latest alert dialog's view is the text field the launcher showed.
        EditText field = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        field.setText("Lan");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
        // Without this the entered text never reaches the listener and the record stays empty.
        runGameThread();
        assertEquals("Lan", heard.toString());
    }
}
