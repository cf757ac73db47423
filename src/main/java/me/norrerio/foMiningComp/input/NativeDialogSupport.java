/*
 * Reports whether the running server offers the native dialog API and, if it does not, which class
 * or method is missing.
 */
package me.norrerio.foMiningComp.input;

import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public record NativeDialogSupport(boolean supported, String missingClass) {

    private static final List<String> REQUIRED_CLASSES = List.of(
        "io.papermc.paper.dialog.Dialog",
        "io.papermc.paper.registry.data.dialog.DialogBase",
        "io.papermc.paper.registry.data.dialog.type.DialogType",
        "io.papermc.paper.registry.data.dialog.input.DialogInput",
        "io.papermc.paper.registry.data.dialog.action.DialogAction",
        "net.kyori.adventure.audience.Audience",
        "net.kyori.adventure.dialog.DialogLike"
    );

    /**
     * Class lookups use the plugin's own class loader, so they see the same classes the plugin's
     * code links against.
     */
    public static NativeDialogSupport detect(JavaPlugin plugin) {
        ClassLoader classLoader = plugin.getClass().getClassLoader();
        for (String className : REQUIRED_CLASSES) {
            try {
                // Passing false loads the class without running its static initializers; the first
                // missing class ends the check and is returned by name.
                Class.forName(className, false, classLoader);
            } catch (ClassNotFoundException | LinkageError exception) {
                return new NativeDialogSupport(false, className);
            }
        }

        try {
            Class<?> playerClass = Class.forName("org.bukkit.entity.Player", false, classLoader);
            Class<?> audienceClass = Class.forName("net.kyori.adventure.audience.Audience", false, classLoader);
            Class<?> dialogLikeClass = Class.forName("net.kyori.adventure.dialog.DialogLike", false, classLoader);
            // Throws NoSuchMethodException when Audience has no showDialog taking a DialogLike,
            // which is reported under the method name below.
            audienceClass.getMethod("showDialog", dialogLikeClass);
            // Supported only if Player is itself an Audience, since the dialog service shows the
            // dialog to the player as an Audience.
            return new NativeDialogSupport(audienceClass.isAssignableFrom(playerClass), "");
        } catch (ClassNotFoundException | NoSuchMethodException | LinkageError exception) {
            return new NativeDialogSupport(false, "net.kyori.adventure.audience.Audience#showDialog");
        }
    }
}
