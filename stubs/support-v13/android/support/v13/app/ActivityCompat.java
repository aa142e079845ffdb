// Stand-in for support-v13 (com.android.support:support-v13): android.support.v13.app.ActivityCompat.
package android.support.v13.app;

/**
 * Stand-in for support-v13's ActivityCompat (support-v13 is not resolvable here). In support-v13
 * 28.0.0 this class only extends the v4 one, so the v4 static helpers (requestPermissions,
 * shouldShowRequestPermissionRationale, ...) are what callers get either way.
 */
public class ActivityCompat extends android.support.v4.app.ActivityCompat {
    protected ActivityCompat() {
    }
}
