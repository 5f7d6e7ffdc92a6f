// Stand-in for the Rong Cloud IMKit (io.rong.imkit.InputBar): the input bar styles RongExtension
// accepts. Styles that name EXTENSION show the plugin row; the others hide it.
package io.rong.imkit;

public class InputBar {

    public enum Style {
        STYLE_SWITCH_CONTAINER_EXTENSION(true),
        STYLE_SWITCH_CONTAINER(false),
        STYLE_CONTAINER_EXTENSION(true),
        STYLE_EXTENSION_CONTAINER(true),
        STYLE_CONTAINER(false);

        private final boolean hasExtension;

        Style(boolean hasExtension) {
            this.hasExtension = hasExtension;
        }

        public boolean hasExtension() {
            return hasExtension;
        }
    }
}
