/*
 * Shows a player a Paper confirmation dialog with one text field, built from DialogConfigService
 * text with the setting, current and format placeholders filled in. The confirm callback reads the
 * trimmed field value, and the cancel callback sends a cancel message. Both callbacks check who
 * clicked, then run the given callback on the main thread only if that player is still online.
 * reload and close do nothing here.
 */
package me.norrerio.foMiningComp.input.paper;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.dialog.DialogResponseView;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import me.norrerio.foMiningComp.FoMiningComp;
import me.norrerio.foMiningComp.input.DialogConfigService;
import me.norrerio.foMiningComp.input.InputGuiService;
import me.norrerio.foMiningComp.input.InputPrompt;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickCallback;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class PaperDialogInputGuiService implements InputGuiService {

    /**
     * Key that ties the text input to the value read back in readInput.
     */
    private static final String INPUT_KEY = "value";
    /**
     * Each button callback may run once and is valid for five minutes.
     */
    private static final ClickCallback.Options CALLBACK_OPTIONS = ClickCallback.Options.builder()
        .uses(1)
        .lifetime(Duration.ofMinutes(5))
        .build();
    /**
     * Parses section-sign color codes, with hex colors in the repeated form §x§r§r§g§g§b§b.
     */
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.builder()
        .character('§')
        .hexColors()
        .useUnusualXRepeatedCharacterHexFormat()
        .build();

    private final FoMiningComp plugin;
    private final DialogConfigService dialogs;

    public PaperDialogInputGuiService(FoMiningComp plugin, DialogConfigService dialogs) {
        this.plugin = plugin;
        this.dialogs = dialogs;
    }

    @Override
    public boolean openInput(Player player, InputPrompt prompt, Consumer<String> onSubmit, Runnable onCancel) {
        DialogConfigService.DialogText text = dialogs.text(prompt);
        Map<String, String> replacements = replacements(prompt);
        // Closing the inventory here is the close that NativeAwareInputGuiService marks for
        // suppression when an editor is open.
        player.closeInventory();
        // Escape is disabled so the dialog ends only through a button, and CLOSE dismisses it
        // after either button's action.
        Dialog dialog = Dialog.create(builder -> builder.empty()
            .base(DialogBase.builder(component(text.title(), replacements))
                .body(List.of(DialogBody.plainMessage(component(text.body(), replacements), text.bodyWidth())))
                .inputs(List.of(
                    DialogInput.text(INPUT_KEY, component(text.fieldLabel(), replacements))
                        .initial(apply(text.initialValue(), replacements))
                        .maxLength(text.maxLength())
                        .width(text.inputWidth())
                        .build()
                ))
                .canCloseWithEscape(false)
                .pause(false)
                .afterAction(DialogBase.DialogAfterAction.CLOSE)
                .build())
            .type(DialogType.confirmation(
                button(text.confirm(), text.buttonWidth(), replacements, submitAction(player, onSubmit)),
                button(text.cancel(), text.buttonWidth(), replacements, cancelAction(player, onCancel))
            )));
        player.showDialog(dialog);
        // Always true; failures surface as exceptions, which the wrapper catches.
        return true;
    }

    @Override
    public void reload() {
    }

    @Override
    public void close() {
    }

    @Override
    public boolean usesNativeDialogs() {
        return true;
    }

    @Override
    public boolean consumeSuppressedClose(UUID playerId) {
        return false;
    }

    private ActionButton button(String label, int width, Map<String, String> replacements, DialogAction action) {
        return ActionButton.builder(component(label, replacements))
            .width(width)
            .action(action)
            .build();
    }

    private DialogAction submitAction(Player player, Consumer<String> onSubmit) {
        UUID playerId = player.getUniqueId();
        // The response is read on the callback's thread, while onSubmit is deferred to the main
        // thread.
        return DialogAction.customClick((response, audience) -> {
            if (!isExpectedPlayer(audience, playerId)) {
                return;
            }
            String input = readInput(response);
            runSync(playerId, () -> onSubmit.accept(input));
        }, CALLBACK_OPTIONS);
    }

    private DialogAction cancelAction(Player player, Runnable onCancel) {
        UUID playerId = player.getUniqueId();
        return DialogAction.customClick((response, audience) -> {
            if (!isExpectedPlayer(audience, playerId)) {
                return;
            }
            // The cancel message and onCancel run together on the main thread; the message is
            // skipped if Bukkit.getPlayer finds no player.
            runSync(playerId, () -> {
                Player online = Bukkit.getPlayer(playerId);
                if (online != null) {
                    plugin.messages().send(online, "prompt-cancelled");
                }
                onCancel.run();
            });
        }, CALLBACK_OPTIONS);
    }

    private void runSync(UUID playerId, Runnable runnable) {
        // The player is looked up again when the task runs, so a callback for someone who left in
        // the meantime is dropped.
        Bukkit.getScheduler().runTask(plugin, () -> {
            Player player = Bukkit.getPlayer(playerId);
            if (player != null && player.isOnline()) {
                runnable.run();
            }
        });
    }

    private boolean isExpectedPlayer(Audience audience, UUID playerId) {
        // Clicks from any audience other than the player the dialog was built for are ignored.
        return audience instanceof Player player && player.getUniqueId().equals(playerId);
    }

    private String readInput(DialogResponseView response) {
        if (response == null) {
            return "";
        }
        String value = response.getText(INPUT_KEY);
        // A missing response or value gives an empty string; otherwise surrounding spaces are
        // trimmed, so " 12 " becomes "12".
        return value == null ? "" : value.trim();
    }

    private Component component(String raw, Map<String, String> replacements) {
        // Text goes through plugin.messages().render with the replacements and is then parsed as
        // legacy color codes; null becomes empty.
        return LEGACY.deserialize(plugin.messages().render(raw == null ? "" : raw, replacements));
    }

    private String apply(String raw, Map<String, String> replacements) {
        String output = raw == null ? "" : raw;
        for (Map.Entry<String, String> entry : replacements.entrySet()) {
            // Plain substitution only, used for the field's initial value: with current set to 5,
            // the text {current} becomes 5, and null values become empty.
            output = output.replace("{" + entry.getKey() + "}", entry.getValue() == null ? "" : entry.getValue());
        }
        return output;
    }

    private Map<String, String> replacements(InputPrompt prompt) {
        // Nulls are replaced with empty strings because Map.of rejects null values.
        return Map.of(
            "setting", prompt.title() == null ? "" : prompt.title(),
            "current", prompt.currentValue() == null ? "" : prompt.currentValue(),
            "format", prompt.format() == null ? "" : prompt.format()
        );
    }
}
