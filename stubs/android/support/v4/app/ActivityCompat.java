// Stand-in for the support library's ActivityCompat: ARouter 1.5.2 starts every activity through
// it (an app build's Jetifier points those calls at androidx), so it hands them to androidx's
// ActivityCompat and ContextCompat, whose static methods it inherits.
package android.support.v4.app;

public class ActivityCompat extends androidx.core.app.ActivityCompat {

    protected ActivityCompat() {
    }
}
