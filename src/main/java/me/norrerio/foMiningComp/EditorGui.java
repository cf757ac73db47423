/*
 * Builds the chest menus used to edit mining competitions: a list menu of all competitions and a
 * per-competition menu. Every clickable item carries three persistent-data tags (action,
 * competition id, rank), and the click handler cancels the click and dispatches on the action tag
 * to either a toggle or a text prompt. A prompt first asks InputGuiService for its own input
 * screen. If that does not open, the PromptState is parked in the prompts map, the menu closes,
 * and the player's next chat message answers it. Both paths end in handlePrompt, which validates
 * the text, writes through CompetitionManager and reopens the competition editor on success.
 */
package me.norrerio.foMiningComp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import me.norrerio.foMiningComp.input.InputGuiService;
import me.norrerio.foMiningComp.input.InputPrompt;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Every event handler here only acts on inventories whose holder is EditorListHolder or
 * CompetitionEditHolder, or on players with a pending prompt, so other inventories and chat pass
 * through untouched.
 */
public final class EditorGui implements Listener {

    private final FoMiningComp plugin;
    private final MessageService messages;
    private final CompetitionManager manager;
    private final InputGuiService inputGuiService;
    /**
     * The three keys below are written onto each tagged item by actionItem and read back in
     * onInventoryClick; an item without the action tag is treated as decoration.
     */
    private final NamespacedKey actionKey;
    private final NamespacedKey competitionKey;
    private final NamespacedKey rankKey;
    /**
     * Holds at most one pending chat prompt per player UUID; a new put replaces any earlier prompt
     * for that player.
     */
    private final Map<UUID, PromptState> prompts;

    public EditorGui(FoMiningComp plugin, MessageService messages, CompetitionManager manager, InputGuiService inputGuiService) {
        this.plugin = plugin;
        this.messages = messages;
        this.manager = manager;
        this.inputGuiService = inputGuiService;
        this.actionKey = new NamespacedKey(plugin, "editor_action");
        this.competitionKey = new NamespacedKey(plugin, "editor_competition");
        this.rankKey = new NamespacedKey(plugin, "editor_rank");
        this.prompts = new ConcurrentHashMap<>();
    }

    /**
     * Editor menus are recognised purely by holder type, so the menu title plays no part; a null
     * inventory is never an editor.
     */
    public static boolean isEditorInventory(Inventory inventory) {
        if (inventory == null) {
            return false;
        }
        InventoryHolder holder = inventory.getHolder();
        return holder instanceof EditorListHolder || holder instanceof CompetitionEditHolder;
    }

