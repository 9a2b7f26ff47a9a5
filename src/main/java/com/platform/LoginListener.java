package com.platform;

/**
 * The game's side of a sign-in through the platform's SDK.
 */
public interface LoginListener {
    void onSuccess(String token);

    void onFailed(String message);
}
