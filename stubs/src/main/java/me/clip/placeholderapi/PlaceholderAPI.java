// Stand-in for the PlaceholderAPI API (me.clip.placeholderapi.PlaceholderAPI): fills in %player_name% and %player_uuid%.
package me.clip.placeholderapi;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.OfflinePlayer;

public final class PlaceholderAPI {
    private PlaceholderAPI() {
    }

    /**
     * Only %player_name% and %player_uuid% are filled here, while the real PlaceholderAPI fills
     * every placeholder that a registered expansion handles.
     */
    public static String setPlaceholders(OfflinePlayer player, String text) {
        if (text == null || player == null) {
            return text;
        }
        String name = player.getName() == null ? "" : player.getName();
        String uuid = player.getUniqueId() == null ? "" : player.getUniqueId().toString();
        return text.replace("%player_name%", name).replace("%player_uuid%", uuid);
    }

    public static List<String> setPlaceholders(OfflinePlayer player, List<String> text) {
        if (text == null) {
            return null;
        }
        List<String> result = new ArrayList<>(text.size());
        for (String line : text) {
            result.add(setPlaceholders(player, line));
        }
        return result;
    }
}
