/*
 * Stand-in for android.support.design.widget.AppBarLayout (design library, not served by any
 * registry here): a vertical LinearLayout; setExpanded(false) slides it up out of sight and
 * setExpanded(true) brings it back.
 */
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AppBarLayout extends LinearLayout {

    public AppBarLayout(Context context) {
        this(context, null);
    }

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setExpanded(boolean expanded, boolean animate) {
        // Before layout the height is 0, so collapsing moves nothing; the library applies it at
        // layout.
        float translationY = expanded ? 0 : -getHeight();
        if (animate) {
            animate().translationY(translationY);
        } else {
            setTranslationY(translationY);
        }
    }
}