    /**
     * Competitions fill the inner 7x4 area, slots 10 to 43. When the slot reaches column 8 it
     * jumps two ahead: after 16 comes 17, and 17 % 9 == 8 gives 19, so border columns are skipped.
     * That leaves room for 28 entries; once slot reaches 44 the loop stops, and later competitions
     * by sorted id are not shown.
     */
    public void openMainEditor(Player player) {
        EditorListHolder holder = new EditorListHolder();
        Inventory inventory = Bukkit.createInventory(holder, 54, messages.guiTitle("FoMiningComp Editor"));
        // The holder has to exist before createInventory, so its inventory reference is filled in
        // afterwards; getInventory returns null until this line runs.
        holder.inventory = inventory;

        fillBackground(inventory);

        // Sorting a new list keeps the menu order stable by id without reordering the manager's
        // own collection.
        List<CompetitionConfig> competitions = new ArrayList<>(manager.competitions());
        competitions.sort(Comparator.comparing(CompetitionConfig::id));
        int slot = 10;
        for (CompetitionConfig competition : competitions) {
            if (slot >= 44) break;
            if (slot % 9 == 8) slot += 2;
            List<String> lore = List.of(
                    "&fID: " + competition.id(),
                    "&fStatus: " + (competition.enabled() ? messages.good("enabled") : messages.bad("disabled")),
                    "&fDuration: " + competition.durationSeconds() + "s",
                    "&fTracked blocks: " + competition.trackedMaterials().size(),
                    "",
                    "&fClick to edit"
            );
            inventory.setItem(slot, actionItem(
                    competition.icon(),
                    messages.themeColor() + competition.displayName(),
                    lore,
                    "open_competition",
                    competition.id(),
                    0
            ));
            slot++;
        }

        // These controls sit in the bottom border row and overwrite the panes there; they carry an
        // empty competition id and rank 0 because their actions need neither.
        inventory.setItem(48, actionItem(
                manager.broadcastWhatToMineEnabled() ? Material.LIME_CONCRETE : Material.RED_CONCRETE,
                messages.themeColor() + "Broadcast What To Mine",
                List.of(
                        "&fGlobal setting",
                        "&fCurrent: " + (manager.broadcastWhatToMineEnabled() ? "enabled" : "disabled"),
                        "",
                        "&fClick to toggle."
                ),
                "toggle_broadcast_what_to_mine",
                "",
                0
        ));
        inventory.setItem(49, actionItem(
                Material.LIME_DYE,
                messages.goodColor() + "Create Competition",
                List.of("&fCreate a new competition entry.", "&fClick to enter a new ID."),
                "create_competition",
                "",
                0
        ));
        inventory.setItem(53, actionItem(
                Material.BARRIER,
                messages.badColor() + "Close",
                List.of("&fClose the editor."),
                "close",
                "",
                0
        ));

        player.openInventory(inventory);
    }

