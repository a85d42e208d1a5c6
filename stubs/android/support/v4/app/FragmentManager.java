/*
 * Stand-in for android.support.v4.app.FragmentManager (support-v4, not served by any registry
 * here): wraps the platform android.app.FragmentManager.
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
}
