package login;

/**
 * The auto-login screen, as its waiting page sees it.
 */
public interface AutoLoginView {
    /**
     * Stops the pending login steps.
     */
    void clearMessages();
}
