// Stand-in of Paper's dialog API, written from FoMiningComp's calls: a text field of a dialog.
package io.papermc.paper.registry.data.dialog.input;

import net.kyori.adventure.text.Component;

public record DialogInput(String key, Component label, String initial, int maxLength, int width) {
    public static Builder text(String key, Component label) {
        return new Builder(key, label);
    }

    public static final class Builder {
        private final String key;
        private final Component label;
        private String initial = "";
        private int maxLength = 32;
        private int width = 200;

        private Builder(String key, Component label) {
            this.key = key;
            this.label = label;
        }

        public Builder initial(String initial) {
            this.initial = initial;
            return this;
        }

        public Builder maxLength(int maxLength) {
            this.maxLength = maxLength;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public DialogInput build() {
            return new DialogInput(key, label, initial, maxLength, width);
        }
    }
}
