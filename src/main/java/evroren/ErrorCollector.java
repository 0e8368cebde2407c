package evroren;

/**
 * Collects the errors of one emission until it is terminated. Later errors are kept as suppressed
 * errors of the first one.
 */
public final class ErrorCollector {

    private Throwable error;

    private boolean terminated;

    /**
     * Returns false once terminate() has been called; the error is then not kept.
     */
    public synchronized boolean addError(Throwable t) {
        if (terminated) {
            return false;
        }
        if (error == null) {
            error = t;
        } else if (error != t) {
            error.addSuppressed(t);
        }
        return true;
    }

    /**
     * Marks the collector terminated and hands out the collected error, or null when there is
     * none (also on a second call).
     */
    public synchronized Throwable terminate() {
        terminated = true;
        Throwable t = error;
        error = null;
        return t;
    }
}
