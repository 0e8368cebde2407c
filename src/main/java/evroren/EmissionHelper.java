package evroren;

import rxplugins.ErrorPlugins;
import rxstreams.Observer;

import java.util.concurrent.atomic.AtomicInteger;

public final class EmissionHelper {

    public static <T> void emitNext(Observer<? super T> downstream, T value, AtomicInteger wip, ErrorCollector errorCollector) {
        int current = wip.get();
        // onNext is delivered only when no other signal is in progress; otherwise the value is
        // dropped. If a terminal signal arrived during onNext, wip stays nonzero and this thread
        // delivers it.
        if (current != 0 || !wip.compareAndSet(current, current + 1)) {
            return;
        }
        downstream.onNext(value);
        if (wip.decrementAndGet() != 0) {
            Throwable error = errorCollector.terminate();
            if (error != null) {
                downstream.onError(error);
            } else {
                downstream.onComplete();
            }
        }
    }

    public static void emitError(Observer<?> downstream, Throwable error, AtomicInteger wip, ErrorCollector errorCollector) {
        // An error the collector rejects goes to the global ErrorPlugins handler instead of
        // downstream.
        if (errorCollector.addError(error)) {
            int current = wip.getAndIncrement();
            if (current == 0) {
                downstream.onError(errorCollector.terminate());
            }
        } else {
            ErrorPlugins.onError(error);
        }
    }

    public static void emitComplete(Observer<?> downstream, AtomicInteger wip, ErrorCollector errorCollector) {
        int current = wip.getAndIncrement();
        if (current == 0) {
            Throwable error = errorCollector.terminate();
            if (error != null) {
                downstream.onError(error);
            } else {
                downstream.onComplete();
            }
        }
    }
}
