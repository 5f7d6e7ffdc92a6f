// Stand-in for MobTools (com.mob.tools.utils), part of MobSDK: device helpers; the app reads the
// Application through DH.SyncMtd.getApplication().
package com.mob.tools.utils;

import android.app.Application;
import android.content.Context;

import com.mob.MobSDK;

public class DH {

    private DH() {
    }

    public static class SyncMtd {

        private SyncMtd() {
        }

        /** The Application given to MobSDK.init, else the process's current Application. */
        public static Application getApplication() {
            Context context = MobSDK.getContext();
            if (context instanceof Application) {
                return (Application) context;
            }
            try {
                return (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException | RuntimeException e) {
                return null;
            }
        }
    }
}
