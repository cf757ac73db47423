// Stand-in of Paper's dialog API, written from FoMiningComp's calls: a dialog's title, body and inputs.
package io.papermc.paper.registry.data.dialog;

import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.input.DialogInput;

import java.util.List;

import net.kyori.adventure.text.Component;

public record DialogBase(
        Component title,
        List<DialogBody> body,
        List<DialogInput> inputs,
        boolean canCloseWithEscape,
        boolean pause,
        DialogAfterAction afterAction
) {
    public static Builder builder(Component title) {
        return new Builder(title);
    }

    /**
     * This stub has only CLOSE, but Paper's enum also has NONE and WAIT_FOR_RESPONSE.
     */
    public enum DialogAfterAction {
        CLOSE
    }

    public static final class Builder {
        private final Component title;
        private List<DialogBody> body = List.of();
        private List<DialogInput> inputs = List.of();
        private boolean canCloseWithEscape = true;
        private boolean pause = true;
        private DialogAfterAction afterAction = DialogAfterAction.CLOSE;

        private Builder(Component title) {
            this.title = title;
        }

        public Builder body(List<DialogBody> body) {
            this.body = body;
            return this;
        }

        public Builder inputs(List<DialogInput> inputs) {
            this.inputs = inputs;
            return this;
        }

        public Builder canCloseWithEscape(boolean canCloseWithEscape) {
            this.canCloseWithEscape = canCloseWithEscape;
            return this;
        }

        public Builder pause(boolean pause) {
            this.pause = pause;
            return this;
        }

        public Builder afterAction(DialogAfterAction afterAction) {
            this.afterAction = afterAction;
            return this;
        }

        public DialogBase build() {
            return new DialogBase(title, body, inputs, canCloseWithEscape, pause, afterAction);
        }
    }
}
