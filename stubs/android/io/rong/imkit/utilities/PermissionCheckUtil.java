// Stand-in for the Rong Cloud IMKit (io.rong.imkit.utilities.PermissionCheckUtil): checks runtime
// permissions and words the message for the ones not granted.
package io.rong.imkit.utilities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import androidx.core.content.ContextCompat;

public class PermissionCheckUtil {

    public static boolean checkPermissions(Context context, String[] permissions) {
        if (context == null || permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static String getNotGrantedPermissionMsg(Context context, String[] permissions, int[] grantResults) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; permissions != null && i < permissions.length; i++) {
            boolean granted = grantResults != null && i < grantResults.length
                    ? grantResults[i] == PackageManager.PERMISSION_GRANTED
                    : context != null && ContextCompat.checkSelfPermission(context, permissions[i])
                    == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                continue;
            }
            if (names.length() > 0) {
                names.append("、");
            }
            names.append(label(context, permissions[i]));
        }
        return "请在设置中允许以下权限：" + names;
    }

    private static CharSequence label(Context context, String permission) {
        if (context != null) {
            try {
                PackageManager pm = context.getPackageManager();
                PermissionInfo info = pm.getPermissionInfo(permission, 0);
                CharSequence label = info.loadLabel(pm);
                if (label != null) {
                    return label;
                }
            } catch (PackageManager.NameNotFoundException | RuntimeException ignored) {
                // fall back to the name
            }
        }
        return permission.substring(permission.lastIndexOf('.') + 1);
    }
}
