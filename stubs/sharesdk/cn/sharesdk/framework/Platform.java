/*
 * Stand-in for ShareSDK's Platform (not served). Sign-in services are not rebuilt here: authorize()
 * records the request (authorizeCount) and answers through the listener's onError at once, with
 * nothing stored in the platform's db.
 */
package cn.sharesdk.framework;

public class Platform {
    private static final int ACTION_AUTHORIZING = 1;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    /** Recorded: how many times authorize() was called. */
    public int authorizeCount;

    Platform(String name) {
        this.name = name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void authorize() {
        authorizeCount++;
        if (listener != null) {
            listener.onError(this, ACTION_AUTHORIZING, new IllegalStateException(name + " sign-in is not available"));
        }
    }
}
