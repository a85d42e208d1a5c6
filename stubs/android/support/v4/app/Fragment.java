/*
 * Stand-in for android.support.v4.app.Fragment (support-v4, not served by any registry here): the
 * platform android.app.Fragment does the work.
 */
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
