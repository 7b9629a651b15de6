/*
 * Callbacks for the outcome of one payment: success, user cancellation or failure.
 */
package com.cloud.pay;

public interface PayListener {
    public void onSuccess();
    public void onCancel();
    public void onFailure();

}
