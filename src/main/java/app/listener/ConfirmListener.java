/*
 * Callback pair that a popup calls with the user's choice; an implementation must provide both
 * methods.
 */
package app.listener;

/**
 * Answer to a confirm popup: onConfirm for the positive button, onCancel for the negative one.
 */
public interface ConfirmListener {

    void onConfirm();

    void onCancel();
}
