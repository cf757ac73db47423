// Stand-in of PlaceholderAPI, written from FoMiningComp's calls: an expansion answers %identifier_params%.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    /** The answer for the params after "identifier_", or null when there is none. */
    public String onRequest(OfflinePlayer player, String params) {
        return null;
    }

    /** Keeps this expansion under its identifier in the PlaceholderAPI plug-in; false when it is absent. */
    public boolean register() {
        if (!(Bukkit.getServer().getPluginManager().getPlugin("PlaceholderAPI") instanceof PlaceholderAPIPlugin placeholderApi)) {
            return false;
        }
        placeholderApi.register(this);
        return true;
    }
}
