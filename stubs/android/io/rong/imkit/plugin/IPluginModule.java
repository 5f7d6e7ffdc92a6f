// Stand-in for the Rong Cloud IMKit (io.rong.imkit.plugin.IPluginModule): one button of the input
// bar's plugin row; RongExtension shows its icon and title and calls onClick, and routes results of
// startActivityForPluginResult back to onActivityResult.
package io.rong.imkit.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongExtension;

public interface IPluginModule {
    Drawable obtainDrawable(Context context);

    String obtainTitle(Context context);

    void onClick(Fragment currentFragment, RongExtension extension);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
