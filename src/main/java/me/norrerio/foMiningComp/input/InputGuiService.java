/*
 * Contract for asking a player for one line of text, with submit and cancel callbacks, reload,
 * shutdown and close-suppression queries.
 */
package me.norrerio.foMiningComp.input;

import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.entity.Player;

public interface InputGuiService {

    boolean openInput(Player player, InputPrompt prompt, Consumer<String> onSubmit, Runnable onCancel);

    void reload();

    void close();

    boolean usesNativeDialogs();

    boolean consumeSuppressedClose(UUID playerId);
}
