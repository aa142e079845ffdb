/*
 * Stand-in for MobSDK (ShareSDK's core; not served). It only records the context it is given, in a
 * public static field for a host or test to read.
 */
package com.mob;

import android.content.Context;

public class MobSDK {
    /** Recorded: the context of the last init, or null. */
    public static Context context;

    public static void init(Context context) {
        MobSDK.context = context;
    }
}
