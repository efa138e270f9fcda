// Stand-in for XXPermissions (com.github.getActivity:XXPermissions): checks permissions and asks
// the system for the missing ones through a headless fragment of the activity.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {

    /** The request code of the permission dialog and of the app's settings page. */
    public static final int REQUEST_CODE = 1024 + 1;

    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String... permissions) {
        for (String permission : permissions) {
            if (!this.permissions.contains(permission)) this.permissions.add(permission);
        }
        return this;
    }

    public XXPermissions permission(String[]... groups) {
        for (String[] group : groups) permission(group);
        return this;
    }

    /** Answers at once when all are granted, else after the system dialog. */
    public void request(OnPermissionCallback callback) {
        List<String> missing = denied(context, permissions);
        if (missing.isEmpty()) {
            callback.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        Activity activity = activityOf(context);
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            deliver(activity, permissions, missing, callback);
            return;
        }
        PermissionFragment.request(activity, permissions, missing, callback);
    }

    public static boolean isGranted(Context context, String... permissions) {
        return denied(context, Arrays.asList(permissions)).isEmpty();
    }

    /** Opens the app's system settings page, to grant what the dialog may no longer ask for. */
    public static void startPermissionActivity(Activity activity, List<String> permissions) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    static List<String> denied(Context context, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            String checked = permission;
            // Before Android 10 background location comes with fine location.
            if (Permission.ACCESS_BACKGROUND_LOCATION.equals(permission)
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                checked = Permission.ACCESS_FINE_LOCATION;
            }
            if (ContextCompat.checkSelfPermission(context, checked) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /** Reports the denied ones first, then the granted ones, as the library does. */
    static void deliver(Activity activity, List<String> requested, List<String> denied,
                        OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>(requested);
        granted.removeAll(denied);
        if (denied.isEmpty()) {
            callback.onGranted(granted, true);
            return;
        }
        boolean never = false;
        for (String permission : denied) {
            if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || !activity.shouldShowRequestPermissionRationale(permission)) {
                never = true;
            }
        }
        callback.onDenied(denied, never);
        if (!granted.isEmpty()) callback.onGranted(granted, false);
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
