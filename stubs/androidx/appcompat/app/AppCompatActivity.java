// Stand-in: androidx.appcompat is an AAR, which Maven can't put on a class path.
// Only what the app calls; the support action bar is the platform's own.
package androidx.appcompat.app;

import android.app.ActionBar;
import android.app.Activity;

public class AppCompatActivity extends Activity {
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
