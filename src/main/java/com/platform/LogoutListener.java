package com.platform;

/**
 * The game's side of a sign-out through the platform's SDK.
 */
public interface LogoutListener {
    void onLogout();
}
