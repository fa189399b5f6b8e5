// Stand-in for the fusion framework host's plug-in registry: an extended-function code is consumed when a
// registered handler returns true for it; with no handler (the normal case) nothing is consumed.
package com.taldalia.sdk.extension.plugin;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TaldaLiaPlugins {

    /** A host plug-in; returns true when it handled the code. */
    public interface ExtendedFunctionHandler {
        boolean handle(Context context, int code, String params);
    }

    private static final TaldaLiaPlugins INSTANCE = new TaldaLiaPlugins();

    private final List<ExtendedFunctionHandler> handlers = new CopyOnWriteArrayList<>();

    private TaldaLiaPlugins() {
    }

    public static TaldaLiaPlugins getInstance() {
        return INSTANCE;
    }

    public void register(ExtendedFunctionHandler handler) {
        handlers.add(handler);
    }

    public void unregister(ExtendedFunctionHandler handler) {
        handlers.remove(handler);
    }

    public boolean handleExtendedFunction(Context context, int code, String params) {
        for (ExtendedFunctionHandler handler : handlers) {
            if (handler.handle(context, code, params)) return true;
        }
        return false;
    }
}
