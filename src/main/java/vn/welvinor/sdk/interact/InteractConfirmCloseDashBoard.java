/*
 * Callback for a dashboard close prompt: the player accepts or cancels.
 */
package vn.welvinor.sdk.interact;

public interface InteractConfirmCloseDashBoard {
    void onAccept();

    void onCancel();
}
