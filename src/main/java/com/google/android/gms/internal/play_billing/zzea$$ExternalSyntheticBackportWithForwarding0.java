/*
 * Swaps an object field at a raw offset from an expected value to a new one, and returns whether
 * the swap happened.
 */
package com.google.android.gms.internal.play_billing;

import com.android.tools.r8.annotations.SynthesizedClassV2;

import sun.misc.Unsafe;

@SynthesizedClassV2(apiLevel = -2, kind = 29, versionHash = "3f190e5f9a80d0f7670193e4f99ebcadd7b320b2de7ca36da081fdb272840838")
public final /* synthetic */ class zzea$$ExternalSyntheticBackportWithForwarding0 {
    public static boolean m(final Unsafe unsafe, final Object o, final long n, final Object o2, final Object o3) {
        do {
            if (unsafe.compareAndSwapObject(o, n, o2, o3)) {
                return true;
            }
        } while (unsafe.getObject(o, n) == o2);
        return false;
    }
}
