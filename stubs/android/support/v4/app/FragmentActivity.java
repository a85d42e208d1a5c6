/*
 * Stand-in for the Android support library FragmentActivity (android.support.v4.app); a
 * placeholder so GoogleApiClient compiles on this branch (the support stand-ins replace it).
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
