// Backend stand-in (the real hospital backend is not available): versionService — the app
// version the server offers (update check).
package com.yx.hospitalonline.backend;

import com.google.gson.JsonObject;

/** Table versions: VER_ID, VER_TYPE, VER_VALUE, VER_NAME, VER_URL, FORCE_UPDATE, REMARK, UPDATE_TIME. */
public final class VersionService extends BackendService {

    public VersionService() {
        super("versionService");
        on("getVersionConfig", this::getVersionConfig);
    }

    /** The highest VER_VALUE of verType: versionConfig (absent when there is none). */
    private JsonObject getVersionConfig(Call c) {
        JsonObject best = null;
        for (JsonObject v : c.store.where("versions", "VER_TYPE", c.str("verType"))) {
            if (best == null || Store.byColumn("VER_VALUE").compare(v, best) > 0) {
                best = v;
            }
        }
        JsonObject r = ok();
        if (best != null) {
            r.add("versionConfig", Store.copy(best));
        }
        return r;
    }
}