    /**
     * Looks the competition up again by id rather than trusting a stored copy, so each reopen
     * shows current values; an unknown id sends competition-not-found and opens nothing.
     */
    private void openCompetitionEditor(Player player, String id) {
        CompetitionConfig competition = manager.competition(id);
        if (competition == null) {
            messages.send(player, "competition-not-found", Map.of("id", id));
            return;
        }

        CompetitionEditHolder holder = new CompetitionEditHolder(id);
        // The holder remembers the id, and each control item also carries the id in its own tag,
        // which is what the click handler reads.
        Inventory inventory = Bukkit.createInventory(holder, 54, messages.guiTitle("Edit " + competition.id()));
        holder.inventory = inventory;

        fillBackground(inventory);

        inventory.setItem(10, actionItem(
                Material.NAME_TAG,
                messages.themeColor() + "Display Name",
                List.of("&fCurrent: " + competition.displayName(), "", "&fClick to edit."),
                "prompt_name",
                competition.id(),
                0
        ));
        inventory.setItem(12, actionItem(
                competition.icon(),
                messages.themeColor() + "Icon Material",
                List.of("&fCurrent: " + competition.icon().name(), "", "&fClick to edit."),
                "prompt_icon",
                competition.id(),
                0
        ));
        inventory.setItem(14, actionItem(
                Material.IRON_PICKAXE,
                messages.themeColor() + "Tracked Materials",
                List.of("&fCurrent:", "&f" + joinMaterials(competition.trackedMaterials()), "", "&fUse comma-separated materials."),
                "prompt_materials",
                competition.id(),
                0
        ));
        inventory.setItem(16, actionItem(
                Material.CLOCK,
                messages.themeColor() + "Duration",
                List.of("&fCurrent: " + competition.durationSeconds() + " seconds", "", "&fClick to edit."),
                "prompt_duration",
                competition.id(),
                0
        ));
        inventory.setItem(15, actionItem(
                Material.COMPASS,
                messages.themeColor() + "Disabled Worlds",
                List.of("&fCurrent:", "&f" + joinWorlds(competition.disabledWorlds()), "", "&fUse comma-separated world names.", "&fUse 'none' to clear."),
                "prompt_disabled_worlds",
                competition.id(),
                0
        ));

        inventory.setItem(30, actionItem(
                competition.enabled() ? Material.LIME_DYE : Material.GRAY_DYE,
                competition.enabled() ? messages.goodColor() + "Enabled" : messages.badColor() + "Disabled",
                List.of("&fToggle this competition on/off."),
                "toggle_enabled",
                competition.id(),
                0
        ));
        inventory.setItem(28, actionItem(
                competition.bossbarEnabled() ? Material.LIME_CANDLE : Material.RED_CANDLE,
                messages.themeColor() + "BossBar",
                List.of("&fCurrent: " + (competition.bossbarEnabled() ? "enabled" : "disabled"), "&fClick to toggle."),
                "toggle_bossbar",
                competition.id(),
                0
        ));
        inventory.setItem(32, actionItem(
                competition.announceStart() ? Material.LIME_CONCRETE : Material.RED_CONCRETE,
                messages.themeColor() + "Announce Start",
                List.of("&fCurrent: " + (competition.announceStart() ? "enabled" : "disabled"), "&fClick to toggle."),
                "toggle_announce_start",
                competition.id(),
                0
        ));
        inventory.setItem(34, actionItem(
                competition.announceEnd() ? Material.LIME_CONCRETE : Material.RED_CONCRETE,
                messages.themeColor() + "Announce End",
                List.of("&fCurrent: " + (competition.announceEnd() ? "enabled" : "disabled"), "&fClick to toggle."),
                "toggle_announce_end",
                competition.id(),
                0
        ));
        inventory.setItem(36, blankPane());

        // Ranks 1 to 5 occupy slots 38 to 42 (38 + rank - 1). Each lore previews up to three
        // commands and adds "..." when there are more. For example, five commands give "Commands:
        // 5", three command lines, then "...".
        for (int rank = 1; rank <= 5; rank++) {
            Material rewardMaterial = switch (rank) {
                case 1 -> Material.GOLD_BLOCK;
                case 2 -> Material.IRON_BLOCK;
                case 3 -> Material.COPPER_BLOCK;
                case 4 -> Material.EMERALD_BLOCK;
                default -> Material.LAPIS_BLOCK;
            };
            List<String> commands = competition.rewardCommands(rank);
            List<String> preview = new ArrayList<>();
            preview.add("&fCommands: " + (commands.isEmpty() ? "none" : String.valueOf(commands.size())));
            if (!commands.isEmpty()) {
                for (int i = 0; i < Math.min(3, commands.size()); i++) {
                    preview.add("&f- " + commands.get(i));
                }
                if (commands.size() > 3) {
                    preview.add("&f...");
                }
            }
            preview.add("");
            preview.add("&fUse ';' between commands.");
            // The rank is stored in the rank tag so the prompt_reward click knows which rank's
            // command list to edit.
            inventory.setItem(38 + rank - 1, actionItem(
                    rewardMaterial,
                    messages.themeColor() + "Top " + rank + " Reward",
                    preview,
                    "prompt_reward",
                    competition.id(),
                    rank
            ));
        }

        inventory.setItem(49, actionItem(
                Material.ARROW,
                messages.themeColor() + "Back",
                List.of("&fReturn to competition list."),
                "back_to_list",
                competition.id(),
                0
        ));
        inventory.setItem(53, actionItem(
                Material.BARRIER,
                messages.badColor() + "Close",
                List.of("&fClose the editor."),
                "close",
                competition.id(),
                0
        ));

        player.openInventory(inventory);
    }

