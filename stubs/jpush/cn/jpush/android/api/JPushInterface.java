/*
 * Stand-in for the JPush client's JPushInterface (the client is not served). The action and extra
 * names are the client's public broadcast strings, which the manifest's PushReceiver filter lists;
 * a host or test sends those broadcasts itself. Nothing is delivered from outside: the calls only
 * record what they are asked, in the public static fields below, for a host or test to read.
 */
package cn.jpush.android.api;

import android.content.Context;
import java.util.Set;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    /** Recorded: init was called. */
    public static boolean initialized;
    /** Recorded: push is stopped (stopPush) and not resumed since. */
    public static boolean stopped;
    /** Recorded: the last alias set, or null. */
    public static String alias;
    /** Recorded: the last tags set, or null. */
    public static Set<String> tags;

    public static void init(Context context) {
        initialized = true;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    /** A null alias or null tags leave that one as it was; the callback hears 0 once both are kept. */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        if (alias != null) JPushInterface.alias = alias;
        if (tags != null) JPushInterface.tags = tags;
        if (callback != null) callback.gotResult(0, JPushInterface.alias, JPushInterface.tags);
    }
}
