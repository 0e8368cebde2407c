package evroren;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import rxplugins.ErrorPlugins;
import rxstreams.Observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J20: serialized emission to an Observer, and the open-addressing set. */
public class EvrorenTest {

    static class Recorder implements Observer<String> {
        final List<String> seen = new ArrayList<>();
        Runnable duringNext;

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
        AtomicInteger wip = new AtomicInteger();
        ErrorCollector errors = new ErrorCollector();
        EmissionHelper.emitNext(down, "a", wip, errors);
        EmissionHelper.emitComplete(down, wip, errors);
        EmissionHelper.emitNext(down, "late", wip, errors);
        List<Throwable> undeliverable = new ArrayList<>();
        ErrorPlugins.setErrorHandler(undeliverable::add);
        EmissionHelper.emitError(down, new RuntimeException("late"), wip, errors);
        ErrorPlugins.setErrorHandler(null);
        assertEquals("[a, complete]", down.seen.toString());
        assertEquals(1, undeliverable.size());
    }

    @Test
    public void errorDuringOnNextIsDeliveredAfterIt() {
        Recorder down = new Recorder();
        AtomicInteger wip = new AtomicInteger();
        ErrorCollector errors = new ErrorCollector();
        down.duringNext = () -> EmissionHelper.emitError(down, new RuntimeException("boom"), wip, errors);
        EmissionHelper.emitNext(down, "a", wip, errors);
        assertEquals("[a, error:boom]", down.seen.toString());
    }

    @Test
    public void probeSetKeepsChainsThroughGrowthAndRemoval() {
        LinearProbeSet<Integer> set = new LinearProbeSet<>();
        for (int i = 0; i < 200; i++) assertTrue(set.add(i * 16));
        assertFalse(set.add(32));
        assertEquals(200, set.size);
        assertEquals(512, set.getTable().length);
        for (int i = 0; i < 200; i += 2) assertTrue(set.remove(i * 16));
        for (int i = 0; i < 200; i++) assertEquals(i % 2 == 1, set.remove(i * 16));
        assertEquals(0, set.size);
        assertFalse(set.remove(7));
    }
}
