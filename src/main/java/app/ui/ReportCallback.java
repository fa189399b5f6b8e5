/*
 * Callback for the three outcomes of a report action: success, failure or cancellation.
 */
package app.ui;

public interface ReportCallback {

    void onSuccess();
    void onFailure();
    void onCancel();
}
