/*
 * Tests a field swap through Unsafe and three submit forms run on a real single-thread executor.
 */
package com.google.common.util.concurrent;

import com.google.android.gms.internal.play_billing.zzea$$ExternalSyntheticBackportWithForwarding0;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.concurrent.Executors;

import sun.misc.Unsafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class R8BackportTest {
    /**
     * Gives the test a volatile field whose offset Unsafe can look up.
     */
    static class Holder {
        volatile Object value = "old";
    }

    @Test
    public void compareAndSwapSwapsOnlyTheExpectedValue() throws Exception {
        // The Unsafe instance is read from its private static field theUnsafe by reflection.
        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Unsafe unsafe = (Unsafe) theUnsafe.get(null);
        Holder holder = new Holder();
        long offset = unsafe.objectFieldOffset(Holder.class.getDeclaredField("value"));
        // An expected value that the field does not hold must give false and leave "old" in place.
        assertFalse(zzea$$ExternalSyntheticBackportWithForwarding0.m(unsafe, holder, offset, "other", "new"));
        assertEquals("old", holder.value);
        // Passing the current value as the expected one must give true and store "new".
        assertTrue(zzea$$ExternalSyntheticBackportWithForwarding0.m(unsafe, holder, offset, holder.value, "new"));
        assertEquals("new", holder.value);
    }

    @Test
    public void defaultSubmitForwardsToTheServicesSubmit() throws Exception {
        ListeningExecutorService service = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor());
        try {
            StringBuffer ran = new StringBuffer();
            // The three calls cover a Runnable, a Runnable with a result value and a Callable; get
            // waits for each one, so the appends happen in order.
            ListeningExecutorService$_CC.$default$submit(service, () -> ran.append("r")).get();
            assertEquals("v", ListeningExecutorService$_CC.$default$submit(service, () -> ran.append("s"), "v").get());
            assertEquals("c", ListeningExecutorService$_CC.$default$submit(service, () -> "c").get());
            assertEquals("rs", ran.toString());
        } finally {
            // Shut down in finally so the executor's thread ends even when an assertion fails.
            service.shutdown();
        }
    }
}
