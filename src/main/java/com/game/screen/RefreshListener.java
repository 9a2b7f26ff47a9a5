package com.game.screen;

import com.event.ResultListener;

/**
 * Success and failure both trigger a full refresh, so the result is ignored.
 */
final class RefreshListener implements ResultListener {
    private GameScreen owner;

    RefreshListener(GameScreen gs) {
        this.owner = gs;
    }

    @Override
    public final void onSuccess() {
        owner.refreshAll();
    }

    @Override
    public final void onFailure() {
        owner.refreshAll();
    }
}
