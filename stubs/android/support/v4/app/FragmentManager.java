/*
 * Stand-in for android.support.v4.app.FragmentManager (support-v4, not served by any registry
 * here): wraps the platform android.app.FragmentManager, which holds each support fragment's
 * carrying platform fragment.
 */
package android.support.v4.app;

public class FragmentManager {

    private final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    public Fragment findFragmentById(int id) {
        return carried(manager.findFragmentById(id));
    }

    public Fragment findFragmentByTag(String tag) {
        return carried(manager.findFragmentByTag(tag));
    }

    private static Fragment carried(android.app.Fragment found) {
        return found instanceof Fragment.Host ? ((Fragment.Host) found).fragment : null;
    }
}
