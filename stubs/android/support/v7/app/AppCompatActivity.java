/*
 * Stand-in for android.support.v7.app.AppCompatActivity (appcompat-v7, not served by any registry
 * here): a FragmentActivity whose support action bar is the platform one (null when the window has
 * none), and whose Up button goes through onSupportNavigateUp as the platform's onNavigateUp.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

    public ActionBar getSupportActionBar() {
        // A new wrapper every call; support-v7 keeps one.
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public boolean onSupportNavigateUp() {
        return super.onNavigateUp();
    }

    @Override
    public boolean onNavigateUp() {
        return onSupportNavigateUp();
    }
}