    /**
     * The top inventory's holder decides whether the click belongs to an editor, so clicks in the
     * player's own inventory below the menu are cancelled too and no item can be moved in or out.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        Inventory top = event.getView().getTopInventory();
        if (!(top.getHolder() instanceof EditorListHolder) && !(top.getHolder() instanceof CompetitionEditHolder)) {
            return;
        }
        // The click is cancelled before any other check, so even clicks on panes or empty slots
        // never move items.
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || clicked.getType().isAir()) {
            return;
        }

        ItemMeta meta = clicked.getItemMeta();
        if (meta == null) {
            return;
        }

        PersistentDataContainer data = meta.getPersistentDataContainer();
        String action = data.get(actionKey, PersistentDataType.STRING);
        String competitionId = data.get(competitionKey, PersistentDataType.STRING);
        // rewardRank is null for items that lack the rank tag; it is only read for prompt_reward,
        // which falls back to rank 1.
        Integer rewardRank = data.get(rankKey, PersistentDataType.INTEGER);

        if (action == null) {
            return;
        }

        // Unknown actions fall into the empty default. The toggle cases re-fetch the competition
        // by id, so if it no longer exists the click does nothing. After saving, each toggle
        // rebuilds the editor so the item shows the new state.
        switch (action) {
            case "open_competition" -> openCompetitionEditor(player, competitionId);
            case "create_competition" -> beginPrompt(player, new PromptState(PromptType.CREATE_COMPETITION, null, 0), "prompt-create-competition");
            case "toggle_broadcast_what_to_mine" -> {
                manager.setBroadcastWhatToMineEnabled(!manager.broadcastWhatToMineEnabled());
                // The state is read back from the manager after the toggle, so the message reports
                // what was actually stored.
                String state = manager.broadcastWhatToMineEnabled() ? messages.raw("state-enabled") : messages.raw("state-disabled");
                messages.send(player, "broadcast-what-to-mine-toggled", Map.of("state", state));
                openMainEditor(player);
            }
            case "close" -> player.closeInventory();
            case "back_to_list" -> openMainEditor(player);
            case "toggle_enabled" -> {
                CompetitionConfig competition = manager.competition(competitionId);
                if (competition != null) {
                    manager.setEnabled(competition.id(), !competition.enabled());
                    messages.send(player, "edit-saved", Map.of("id", competition.id()));
                    openCompetitionEditor(player, competition.id());
                }
            }
            case "toggle_announce_start" -> {
                CompetitionConfig competition = manager.competition(competitionId);
                if (competition != null) {
                    manager.setAnnounceStart(competition.id(), !competition.announceStart());
                    messages.send(player, "edit-saved", Map.of("id", competition.id()));
                    openCompetitionEditor(player, competition.id());
                }
            }
            case "toggle_announce_end" -> {
                CompetitionConfig competition = manager.competition(competitionId);
                if (competition != null) {
                    manager.setAnnounceEnd(competition.id(), !competition.announceEnd());
                    messages.send(player, "edit-saved", Map.of("id", competition.id()));
                    openCompetitionEditor(player, competition.id());
                }
            }
            case "toggle_bossbar" -> {
                CompetitionConfig competition = manager.competition(competitionId);
                if (competition != null) {
                    manager.setBossbarEnabled(competition.id(), !competition.bossbarEnabled());
                    messages.send(player, "edit-saved", Map.of("id", competition.id()));
                    openCompetitionEditor(player, competition.id());
                }
            }
            case "prompt_name" -> beginPrompt(player, new PromptState(PromptType.NAME, competitionId, 0), "prompt-name");
            case "prompt_icon" -> beginPrompt(player, new PromptState(PromptType.ICON, competitionId, 0), "prompt-icon");
            case "prompt_materials" -> beginPrompt(player, new PromptState(PromptType.MATERIALS, competitionId, 0), "prompt-materials");
            case "prompt_duration" -> beginPrompt(player, new PromptState(PromptType.DURATION, competitionId, 0), "prompt-duration");
            case "prompt_disabled_worlds" -> beginPrompt(player, new PromptState(PromptType.DISABLED_WORLDS, competitionId, 0), "prompt-disabled-worlds");
            case "prompt_reward" -> beginPrompt(player, new PromptState(PromptType.REWARD, competitionId, rewardRank == null ? 1 : rewardRank), "prompt-reward");
            default -> {
            }
        }
    }

    @EventHandler
    public void onAsyncChat(AsyncPlayerChatEvent event) {
        // prompts is a concurrent map, read here from the async chat thread and written on the main
        // thread by beginPrompt, handlePrompt and onQuit. The prompt is taken out here, so a second
        // message sent before the next tick does not answer it again.
        PromptState state = prompts.remove(event.getPlayer().getUniqueId());
        if (state == null) {
            return;
        }
        // Cancelling the chat event keeps the answer from being broadcast as a normal message.
        event.setCancelled(true);
        String input = event.getMessage();
        // The message is captured on the chat thread, and handlePrompt then runs on the main
        // server thread, where it edits the configuration and opens inventories.
        Bukkit.getScheduler().runTask(plugin, () -> handlePrompt(event.getPlayer(), state, input));
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) {
            return;
        }
        // This check comes before the editor test, so it runs on every inventory close by a
        // player, not only on editor closes.
        if (inputGuiService.consumeSuppressedClose(player.getUniqueId())) {
            return;
        }
        Inventory top = event.getView().getTopInventory();
        if (!isEditorInventory(top)) {
            return;
        }
        // Closing an editor inventory needs no further handling.
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Dropping the pending prompt on quit means a player who rejoins with the same UUID is not
        // caught by an old prompt on their first chat message.
        prompts.remove(event.getPlayer().getUniqueId());
    }

    /**
     * The chat path passes reopenOnInvalid = false, so after an invalid answer or "cancel" the
     * player only gets a message and no menu reopens; successful edits still open the editor.
     */
    private void handlePrompt(Player player, PromptState state, String input) {
        handlePrompt(player, state, input, false);
    }

