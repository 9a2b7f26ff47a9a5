/*
 * Relays payment dialog outcomes to the PaymentCallback held by its PayRunnable; the success
 * string from the SDK is not passed on.
 */
package com.belvonix.lalang;

import vn.welvinor.sdk.dialogs.DialogPayment.OnPaymentListener;

final class PaymentListener implements OnPaymentListener {
    private PayRunnable owner;

    PaymentListener(PayRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss() {
        owner.callback.onDismiss();
    }

    @Override
    public void onSuccessful(String s) {
        owner.callback.onSuccess();
    }
}
