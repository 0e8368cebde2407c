package rxplugins;

import java.util.function.Consumer;

/**
 * Global handler for errors that cannot be delivered to an Observer any more.
 */
public final class ErrorPlugins {

    private static volatile Consumer<? super Throwable> errorHandler;

    /**
     * Sets the handler; null restores the default, which prints the error.
     */
    public static void setErrorHandler(Consumer<? super Throwable> handler) {
        errorHandler = handler;
    }

    public static void onError(Throwable error) {
        Consumer<? super Throwable> handler = errorHandler;
        if (handler != null) {
            handler.accept(error);
            return;
        }
        System.err.println("ErrorPlugins: undeliverable error");
        error.printStackTrace();
    }
}
