// Stand-in for Mod Menu's interface: only what Syrifen+ calls.
package com.terraformersmc.modmenu.api;

/** The {@code modmenu} entrypoint of a mod. */
public interface ModMenuApi {

    /** No config screen unless a mod gives one. */
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
