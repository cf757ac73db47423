// Stand-in of Paper's dialog API, written from FoMiningComp's calls: a button's action, a callback that runs at
// most as many times as its options allow.
package io.papermc.paper.registry.data.dialog.action;

import io.papermc.paper.dialog.DialogResponseView;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.event.ClickCallback;

public final class DialogAction {
    private final Callback callback;
    private final ClickCallback.Options options;
    private int uses;

    private DialogAction(Callback callback, ClickCallback.Options options) {
        this.callback = callback;
        this.options = options;
    }

    public static DialogAction customClick(Callback callback, ClickCallback.Options options) {
        return new DialogAction(callback, options);
    }

    /** Runs the callback for the player who pressed the button, unless its uses are spent. */
    public synchronized void click(DialogResponseView response, Audience audience) {
        // Only the use count is kept; the options' lifetime is ignored, unlike Paper, where the
        // callback also expires.
        if (options.uses() != ClickCallback.UNLIMITED_USES && uses >= options.uses()) {
            return;
        }
        uses++;
        callback.accept(response, audience);
    }

    @FunctionalInterface
    public interface Callback {
        void accept(DialogResponseView response, Audience audience);
    }
}
