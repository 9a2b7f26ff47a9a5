/*
 * Stand-in for the Facebook SDK's AccessToken (not served): this build has no Facebook sign-in, so
 * there is no current token until one is signed in.
 */
package com.facebook;

public final class AccessToken {
    private static AccessToken current;

    private final String token;

    private AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public String getToken() {
        return token;
    }
}
