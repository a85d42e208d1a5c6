/*
 * Stand-in for android.support.design.widget.Snackbar (design library, not served by any registry
 * here): a dark bar with the message and an optional action button, added at the bottom of the
 * activity's content frame (or else the outermost FrameLayout above the given view); it goes away
 * after its duration unless indefinite, when its action is pressed, or when another one shows.
 */
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class Snackbar {

    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private static Snackbar shown;

    private final ViewGroup parent;
    private final LinearLayout bar;
    private final int duration;

    private Snackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        Context context = parent.getContext();
        int pad = dp(context, 16);
        bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFF323232);
        bar.setElevation(dp(context, 6));
        bar.setPadding(pad, dp(context, 6), pad / 2, dp(context, 6));
        TextView message = new TextView(context);
        message.setText(text);
        message.setTextColor(Color.WHITE);
        message.setPadding(0, pad / 2, pad, pad / 2);
        bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * Unlike the design library, which first takes a CoordinatorLayout found on the way up, this
     * stub looks only at FrameLayouts: the content frame, or else the outermost one.
     */
    public static Snackbar make(View view, CharSequence text, int duration) {
        ViewGroup fallback = null;
        for (ViewParent p = view instanceof ViewGroup ? (ViewGroup) view : view.getParent();
                p instanceof View; p = p.getParent()) {
            if (p instanceof FrameLayout) {
                if (((View) p).getId() == android.R.id.content) {
                    return new Snackbar((ViewGroup) p, text, duration);
                }
                fallback = (ViewGroup) p;
            }
        }
        if (fallback == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view.");
        }
        return new Snackbar(fallback, text, duration);
    }

    public static Snackbar make(View view, int resId, int duration) {
        return make(view, view.getResources().getText(resId), duration);
    }

    /**
     * A null listener is not checked here, so a click throws; the library instead hides the action
     * when the listener is null.
     */
    public Snackbar setAction(int resId, final View.OnClickListener listener) {
        Button action = new Button(parent.getContext(), null, android.R.attr.borderlessButtonStyle);
        action.setText(resId);
        action.setTextColor(0xFFFFD54F);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dismiss();
            }
        });
        bar.addView(action);
        return this;
    }

    /**
     * Shows at once with no slide-in; the library queues the bar through its manager and animates
     * it.
     */
    public void show() {
        if (shown != null) {
            shown.dismiss();
        }
        shown = this;
        parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (duration != LENGTH_INDEFINITE) {
            bar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, duration == LENGTH_SHORT ? 1500 : 2750);
        }
    }

    private void dismiss() {
        parent.removeView(bar);
        if (shown == this) {
            shown = null;
        }
    }

    private static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