    /**
     * Removing the player's entry here clears any pending chat prompt whichever path delivered the
     * input. The cancel check compares the untrimmed text, ignoring case.
     */
    private void handlePrompt(Player player, PromptState state, String input, boolean reopenOnInvalid) {
        prompts.remove(player.getUniqueId());

        if (input.equalsIgnoreCase("cancel")) {
            messages.send(player, "prompt-cancelled");
            if (reopenOnInvalid) {
                reopenPromptOrigin(player, state);
            }
            return;
        }

        switch (state.type()) {
            // The trimmed text becomes the new id. On success the player lands in the new
            // competition's editor; on failure the raw input is echoed in invalid-value.
            case CREATE_COMPETITION -> {
                boolean success = manager.createCompetition(input.trim());
                if (success) {
                    messages.send(player, "edit-saved", Map.of("id", input.trim()));
                    openCompetitionEditor(player, input.trim());
                } else {
                    messages.send(player, "invalid-value", Map.of("value", input));
                    if (reopenOnInvalid) {
                        reopenPromptOrigin(player, state);
                    }
                }
            }
            case NAME -> {
                boolean success = manager.setDisplayName(state.competitionId(), input);
                finishEdit(player, state.competitionId(), success, input, reopenOnInvalid);
            }
            case ICON -> {
                // The text is trimmed and upper-cased before lookup, so " diamond_pickaxe"
                // resolves; short-circuiting keeps setIcon from being called when no material
                // matched.
                Material material = Material.matchMaterial(input.trim().toUpperCase(Locale.ROOT));
                boolean success = material != null && manager.setIcon(state.competitionId(), material);
                finishEdit(player, state.competitionId(), success, input, reopenOnInvalid);
            }
            case MATERIALS -> {
                Set<Material> parsed = parseMaterials(input);
                // Unknown names are dropped by parseMaterials, so "stone, foo" saves just STONE.
                // Only when nothing at all matches is the set empty, and then the input is
                // rejected before the manager is called.
                boolean success = !parsed.isEmpty() && manager.setTrackedMaterials(state.competitionId(), parsed);
                finishEdit(player, state.competitionId(), success, input, reopenOnInvalid);
            }
            case DURATION -> {
                // parseInt returns -1 for anything that is not a whole number, so value > 0
                // rejects zero, negatives and text alike. For example, "90" saves 90 seconds,
                // while "1.5" gives -1 and is reported invalid.
                int value = parseInt(input);
                boolean success = value > 0 && manager.setDurationSeconds(state.competitionId(), value);
                finishEdit(player, state.competitionId(), success, input, reopenOnInvalid);
            }
            // No local validation is applied here; "none" or blank input yields an empty set,
            // which clears the disabled worlds.
            case DISABLED_WORLDS -> {
                Set<String> worlds = parseWorlds(input);
                boolean success = manager.setDisabledWorlds(state.competitionId(), worlds);
                finishEdit(player, state.competitionId(), success, input, reopenOnInvalid);
            }
            // The rank comes from the clicked reward item, 1 to 5, and an empty command list from
            // "none" clears that rank's rewards.
            case REWARD -> {
                List<String> commands = parseRewardCommands(input);
                boolean success = manager.setRewardCommands(state.competitionId(), state.rank(), commands);
                finishEdit(player, state.competitionId(), success, input, reopenOnInvalid);
            }
        }
    }

