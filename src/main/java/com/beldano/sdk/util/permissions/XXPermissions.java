/*
 * Requests Android runtime permissions through a builder. with collects the activity, permission
 * adds names without duplicates, and request either answers at once when all are granted or adds a
 * headless fragment. The fragment asks the system in onCreate and receives the answer in
 * onRequestPermissionsResult. It then splits the names into granted and denied, calls the callback
 * and removes itself. The fragment's fields are set before the add transaction commits, which is
 * how onCreate finds them.
 */
package com.beldano.sdk.util.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限申请：已全部授予时直接回调，否则由一个无界面的 Fragment 申请并接收 Activity 的结果
 */
public class XXPermissions {

    /**
     * Tag given to each added fragment. request does not look for an existing one, so overlapping
     * requests each add their own fragment.
     */
    public static final String FRAGMENT_TAG = "aw_permission_fragment";

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        if (permissions != null) {
            for (String p : permissions) {
                // Nulls and repeats are dropped: permission("A", "A", null) leaves one entry.
                if (p != null && !this.permissions.contains(p)) {
                    this.permissions.add(p);
                }
            }
        }
        return this;
    }

    public void request(OnPermission callback) {
        // A missing activity or callback, or an empty list, returns without any callback.
        if (activity == null || callback == null || permissions.isEmpty()) {
            return;
        }
        List<String> denied = getDenied(activity, permissions);
        if (denied.isEmpty()) {
            // A copy is passed, so the callback cannot alter this builder's list.
            callback.hasPermission(new ArrayList<>(permissions), true);
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = permissions.toArray(new String[0]);
        fragment.callback = callback;
        FragmentManager fm = activity.getFragmentManager();
        // commitAllowingStateLoss lets the add go through even after the activity saved its state.
        // The fragment asks for every collected permission, not only the denied ones.
        fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /**
     * 是否已获得全部权限
     */
    public static boolean hasPermission(Context context, String... permissions) {
        // A null context or array gives false; an empty array gives true, since nothing is denied.
        return context != null && permissions != null && getDenied(context, Arrays.asList(permissions)).isEmpty();
    }

    private static List<String> getDenied(Context context, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                denied.add(p);
            }
        }
        return denied;
    }

    /**
     * 申请权限并接收结果，回调后移除自己
     */
    public static class PermissionFragment extends Fragment {

        /**
         * Results carrying any other request code are ignored.
         */
        public static final int REQUEST_CODE = 0x5a5;

        String[] permissions;
        OnPermission callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions != null) {
                // A fragment rebuilt by the system through its default constructor has null
                // fields, so it makes no request and has no callback.
                requestPermissions(permissions, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            OnPermission cb = callback;
            // Cleared before use, so a second delivery for the same code is ignored.
            callback = null;
            Activity activity = getActivity();
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean quick = false;
            for (int i = 0; i < permissions.length; i++) {
                // If grantResults is shorter than permissions, the current grant state is read
                // directly for the missing entries.
                boolean ok = i < grantResults.length ? grantResults[i] == PackageManager.PERMISSION_GRANTED
                        : activity != null && ContextCompat.checkSelfPermission(activity, permissions[i]) == PackageManager.PERMISSION_GRANTED;
                if (ok) {
                    granted.add(permissions[i]);
                } else {
                    denied.add(permissions[i]);
                    // A denied permission for which no rationale should be shown sets quick for
                    // the whole result.
                    if (activity != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                        quick = true;
                    }
                }
            }
            // Both callbacks can fire. With camera granted and storage denied,
            // hasPermission([camera], false) runs, then noPermission([storage], quick).
            if (!granted.isEmpty()) {
                cb.hasPermission(granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                cb.noPermission(denied, quick);
            }
            // getFragmentManager is null once the fragment is detached; removal is then skipped.
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
