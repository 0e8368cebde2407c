/*
 * Serializes onNext, onError and onComplete to one Observer from several threads through a shared
 * work-in-progress counter and an AtomicThrowable. Terminal calls increment the counter and never
 * decrement it, so at most one terminal signal reaches downstream.
 */
package io.reactivex.internal.util;

import io.reactivex.Observer;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicInteger;

public final class EmissionHelper {

    public static <T> void emitNext(Observer<? super T> downstream, T value, AtomicInteger wip, AtomicThrowable errorCollector) {
        int current = wip.get();
        // A value arriving while another emission runs or after a terminal call is dropped, not
        // queued.
        if (current != 0 || !wip.compareAndSet(current, current + 1)) {
            return;
        }
        downstream.onNext(value);
        // Nonzero means a terminal call came during onNext and saw wip at 1, so the terminal
        // signal is delivered here.
        if (wip.decrementAndGet() != 0) {
            Throwable error = errorCollector.terminate();
            if (error != null) {
                downstream.onError(error);
            } else {
                downstream.onComplete();
            }
        }
    }

    public static void emitError(Observer<?> downstream, Throwable error, AtomicInteger wip, AtomicThrowable errorCollector) {
        // An error the collector rejects goes to the global RxJavaPlugins handler instead of
        // downstream.
        if (errorCollector.addThrowable(error)) {
            int current = wip.getAndIncrement();
            // Only the caller that finds wip at 0 signals downstream.
            if (current == 0) {
                downstream.onError(errorCollector.terminate());
            }
        } else {
            RxJavaPlugins.onError(error);
        }
    }

    public static void emitComplete(Observer<?> downstream, AtomicInteger wip, AtomicThrowable errorCollector) {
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
