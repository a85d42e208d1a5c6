/*
 * Stand-in for android.support.v4.app.Fragment (support-v4, not served by any registry here): a
 * fragment of its own, carried in its activity by a platform android.app.Fragment (Host) that
 * does the work and hands it each lifecycle call. It is not a platform subclass so that
 * getActivity() can return the FragmentActivity that support callers (the app, Glide) expect.
 * The carrier keeps the fragment's class and arguments as its own, so that a recreated activity
 * gets the fragment back.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

    /** The platform fragment that carries a support fragment. */
    public static class Host extends android.app.Fragment {

        Fragment fragment;

        public Host() {
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            if (fragment == null && getArguments() != null) {
                try {
                    fragment = (Fragment) Class.forName(getArguments().getString(KEY_CLASS)).newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                fragment.host = this;
                fragment.arguments = getArguments().getBundle(KEY_ARGUMENTS);
            }
            if (fragment != null) {
                fragment.onAttach(activity);
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (fragment != null) {
                fragment.onCreate(savedInstanceState);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return fragment == null ? null : fragment.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            if (fragment != null) {
                fragment.onActivityCreated(savedInstanceState);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            if (fragment != null) {
                fragment.onStart();
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            if (fragment != null) {
                fragment.onStop();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (fragment != null) {
                fragment.onDestroy();
            }
        }

        @Override
        public void onDetach() {
            super.onDetach();
            if (fragment != null) {
                fragment.onDetach();
            }
        }

        @Override
        public void onLowMemory() {
            super.onLowMemory();
            if (fragment != null) {
                fragment.onLowMemory();
            }
        }
    }

    private static final String KEY_CLASS = "support_fragment_class";
    private static final String KEY_ARGUMENTS = "support_fragment_arguments";

    Host host;
    private Bundle arguments;

    /** The platform fragment carrying this one, made on first use. */
    Host host() {
        if (host == null) {
            host = new Host();
            host.fragment = this;
        }
        return host;
    }

    /** The carrier about to be added, holding this fragment's class and arguments. */
    Host hostToAdd() {
        Bundle saved = new Bundle();
        saved.putString(KEY_CLASS, getClass().getName());
        saved.putBundle(KEY_ARGUMENTS, arguments);
        host().setArguments(saved);
        return host;
    }

    /**
     * The library also has onAttach(Context), onResume, onPause and onSaveInstanceState; this stub
     * has and forwards none of them.
     */
    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onLowMemory() {
    }

    public final FragmentActivity getActivity() {
        return host == null ? null : (FragmentActivity) host.getActivity();
    }

    public Fragment getParentFragment() {
        // Always null here, even for a fragment added through getChildFragmentManager; the library
        // returns its parent.
        return null;
    }

    public final FragmentManager getChildFragmentManager() {
        return new FragmentManager(host().getChildFragmentManager());
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    public final Resources getResources() {
        return host().getResources();
    }

    public final String getString(int resId) {
        return host().getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return host().getString(resId, formatArgs);
    }

    public void startActivity(Intent intent) {
        host().startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        host().startActivityForResult(intent, requestCode);
    }

    public View getView() {
        return host == null ? null : host.getView();
    }
}