    /**
     * On success the editor always reopens. On failure the editor reopens only for the native
     * input path, since the chat path has no menu open to return to.
     */
    private void finishEdit(Player player, String competitionId, boolean success, String originalInput, boolean reopenOnInvalid) {
        if (success) {
            messages.send(player, "edit-saved", Map.of("id", competitionId));
            openCompetitionEditor(player, competitionId);
            return;
        }
        messages.send(player, "invalid-value", Map.of("value", originalInput));
        if (reopenOnInvalid) {
            openCompetitionEditor(player, competitionId);
        }
    }

    /**
     * The native input gets two callbacks: a submitted value goes to handlePrompt with
     * reopen-on-invalid enabled, and the other reopens the menu the prompt came from. If openInput
     * reports that nothing opened, the prompt falls back to chat: the state is stored, the menu
     * closes, and the promptKey message tells the player what to type.
     */
    private void beginPrompt(Player player, PromptState state, String promptKey) {
        InputPrompt inputPrompt = inputPrompt(state, promptKey);
        boolean openedNativeInput = inputGuiService.openInput(
                player,
                inputPrompt,
                input -> handlePrompt(player, state, input, true),
                () -> reopenPromptOrigin(player, state)
        );
        if (openedNativeInput) {
            return;
        }

        prompts.put(player.getUniqueId(), state);
        player.closeInventory();
        messages.send(player, promptKey);
    }

    /**
     * Each prompt is prefilled with the competition's current value so the player edits instead of
     * retyping. The competition is looked up only when an id exists; if it is missing, text fields
     * start empty and list fields start with "none".
     */
    private InputPrompt inputPrompt(PromptState state, String promptKey) {
        CompetitionConfig competition = state.competitionId() == null ? null : manager.competition(state.competitionId());
        return switch (state.type()) {
            case CREATE_COMPETITION -> new InputPrompt(
                    "create-competition",
                    "Create Competition",
                    "Enter a new competition ID.",
                    "Competition ID",
                    "",
                    "letters, numbers, underscores, and hyphens",
                    promptKey,
                    64
            );
            case NAME -> new InputPrompt(
                    "editor-text-input",
                    "Display Name",
                    "Enter the display name shown in messages and menus.",
                    "Display Name",
                    competition == null ? "" : competition.displayName(),
                    "plain text",
                    promptKey,
                    128
            );
            case ICON -> new InputPrompt(
                    "editor-material-input",
                    "Icon Material",
                    "Enter a Bukkit material name for the menu icon.",
                    "Material",
                    competition == null ? "" : competition.icon().name(),
                    "Bukkit material, for example DIAMOND_PICKAXE",
                    promptKey,
                    48
            );
            case MATERIALS -> new InputPrompt(
                    "editor-material-list-input",
                    "Tracked Materials",
                    "Enter the blocks that count for this competition.",
                    "Materials",
                    competition == null ? "" : joinMaterials(competition.trackedMaterials()),
                    "comma-separated Bukkit materials",
                    promptKey,
                    512
            );
            case DURATION -> new InputPrompt(
                    "editor-number-input",
                    "Duration",
                    "Enter how long this competition lasts.",
                    "Seconds",
                    competition == null ? "" : String.valueOf(competition.durationSeconds()),
                    "positive number in seconds",
                    promptKey,
                    32
            );
            case DISABLED_WORLDS -> new InputPrompt(
                    "editor-world-list-input",
                    "Disabled Worlds",
                    "Enter worlds where this competition should not count.",
                    "Worlds",
                    competition == null ? "none" : joinWorlds(competition.disabledWorlds()),
                    "comma-separated world names, or none",
                    promptKey,
                    256
            );
            case REWARD -> new InputPrompt(
                    "editor-command-list-input",
                    "Top " + state.rank() + " Reward",
                    "Enter console reward commands for this rank.",
                    "Commands",
                    competition == null ? "none" : joinRewardCommands(competition.rewardCommands(state.rank())),
                    "commands separated with semicolons, or none",
                    promptKey,
                    512
            );
        };
    }

