package xcrash.callback;

/**
 * Result of ReportClient.init: onSuccess after a reply with code 0, onFailure after a reply with
 * another code or one that cannot be parsed.
 */
public interface InitCallback {
    void onSuccess();

    void onFailure();
}
