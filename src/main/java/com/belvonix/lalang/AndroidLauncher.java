/*
 * Hosts the libGDX game and bridges it to the platform SDK. onCreate registers the activity as the
 * game's session listener, starts the game, then builds the SDK with login and logout callbacks
 * that read the listener fields the game sets later. Login, logout and payment requests are pushed
 * onto the UI thread through small Runnable classes. Lifecycle and activity-result events are
 * forwarded to the SDK once it exists.
 */
package com.belvonix.lalang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.badlogic.gdx.Input.TextInputListener;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.crashlytics.android.Crashlytics;

import com.app.GameApp;
import com.elrarel.keyboard.TextInputHandler;
import com.platform.LoginListener;
import com.platform.LogoutListener;
import com.platform.PaymentCallback;
import com.platform.SessionListener;
import io.fabric.sdk.android.Fabric;
import vn.welvinor.sdk.SGameSDK;

public class AndroidLauncher extends AndroidApplication implements SessionListener, TextInputHandler {
    /**
     * Set in onCreate; TextInputRunnable builds its dialog and EditText from this, so text input
     * works only after an instance has been created.
     */
    static Activity current;

    LoginListener loginCallback;

    LogoutListener logoutCallback;

    AlertDialog inputDialog;

    SGameSDK sdk;

    @Override
    public final void showTextInput(TextInputListener textInputListener, String title, String text, String hint) {
        // Posts to the inherited UI handler because the dialog must be built on the Android UI
        // thread, not on the game thread that calls this.
        handler.post(new TextInputRunnable(this, text, title, hint, textInputListener));
    }

    @Override
    public final void setLoginListener(LoginListener loginListener) {
        this.loginCallback = loginListener;

        // The listener is stored before the login is queued, so LoginCallback can find it when the
        // SDK answers.
        runOnUiThread(new LoginRunnable(this));
    }

    @Override
    public final void setLogoutListener(LogoutListener logoutListener) {
        this.logoutCallback = logoutListener;

        runOnUiThread(new LogoutRunnable(this));
    }

    @Override
    public final void pay(PaymentCallback paymentCallback) {
        runOnUiThread(new PayRunnable(this, paymentCallback));
    }

    @Override
    public final void setUserConfig(String s, String s1, String s2, String s3) {
        // Passes the four strings through unchanged; sdk is only assigned at the end of onCreate.
        sdk.setUserConfig(s, s1, s2, s3);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before any class from a secondary dex file is loaded.
        MultiDex.install(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (sdk != null) {
            sdk.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is started first so that failures in the rest of setup are reported.
        Fabric.with(this, new Crashlytics());
        current = this;

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // Wakelock keeps the screen on and immersive mode hides the system bars while playing.
        config.useWakelock = true;
        config.useImmersiveMode = true;

        android.support.c.a.g.a((TextInputHandler) this);
        GameApp.getInstance().setSessionListener(this);
        initialize(GameApp.getInstance(), config);
        // Created after initialize; until then sdk is null, which the lifecycle overrides check
        // for.
        sdk = new SGameSDK(this, new LoginCallback(this), new LogoutCallback(this));
    }

    @Override
    protected void onDestroy() {
        if (sdk != null) {
            sdk.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (sdk != null) {
            sdk.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (sdk != null) {
            sdk.onResume(getIntent());
        }
        super.onResume();
    }
}
