// Stand-in of the Paper server API, written from FoMiningComp's calls: a boss bar, shown on the console
// whenever a player is added to it or removed from it.
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.bukkit.Server;
import org.bukkit.entity.Player;

public final class BossBar {
    private final Server server;
    private final List<Player> players = new ArrayList<>();
    private String title;
    private double progress = 1.0;

    public BossBar(Server server, String title) {
        this.server = server;
        this.title = title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setProgress(double progress) {
        // No 0 to 1 range check here; Bukkit throws outside that range.
        this.progress = progress;
    }

    public void addPlayer(Player player) {
        if (!players.contains(player)) {
            players.add(player);
            show();
        }
    }

    public void removePlayer(Player player) {
        if (players.remove(player)) {
            show();
        }
    }

    public void removeAll() {
        players.clear();
        show();
    }

    private void show() {
        String names = players.stream().map(Player::getName).collect(Collectors.joining(", "));
        server.show(String.format(Locale.ROOT, "[bossbar] %s | %.2f | %s", title, progress, names));
    }
}
