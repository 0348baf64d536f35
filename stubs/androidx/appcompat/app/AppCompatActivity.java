// Stand-in for AndroidX AppCompat's AppCompatActivity (AAR-only): a framework Activity.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
