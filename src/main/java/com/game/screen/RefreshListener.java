/*
 * Payment callback that calls refreshTop on its owning GameScreen both when the payment succeeds
 * and when it is dismissed.
 */
package com.game.screen;

import com.platform.PaymentCallback;

final class RefreshListener implements PaymentCallback {
    private GameScreen owner;

    RefreshListener(GameScreen gs) {
        this.owner = gs;
    }

    @Override
    public final void onSuccess() {
        owner.refreshTop();
    }

    @Override
    public final void onDismiss() {
        owner.refreshTop();
    }
}
