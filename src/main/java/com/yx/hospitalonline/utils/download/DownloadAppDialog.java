/*
 * Shows an update prompt built in code, downloads the APK on request and then installs it.
 * onCreate reads the URL and force flag, and onCreateView reads the texts. The update button goes
 * through onUpdateClick, which installs an already finished file or else starts updateAPK, either
 * directly or after the activity's permission check. Download progress arrives through the
 * JsDownloadListener callbacks on background threads. Each callback is posted to the main looper
 * before it touches mDownloading, mApk or the views.
 */
package com.yx.hospitalonline.utils.download;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.yx.hospitalonline.MainActivity;
import com.yx.hospitalonline.utils.ApkManager;
import com.yx.hospitalonline.utils.http.HttpUtils;

import java.io.File;

/**
 * The app-update dialog. Arguments: UPDATE_TITLE, UPDATE_CONTENT, UPDATE_URL and FORCE_UPDATE
 * ("1", "Y" or "true": no way to close it). "立即更新" downloads the APK through
 * {@link HttpUtils#downLoadAPK} with a progress bar, then hands the file to
 * {@link ApkManager#installApk}. On the doctor/nurse main screen the storage permission is first
 * asked through {@link MainActivity#checkPermission}, which calls back {@link #updateAPK()}.
 */
public class DownloadAppDialog extends DialogFragment implements JsDownloadListener {

    /**
     * Listener callbacks come from download threads, so every view and state change they make is
     * posted here to run on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private String mUrl;
    private boolean mForce;
    /**
     * True from updateAPK until onFinish or onFail runs on the main thread. It stops a second
     * download from starting.
     */
    private boolean mDownloading;
    /**
     * Set once a download finishes. While it is non-null, the update button and onActivityResult
     * install this file instead of downloading again.
     */
    private File mApk;

    /**
     * These views are created in onCreateView, and the posted callbacks check isAdded and
     * mProgressBar before using them.
     */
    private ProgressBar mProgressBar;
    private TextView mProgressText;
    private Button mUpdateButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        mUrl = args.getString("UPDATE_URL");
        String force = args.getString("FORCE_UPDATE");
        // "y" or "TRUE" forces the update, while "0", any other text or null leave the dialog
        // closable.
        mForce = "1".equals(force) || "Y".equalsIgnoreCase(force) || "true".equalsIgnoreCase(force);
        // A forced dialog ignores back presses and outside taps, and onCreateView also leaves out
        // the 以后再说 button.
        setCancelable(!mForce);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        float density = getResources().getDisplayMetrics().density;
        // 20 dp in px, for example 60 at density 3.0. Half of it is used as the gap between
        // blocks.
        int pad = (int) (20 * density);

        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(requireContext());
        title.setText(args.getString("UPDATE_TITLE", "软件更新"));
        title.setTextSize(18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(Color.rgb(51, 51, 51));
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        TextView content = new TextView(requireContext());
        content.setText(args.getString("UPDATE_CONTENT", ""));
        content.setTextSize(14);
        content.setTextColor(Color.rgb(102, 102, 102));
        content.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(content);

        // The horizontal style gives a 0 to 100 bar. It stays hidden until updateAPK shows it.
        mProgressBar = new ProgressBar(requireContext(), null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        mProgressBar.setVisibility(View.GONE);
        root.addView(mProgressBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mProgressText = new TextView(requireContext());
        mProgressText.setGravity(Gravity.CENTER);
        mProgressText.setVisibility(View.GONE);
        root.addView(mProgressText);

        LinearLayout buttons = new LinearLayout(requireContext());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setPadding(0, pad / 2, 0, 0);
        LinearLayout.LayoutParams weight = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        if (!mForce) {
            Button later = new Button(requireContext());
            later.setText("以后再说");
            later.setOnClickListener(v -> dismissAllowingStateLoss());
            buttons.addView(later, weight);
        }
        mUpdateButton = new Button(requireContext());
        mUpdateButton.setText("立即更新");
        mUpdateButton.setOnClickListener(v -> onUpdateClick());
        // A separate params object with the same weight, so the two buttons split the row equally.
        buttons.addView(mUpdateButton, new LinearLayout.LayoutParams(weight));
        root.addView(buttons);
        return root;
    }

    private void onUpdateClick() {
        // A finished download is installed again rather than fetched again, for example after the
        // user backed out of the installer.
        if (mApk != null) {
            ApkManager.INSTANCE.installApk(this, mApk);
            return;
        }
        FragmentActivity activity = getActivity();
        // On MainActivity the download waits for the permission check, which calls updateAPK
        // itself. On any other activity it starts at once.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).checkPermission(this);
        } else {
            updateAPK();
        }
    }

    /** Starts the download (once at a time) and shows its progress. */
    public void updateAPK() {
        // Ignores a second tap during a download, and returns when the fragment is detached, since
        // requireContext would throw.
        if (mDownloading || !isAdded()) {
            return;
        }
        if (mUrl == null || mUrl.trim().isEmpty()) {
            Toast.makeText(requireContext(), "更新错误，url为空", Toast.LENGTH_SHORT).show();
            return;
        }
        mDownloading = true;
        mUpdateButton.setEnabled(false);
        mUpdateButton.setText("正在下载");
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setProgress(0);
        mProgressText.setVisibility(View.VISIBLE);
        mProgressText.setText("0%");
        // This dialog is passed as the listener, so the callbacks below drive the views from here
        // on.
        HttpUtils.getInstance().downLoadAPK(requireContext().getApplicationContext(), mUrl, this);
    }

    @Override
    public void onStartDownload(long totalBytes) {
        // Sets the bar to 0 whatever the length; totalBytes is not used.
        onProgress(0);
    }

    @Override
    public void onProgress(final int progress) {
        // The check skips updates once the dialog is gone or before its views exist.
        mMainHandler.post(() -> {
            if (isAdded() && mProgressBar != null) {
                mProgressBar.setProgress(progress);
                mProgressText.setText(progress + "%");
            }
        });
    }

    @Override
    public void onFinish(final String path) {
        mMainHandler.post(() -> {
            // State is set before the isAdded check, so a download that ends while detached still
            // records the file and clears the guard.
            mDownloading = false;
            mApk = new File(path);
            if (!isAdded()) {
                return;
            }
            mProgressBar.setProgress(100);
            mProgressText.setText("下载完成");
            mUpdateButton.setEnabled(true);
            mUpdateButton.setText("立即安装");
            // Installs right away. The button now reads 立即安装, so a later tap reaches the install
            // branch of onUpdateClick.
            ApkManager.INSTANCE.installApk(this, mApk);
        });
    }

    @Override
    public void onFail(final String errorInfo) {
        mMainHandler.post(() -> {
            // Clearing the flag lets the 重新下载 button start updateAPK again.
            mDownloading = false;
            if (!isAdded()) {
                return;
            }
            mProgressText.setText("下载失败");
            mUpdateButton.setEnabled(true);
            mUpdateButton.setText("重新下载");
            Toast.makeText(requireContext(), "下载失败：" + errorInfo, Toast.LENGTH_SHORT).show();
        });
    }

    /** Back from the "install unknown apps" settings page: try the install again. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored, and so is a return before any file exists.
        if (requestCode == ApkManager.INSTALL_REQUEST_CODE && mApk != null) {
            ApkManager.INSTANCE.installApk(this, mApk);
        }
    }
}
