// Stand-in of the Paper server API, written from FoMiningComp's calls.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

public record NamespacedKey(String namespace, String key) {
    public NamespacedKey(Plugin plugin, String key) {
        // The key goes unchecked, unlike Bukkit, which rejects invalid characters.
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }
}
