package com.platform;

/**
 * The game's side of a payment through the platform's SDK.
 */
public interface PaymentCallback {
    void onSuccess();

    void onDismiss();
}
