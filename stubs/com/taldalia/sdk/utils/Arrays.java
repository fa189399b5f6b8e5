// Stand-in for the fusion framework host's array helper.
package com.taldalia.sdk.utils;

public class Arrays {

    /** True when value equals one of the items; false for a null array. */
    public static boolean contain(String[] items, String value) {
        if (items == null) return false;
        for (String item : items) {
            if (item == null ? value == null : item.equals(value)) return true;
        }
        return false;
    }
}
