// Stand-in: androidx.core is an AAR, which Maven can't put on a class path.
// Only the callback interface that the app implements.
package androidx.core.app;

public class ActivityCompat {
    public interface OnRequestPermissionsResultCallback {
    }
}
