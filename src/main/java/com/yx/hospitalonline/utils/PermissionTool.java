package com.yx.hospitalonline.utils;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission request with one callback: {@link PermissionQuestListener#onGranted()} when
 * every permission is held (at once if they already are), otherwise
 * {@link PermissionQuestListener#onDenied(List)} with the refused ones. When a refused permission
 * can no longer be asked for ("don't ask again"), a dialog shows the listener's
 * {@link PermissionQuestListener#onAlwaysDeniedData()} text and offers the app's settings page.
 * The request runs through a small headless fragment added to the activity.
 */
public final class PermissionTool {

    private static final String FRAGMENT_TAG = "PermissionTool.request";
    private static final int REQUEST_CODE = 0x5e7;

    private PermissionTool() {
    }

    public interface PermissionQuestListener {
        void onGranted();

        default void onDenied(List<String> deniedList) {
        }

        /** Text of the dialog that sends the user to the settings page. */
        default String onAlwaysDeniedData() {
            return null;
        }
    }

    public static void requestPermission(FragmentActivity activity, PermissionQuestListener listener,
                                         String... permissions) {
        if (activity == null || listener == null) {
            return;
        }
        List<String> missing = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            listener.onGranted();
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.isStateSaved()) {
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.mListener = listener;
        fragment.mPermissions = missing.toArray(new String[0]);
        // Not commitNow: this is often called from a fragment's own lifecycle callback, while the
        // activity's FragmentManager is busy; the request starts once the transaction runs.
        fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /** Asks for the permissions once it is attached, reports the answer and removes itself. */
    public static class RequestFragment extends Fragment {
        PermissionQuestListener mListener;
        String[] mPermissions;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mListener == null || mPermissions == null) {
                // Re-created by the system without its listener: nothing to report to.
                removeSelf();
                return;
            }
            requestPermissions(mPermissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            List<String> denied = new ArrayList<>();
            boolean askable = true;
            for (int i = 0; i < permissions.length; i++) {
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                    if (!shouldShowRequestPermissionRationale(permissions[i])) {
                        askable = false;
                    }
                }
            }
            PermissionQuestListener listener = mListener;
            FragmentActivity activity = getActivity();
            removeSelf();
            if (denied.isEmpty() && permissions.length > 0) {
                listener.onGranted();
                return;
            }
            if (!askable && activity != null) {
                showSettingsDialog(activity, listener.onAlwaysDeniedData());
            }
            listener.onDenied(denied);
        }

        private void removeSelf() {
            if (isAdded() && !getParentFragmentManager().isStateSaved()) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }

    private static void showSettingsDialog(final FragmentActivity activity, String message) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("权限申请")
                .setMessage(message == null || message.isEmpty() ? "您需要打开相应的权限，才能正常的使用服务" : message)
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                })
                .show();
    }
}
