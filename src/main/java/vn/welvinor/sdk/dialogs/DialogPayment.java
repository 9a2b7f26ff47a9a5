/*
 * Payment dialog callback: dismissed, or succeeded with an order id.
 */
package vn.welvinor.sdk.dialogs;

public class DialogPayment {

    public interface OnPaymentListener {
        void onDismiss();

        void onSuccessful(String orderId);
    }
}
