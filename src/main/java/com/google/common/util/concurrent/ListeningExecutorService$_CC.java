/*
 * Each static helper passes its arguments to the matching submit overload on the given service and
 * returns that Future as is; the helpers add no behavior of their own and share no state.
 */
package com.google.common.util.concurrent;

import com.android.tools.r8.annotations.SynthesizedClassV2;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

@SynthesizedClassV2(apiLevel = -2, kind = 10, versionHash = "3f190e5f9a80d0f7670193e4f99ebcadd7b320b2de7ca36da081fdb272840838")
public final /* synthetic */ class ListeningExecutorService$_CC {
    public static Future $default$submit(final ListeningExecutorService listeningExecutorService, final Runnable runnable) {
        return listeningExecutorService.submit(runnable);
    }
    
    /**
     * The result value o goes straight to the service's two-argument submit, which decides what
     * the Future yields.
     */
    public static Future $default$submit(final ListeningExecutorService listeningExecutorService, final Runnable runnable, @ParametricNullness final Object o) {
        return listeningExecutorService.submit(runnable, o);
    }
    
    public static Future $default$submit(final ListeningExecutorService listeningExecutorService, final Callable callable) {
        return listeningExecutorService.submit(callable);
    }
}
