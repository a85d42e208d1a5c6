/*
 * Stand-in for android.support.v4.app.FragmentActivity (support-v4, not served by any registry
 * here): a platform Activity whose support fragment manager wraps the platform one.
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
