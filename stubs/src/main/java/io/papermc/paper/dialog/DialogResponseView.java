// Stand-in of Paper's dialog API, written from FoMiningComp's calls: what a player typed, by input key.
package io.papermc.paper.dialog;

import java.util.Map;

public record DialogResponseView(Map<String, String> texts) {
    public String getText(String key) {
        return texts.get(key);
    }
}
