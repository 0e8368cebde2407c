/*
 * Tests EmissionHelper and LinearProbeSet. EmissionHelper delivers onNext, onError and onComplete
 * to an Observer, sharing a work-in-progress counter and an AtomicThrowable across calls. Recorder
 * logs each signal as a string and can run a callback from inside onNext, so a signal can arrive
 * mid-delivery.
 */
package io.reactivex.internal.util;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Serialized emission to an Observer, and the open-addressing set. */
public class EmissionHelperTest {

    static class Recorder implements Observer<String> {
        final List<String> seen = new ArrayList<>();
        /**
         * Runs after each value is recorded, to raise a reentrant signal.
         */
        Runnable duringNext;

        public void onSubscribe(Disposable d) {
        }

        public void onNext(String value) {
            seen.add(value);
            if (duringNext != null) duringNext.run();
        }

        public void onError(Throwable error) {
            seen.add("error:" + error.getMessage());
        }

        public void onComplete() {
            seen.add("complete");
        }
    }

    @Test
    public void emissionIsSerializedAndEndsOnce() {
        Recorder down = new Recorder();
        // The same wip and errors objects must be passed to every emit call for one observer.
        AtomicInteger wip = new AtomicInteger();
        AtomicThrowable errors = new AtomicThrowable();
        EmissionHelper.emitNext(down, "a", wip, errors);
        EmissionHelper.emitComplete(down, wip, errors);
        // After completion, a later onNext is dropped and a later error goes to the RxJavaPlugins
        // handler, not to the observer.
        EmissionHelper.emitNext(down, "late", wip, errors);
        List<Throwable> undeliverable = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(undeliverable::add);
        EmissionHelper.emitError(down, new RuntimeException("late"), wip, errors);
        // Resets the global error handler so that later tests get the default behaviour.
        RxJavaPlugins.setErrorHandler(null);
        assertEquals("[a, complete]", down.seen.toString());
        assertEquals(1, undeliverable.size());
    }

    @Test
    public void errorDuringOnNextIsDeliveredAfterIt() {
        Recorder down = new Recorder();
        AtomicInteger wip = new AtomicInteger();
        AtomicThrowable errors = new AtomicThrowable();
        // emitError called from inside onNext does not nest a call to onError; the error is
        // delivered after onNext returns.
        down.duringNext = () -> EmissionHelper.emitError(down, new RuntimeException("boom"), wip, errors);
        EmissionHelper.emitNext(down, "a", wip, errors);
        assertEquals("[a, error:boom]", down.seen.toString());
    }

    @Test
    public void probeSetKeepsChainsThroughGrowthAndRemoval() {
        LinearProbeSet<Integer> set = new LinearProbeSet<>();
        // Keys that are multiples of 16 share their low bits and so form long probe chains; all
        // 200 are new, so each add returns true.
        for (int i = 0; i < 200; i++) assertTrue(set.add(i * 16));
        // 32 is already present, so add returns false and size stays at 200.
        assertFalse(set.add(32));
        assertEquals(200, set.size);
        // Growth leaves a 512-slot table for 200 entries.
        assertEquals(512, set.getTable().length);
        // Removing the even-indexed keys leaves gaps inside the chains; the next loop checks that
        // each odd key is still found across those gaps and that each even key is gone.
        for (int i = 0; i < 200; i += 2) assertTrue(set.remove(i * 16));
        for (int i = 0; i < 200; i++) assertEquals(i % 2 == 1, set.remove(i * 16));
        assertEquals(0, set.size);
        // Removing a key that was never added returns false.
        assertFalse(set.remove(7));
    }
}
