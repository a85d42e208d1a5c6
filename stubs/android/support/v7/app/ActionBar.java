/*
 * Stand-in for android.support.v7.app.ActionBar (appcompat-v7, not served by any registry here):
 * wraps the platform android.app.ActionBar of the activity.
 */
package android.support.v7.app;

public class ActionBar {

    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setTitle(int resId) {
        bar.setTitle(resId);
    }

    public void setElevation(float elevation) {
        bar.setElevation(elevation);
    }
}
