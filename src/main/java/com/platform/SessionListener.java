package com.platform;

/**
 * What the host platform offers the game: sign-in, sign-out, payment and the player's details.
 */
public interface SessionListener {
    void setLoginListener(LoginListener loginListener);

    void setLogoutListener(LogoutListener logoutListener);

    void pay(PaymentCallback paymentCallback);

    void setUserConfig(String serverId, String playerId, String playerName, String level);
}
