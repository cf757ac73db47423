// Stand-in of the Paper server API, written from FoMiningComp's calls: a player on the stand-in server. What it
// is sent, the inventory it opens and the dialog it is shown appear on the console. "op" players have every
// permission, others none.
package org.bukkit.entity;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.input.DialogInput;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.dialog.DialogLike;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class Player implements CommandSender, HumanEntity, OfflinePlayer, Audience {
    private final Server server;
    private final String name;
    private final UUID uuid;
    private final boolean op;
    private final Inventory crafting = new Inventory(null, 5, "Crafting");
    private final Spigot spigot = new Spigot();
    private Inventory openInventory;
    private Dialog dialog;

    public Player(Server server, String name, boolean op) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.op = op;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        server.show("[to " + name + "] " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        // Unlike Paper, plugin.yml permission defaults are not consulted, so a permission declared
        // default true is still denied to a player who is not op.
        return op;
    }

    public boolean isOnline() {
        return server.getPlayer(uuid) == this;
    }

    public Spigot spigot() {
        return spigot;
    }

    /** Closes the inventory already open, then shows the new one: its title, then each filled slot. */
    public void openInventory(Inventory inventory) {
        // Unlike Paper, this returns no view and fires no InventoryOpenEvent, so handlers cannot
        // cancel the opening.
        closeInventory();
        openInventory = inventory;
        server.show("[inventory " + name + "] " + inventory.getTitle());
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) {
                String lore = item.getItemMeta().getLore().stream().map(line -> " | " + line).reduce("", String::concat);
                server.show("  " + slot + ": " + item.getType() + " " + item.getItemMeta().getDisplayName() + lore);
            }
        }
    }

    public void closeInventory() {
        if (openInventory != null) {
            InventoryView view = getOpenInventory();
            openInventory = null;
            server.getPluginManager().callEvent(new InventoryCloseEvent(view));
        }
    }

    /** With nothing open, the top inventory is the player's own crafting grid. */
    public InventoryView getOpenInventory() {
        return new InventoryView(this, openInventory != null ? openInventory : crafting);
    }

    @Override
    public void showDialog(DialogLike dialogLike) {
        dialog = (Dialog) dialogLike;
        server.show("[dialog " + name + "] " + text(dialog.base().title()));
        for (DialogBody body : dialog.base().body()) {
            server.show("  " + text(body.contents()).replace("\n", "\n  "));
        }
        for (DialogInput input : dialog.base().inputs()) {
            server.show("  " + text(input.label()) + ": " + input.initial());
        }
        List<ActionButton> buttons = List.of(dialog.type().yes(), dialog.type().no());
        server.show("  " + String.join(" ", buttons.stream().map(button -> "[" + text(button.label()) + "]").toList()));
    }

    @Override
    public void closeDialog() {
        dialog = null;
    }

    /** The dialog shown to this player and not yet closed, or null. */
    public Dialog getShownDialog() {
        return dialog;
    }

    private static String text(Component component) {
        return LegacyComponentSerializer.legacySection().serialize(component);
    }

    public final class Spigot {
        /** Shows the text, and the URL that a click on it opens. */
        public void sendMessage(BaseComponent... components) {
            // Only the first click event found is printed, searching each component and then its
            // extras depth first, and its value is shown as a click whatever the event's action
            // is.
            String url = clickUrl(List.of(components));
            Player.this.sendMessage(BaseComponent.toPlainText(components) + (url == null ? "" : " [click: " + url + "]"));
        }

        private String clickUrl(List<BaseComponent> components) {
            for (BaseComponent component : components) {
                if (component.getClickEvent() != null) {
                    return component.getClickEvent().getValue();
                }
                String url = component.getExtra() == null ? null : clickUrl(component.getExtra());
                if (url != null) {
                    return url;
                }
            }
            return null;
        }
    }
}
