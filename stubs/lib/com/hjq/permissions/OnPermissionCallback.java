// Stand-in for XXPermissions (com.github.getActivity:XXPermissions): the result of a request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** `all` tells whether every requested permission is granted. */
    void onGranted(List<String> permissions, boolean all);

    /** `never` tells whether one of them is denied for good (no more system dialog). */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
