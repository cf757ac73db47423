/*
 * Wraps the native dialog service and decides on each call whether a dialog may be shown,
 * returning false when it may not. The decision comes from config, detected server support and
 * whether a native call has already thrown, and reload recomputes it. While an editor inventory is
 * open, the player is marked so that the next inventory close can be consumed through
 * consumeSuppressedClose.
 */
package me.norrerio.foMiningComp.input;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import me.norrerio.foMiningComp.EditorGui;
import me.norrerio.foMiningComp.FoMiningComp;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class NativeAwareInputGuiService implements InputGuiService {

    private static final long CLOSE_SUPPRESSION_TICKS = 5L;
    private static final String ADMIN_PERMISSION = "fominingcomp.admin";

    private final FoMiningComp plugin;
    private final InputGuiService nativeDialogs;
    private final boolean serverSupportsNativeDialogs;
    private final String missingClass;
    private final Set<UUID> warnedPlayers = ConcurrentHashMap.newKeySet();
    /**
     * Players whose next inventory close comes from a dialog replacing the editor; entries are
     * removed when consumed, after a short delay, or on reload and close.
     */
    private final Set<UUID> suppressNextClose = ConcurrentHashMap.newKeySet();

    private boolean configAllowsNativeDialogs;
    private boolean warnOnFallback;
    private boolean useNativeDialogs;
    /**
     * Set once a native call throws and kept until reload, so one failure disables dialogs for
     * every player.
     */
    private boolean nativeRuntimeFailed;

    public NativeAwareInputGuiService(FoMiningComp plugin, InputGuiService nativeDialogs, NativeDialogSupport support) {
        this.plugin = plugin;
        this.nativeDialogs = nativeDialogs;
        this.serverSupportsNativeDialogs = support.supported() && nativeDialogs != null;
        this.missingClass = support.missingClass();
        reload();
    }

    @Override
    public boolean openInput(Player player, InputPrompt prompt, Consumer<String> onSubmit, Runnable onCancel) {
        // False means no dialog was shown; an admin may get a one-time notice first.
        if (!useNativeDialogs) {
            warnPlayerFallback(player);
            return false;
        }

        // The mark is set before opening because the native service closes the player's inventory,
        // which would otherwise look like leaving the editor.
        boolean suppressedClose = suppressNextInventoryClose(player);
        try {
            boolean opened = nativeDialogs.openInput(player, prompt, onSubmit, onCancel);
            if (suppressedClose) {
                // Cleared after a delay, whether or not the dialog opened, so that if no close event
                // ever consumes the mark, a later real close of the editor is not ignored.
                clearNativeDialogCloseSuppressionLater(player, CLOSE_SUPPRESSION_TICKS);
            }
            return opened;
        } catch (RuntimeException | LinkageError exception) {
            // Any throw disables native dialogs until the next reload, and the mark is removed at
            // once because no dialog replaced the editor.
            useNativeDialogs = false;
            nativeRuntimeFailed = true;
            if (suppressedClose) {
                clearNativeDialogCloseSuppression(player);
            }
            plugin.getLogger().warning("Native dialog input failed for " + player.getName()
                + ". Falling back to chat input: " + exception.getMessage());
            warnPlayerFallback(player);
            return false;
        }
    }

    @Override
    public void reload() {
        configAllowsNativeDialogs = plugin.getConfig().getBoolean("native-dialogs.enabled", true);
        warnOnFallback = plugin.getConfig().getBoolean("native-dialogs.warn-on-fallback", true);
        nativeRuntimeFailed = false;
        // Native use needs both the config switch and server support; a reload also clears earlier
        // runtime failures, warned players and pending marks.
        useNativeDialogs = configAllowsNativeDialogs && serverSupportsNativeDialogs;
        warnedPlayers.clear();
        suppressNextClose.clear();

        if (nativeDialogs != null) {
            nativeDialogs.reload();
        }

        if (useNativeDialogs) {
            plugin.getLogger().info("Native dialogs enabled.");
        } else if (configAllowsNativeDialogs) {
            // A blank missingClass comes from detection paths where the classes exist but Player
            // is not an Audience.
            String reason = missingClass == null || missingClass.isBlank() ? "Paper Dialog API is unavailable" : "missing " + missingClass;
            plugin.getLogger().warning("Native dialogs are enabled but unsupported (" + reason + "). Using chat input fallback.");
        }
    }

    @Override
    public void close() {
        suppressNextClose.clear();
        warnedPlayers.clear();
        if (nativeDialogs != null) {
            nativeDialogs.close();
        }
    }

    @Override
    public boolean usesNativeDialogs() {
        return useNativeDialogs;
    }

    @Override
    public boolean consumeSuppressedClose(UUID playerId) {
        // Returns true at most once per mark, so only one close event is ignored.
        return suppressNextClose.remove(playerId);
    }

    private boolean suppressNextInventoryClose(Player player) {
        if (!EditorGui.isEditorInventory(player.getOpenInventory().getTopInventory())) {
            return false;
        }
        suppressNextClose.add(player.getUniqueId());
        return true;
    }

    private void clearNativeDialogCloseSuppression(Player player) {
        suppressNextClose.remove(player.getUniqueId());
    }

    private void clearNativeDialogCloseSuppressionLater(Player player, long ticks) {
        Bukkit.getScheduler().runTaskLater(plugin, () -> clearNativeDialogCloseSuppression(player), ticks);
    }

    private void warnPlayerFallback(Player player) {
        // The notice is sent only when config wants dialogs, dialogs are unavailable because of a
        // runtime failure or missing support, and warnings are on.
        if (!configAllowsNativeDialogs || (!nativeRuntimeFailed && serverSupportsNativeDialogs) || !warnOnFallback) {
            return;
        }
        if (!player.hasPermission(ADMIN_PERMISSION)) {
            return;
        }
        // add returns false for a player who was already warned, so each admin sees the notice
        // once until reload or close clears the set.
        if (warnedPlayers.add(player.getUniqueId())) {
            plugin.messages().send(player, "native-dialogs-fallback");
        }
    }
}
