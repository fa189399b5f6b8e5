// Stand-in for the resource lookup helper library: finds a resource id by name in the app's package.
package com.sywl.tools.utils.util;

import android.content.Context;

public class ResourceUtil {

    /** The drawable's id, or 0 when there is none. */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
