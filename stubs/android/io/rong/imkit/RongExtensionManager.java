// Stand-in for the Rong Cloud IMKit (io.rong.imkit.RongExtensionManager): keeps the registered
// extension modules, whose plugins every conversation's RongExtension shows.
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

public class RongExtensionManager {
    private static final RongExtensionManager INSTANCE = new RongExtensionManager();

    private final List<IExtensionModule> modules = new ArrayList<>();

    public static RongExtensionManager getInstance() {
        return INSTANCE;
    }

    /** Adds the module (once per module class); it is initialised at once if RongIM already is. */
    public void registerExtensionModule(IExtensionModule module) {
        if (module == null) {
            return;
        }
        synchronized (this) {
            for (IExtensionModule m : modules) {
                if (m.getClass() == module.getClass()) {
                    return;
                }
            }
            modules.add(module);
        }
        String appKey = RongIM.getAppKey();
        if (appKey != null) {
            module.onInit(appKey);
        }
    }

    public synchronized void unregisterExtensionModule(IExtensionModule module) {
        modules.remove(module);
    }

    public synchronized List<IExtensionModule> getExtensionModules() {
        return new ArrayList<>(modules);
    }
}
