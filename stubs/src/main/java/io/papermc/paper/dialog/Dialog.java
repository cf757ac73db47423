// Stand-in of Paper's dialog API, written from FoMiningComp's calls: a dialog a player can be shown.
package io.papermc.paper.dialog;

import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.util.function.Consumer;

import net.kyori.adventure.dialog.DialogLike;

public record Dialog(DialogBase base, DialogType type) implements DialogLike {
    public static Dialog create(Consumer<Builder> value) {
        Builder builder = new Builder();
        value.accept(builder);
        return new Dialog(builder.base, builder.type);
    }

    public static final class Builder {
        private DialogBase base;
        private DialogType type;

        /** Starts from a dialog with nothing set. */
        public Builder empty() {
            return this;
        }

        public Builder base(DialogBase base) {
            this.base = base;
            return this;
        }

        public Builder type(DialogType type) {
            this.type = type;
            return this;
        }
    }
}