    /**
     * Create prompts have no competition id, so they return to the list menu; every other prompt
     * returns to its competition's editor.
     */
    private void reopenPromptOrigin(Player player, PromptState state) {
        if (state.competitionId() != null && state.type() != PromptType.CREATE_COMPETITION) {
            openCompetitionEditor(player, state.competitionId());
            return;
        }
        openMainEditor(player);
    }

    /**
     * Paints the outer ring: row 0 (slots 0 to 8), row 5 (45 to 53) and columns 0 and 8 in
     * between, which is 28 panes for the 54-slot menus. The panes carry no action tag, so clicking
     * them is ignored.
     */
    private void fillBackground(Inventory inventory) {
        ItemStack pane = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = pane.getItemMeta();
        if (meta != null) {
            // A single-space name makes the pane's tooltip appear blank instead of showing the
            // item's default name.
            meta.setDisplayName(ColorUtil.colorize(" "));
            pane.setItemMeta(meta);
        }

        for (int slot = 0; slot < inventory.getSize(); slot++) {
            int column = slot % 9;
            if (slot < 9 || slot >= 45 || column == 0 || column == 8) {
                inventory.setItem(slot, pane);
            }
        }
    }

    /**
     * Builds a menu item tagged for the click handler. Lore lines that do not already start with a
     * colour code ("#" or "&") get the white colour prefix; the blank "" spacer lines take this
     * branch. If the item has no meta, it is returned untagged and clicks on it do nothing.
     */
    private ItemStack actionItem(Material material, String name, List<String> loreLines, String action, String competitionId, int rank) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ColorUtil.colorize(name));
            List<String> lore = loreLines.stream()
                    .map(line -> ColorUtil.colorize(line.startsWith("#") || line.startsWith("&")
                            ? line
                            : messages.whiteColor() + line))
                    .collect(Collectors.toCollection(ArrayList::new));
            meta.setLore(lore);
            // Hiding attributes keeps tools like the pickaxe icon from listing their attack stats
            // in the tooltip.
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);

            PersistentDataContainer data = meta.getPersistentDataContainer();
            data.set(actionKey, PersistentDataType.STRING, action);
            // A null id is stored as "", and the rank is always written, as 0 where it has no
            // meaning, so every tagged item carries all three keys.
            data.set(competitionKey, PersistentDataType.STRING, competitionId == null ? "" : competitionId);
            data.set(rankKey, PersistentDataType.INTEGER, rank);
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack blankPane() {
        ItemStack pane = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = pane.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ColorUtil.colorize(" "));
            pane.setItemMeta(meta);
        }
        return pane;
    }

    private String joinMaterials(Set<Material> materials) {
        // Names are sorted for a stable display; an empty set yields an empty string rather than
        // "none".
        return materials.stream().map(Enum::name).sorted().collect(Collectors.joining(", "));
    }

    /**
     * An empty or null set shows "none", which parseWorlds reads back as an empty set, so the
     * prefilled value round-trips.
     */
    private String joinWorlds(Set<String> worlds) {
        if (worlds == null || worlds.isEmpty()) {
            return "none";
        }
        return worlds.stream().sorted().collect(Collectors.joining(", "));
    }

    private String joinRewardCommands(List<String> commands) {
        if (commands == null || commands.isEmpty()) {
            return "none";
        }
        // Joining with "; " matches parseRewardCommands, which splits on ";" and trims, so the
        // prefilled text parses back to the same list.
        return String.join("; ", commands);
    }

    /**
     * Splits on commas and resolves each trimmed, upper-cased piece; unknown names are skipped,
     * and the EnumSet collapses duplicates such as "stone, STONE".
     */
    private Set<Material> parseMaterials(String raw) {
        Set<Material> materials = EnumSet.noneOf(Material.class);
        for (String piece : raw.split(",")) {
            Material material = Material.matchMaterial(piece.trim().toUpperCase(Locale.ROOT));
            if (material != null) {
                materials.add(material);
            }
        }
        return materials;
    }

    /**
     * "none" in any case, or blank input, means an empty list. Otherwise pieces are split on ";",
     * trimmed, and empty ones dropped. For example, "say hi; ; give x" yields ["say hi", "give
     * x"].
     */
    private List<String> parseRewardCommands(String raw) {
        if (raw.equalsIgnoreCase("none") || raw.isBlank()) {
            return new ArrayList<>();
        }
        List<String> commands = new ArrayList<>();
        for (String command : raw.split(";")) {
            String cleaned = command.trim();
            if (!cleaned.isEmpty()) {
                commands.add(cleaned);
            }
        }
        return commands;
    }

    /**
     * World names are lower-cased and de-duplicated, so "World, world_nether, world" yields
     * {"world", "world_nether"}; "none" or blank input returns the empty set.
     */
    private Set<String> parseWorlds(String raw) {
        Set<String> worlds = new HashSet<>();
        if (raw.equalsIgnoreCase("none") || raw.isBlank()) {
            return worlds;
        }
        for (String world : raw.split(",")) {
            String cleaned = world.trim().toLowerCase(Locale.ROOT);
            if (!cleaned.isEmpty()) {
                worlds.add(cleaned);
            }
        }
        return worlds;
    }

    /**
     * Returns -1 for non-numeric or out-of-range input such as "99999999999"; callers reject
     * values at or below zero, so -1 never gets saved.
     */
    private int parseInt(String raw) {
        try {
            return Integer.parseInt(raw.trim());
        } catch (NumberFormatException ignored) {
            return -1;
        }
    }

    /**
     * One value per kind of text prompt. Both handlePrompt and inputPrompt switch on it, and each
     * constant has a case in both.
     */
    private enum PromptType {
        CREATE_COMPETITION,
        NAME,
        ICON,
        MATERIALS,
        DURATION,
        DISABLED_WORLDS,
        REWARD
    }

    /**
     * competitionId is null only for CREATE_COMPETITION prompts; rank is meaningful only for
     * REWARD and is 0 for all the others.
     */
    private record PromptState(PromptType type, String competitionId, int rank) {
    }

    /**
     * Marker holder for the list menu; click and close handling identify that menu by this type.
     */
    private static final class EditorListHolder implements InventoryHolder {

        private Inventory inventory;

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }

    /**
     * Marker holder for a single competition's menu, created with the id of the competition being
     * edited.
     */
    private static final class CompetitionEditHolder implements InventoryHolder {

        private final String competitionId;

        private Inventory inventory;

        private CompetitionEditHolder(String competitionId) {
            this.competitionId = competitionId;
        }

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }
}
