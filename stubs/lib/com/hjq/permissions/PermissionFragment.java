// Stand-in for XXPermissions (com.github.getActivity:XXPermissions): the headless fragment that
// shows the system permission dialog and hands its answer back. From Android 11 on, background
// location is asked for after the foreground permissions, in a second dialog.
package com.hjq.permissions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
@TargetApi(Build.VERSION_CODES.M)
public final class PermissionFragment extends Fragment {

    private List<String> requested;
    private List<String> pending;
    private OnPermissionCallback callback;

    static void request(Activity activity, List<String> requested, List<String> missing,
                        OnPermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.requested = new ArrayList<>(requested);
        fragment.pending = new ArrayList<>(missing);
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (callback == null) { // recreated by the system without its request
            remove();
            return;
        }
        List<String> first = new ArrayList<>(pending);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && first.size() > 1) {
            first.remove(Permission.ACCESS_BACKGROUND_LOCATION);
        }
        pending.removeAll(first);
        requestPermissions(first.toArray(new String[0]), XXPermissions.REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != XXPermissions.REQUEST_CODE || callback == null) return;
        List<String> denied = XXPermissions.denied(getActivity(), requested);
        if (!pending.isEmpty() && denied.size() == pending.size() && denied.containsAll(pending)) {
            String[] next = pending.toArray(new String[0]);
            pending.clear();
            requestPermissions(next, XXPermissions.REQUEST_CODE);
            return;
        }
        OnPermissionCallback answer = callback;
        callback = null;
        Activity activity = getActivity();
        remove();
        XXPermissions.deliver(activity, requested, denied, answer);
    }

    private void remove() {
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
