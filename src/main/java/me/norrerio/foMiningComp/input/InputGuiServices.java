/*
 * Builds the input service: it probes for native dialog support, loads the Paper-backed
 * implementation by reflection only when support is found, and wraps the result in
 * NativeAwareInputGuiService, which reports no native dialogs when the implementation stays null.
 */
package me.norrerio.foMiningComp.input;

import me.norrerio.foMiningComp.FoMiningComp;

public final class InputGuiServices {

    private static final String PAPER_SERVICE_CLASS = "me.norrerio.foMiningComp.input.paper.PaperDialogInputGuiService";

    private InputGuiServices() {
    }

    public static InputGuiService create(FoMiningComp plugin, DialogConfigService dialogs) {
        NativeDialogSupport support = NativeDialogSupport.detect(plugin);
        InputGuiService nativeDialogs = null;
        if (support.supported()) {
            try {
                // The class is loaded by name so that its Paper imports are resolved only after
                // detection passes.
                Class<?> implementation = Class.forName(PAPER_SERVICE_CLASS, true, plugin.getClass().getClassLoader());
                nativeDialogs = (InputGuiService) implementation
                    .getConstructor(FoMiningComp.class, DialogConfigService.class)
                    .newInstance(plugin, dialogs);
            } catch (ReflectiveOperationException | LinkageError exception) {
                plugin.getLogger().warning("Native dialogs failed to initialize; using chat input fallback: " + exception.getMessage());
                // Marks support as absent and names the implementation class, so the wrapper
                // reports that class as missing.
                support = new NativeDialogSupport(false, PAPER_SERVICE_CLASS);
            }
        }
        return new NativeAwareInputGuiService(plugin, nativeDialogs, support);
    }
}
