// Stand-in server helper (not a Bukkit class): how the console prints items and text - colour codes stripped.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import de.tr7zw.nbtapi.NBTItem;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class Format {
    private static final Pattern COLOUR = Pattern.compile("(?i)§[0-9A-FK-ORX]?");
    // Tags the server itself writes for meta the item format already shows (or that is not custom).
    private static final Set<String> VANILLA_TAGS = Set.of("display", "CustomModelData", "HideFlags", "Unbreakable",
            "SkullOwner", "Enchantments", "Damage", "RepairCost");

    private Format() {
    }

    public static String strip(String text) {
        return text == null ? "null" : COLOUR.matcher(text).replaceAll("");
    }

    public static boolean isEmpty(ItemStack item) {
        return item == null || item.getType() == null || item.getType().isAir() || item.getAmount() <= 0;
    }

    // TYPE xN name="..." lore=[...] model=N nbt={...} (nbt only when the item has custom NBT).
    public static String item(ItemStack item) {
        if (isEmpty(item)) {
            return "empty";
        }
        StringBuilder text = new StringBuilder(item.getType() + " x" + item.getAmount());
        ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : null;
        if (meta != null) {
            if (meta.hasDisplayName()) {
                text.append(" name=\"").append(strip(meta.getDisplayName())).append('"');
            }
            if (meta.hasLore()) {
                List<String> lore = new ArrayList<>();
                for (String line : meta.getLore()) {
                    lore.add(strip(line));
                }
                text.append(" lore=").append(lore);
            }
            if (meta.hasCustomModelData()) {
                text.append(" model=").append(meta.getCustomModelData());
            }
        }
        try {
            NBTItem nbt = new NBTItem(item);
            for (String key : nbt.getKeys()) {
                if (!VANILLA_TAGS.contains(key)) {
                    text.append(" nbt=").append(strip(nbt.toString()));
                    break;
                }
            }
        } catch (RuntimeException ex) {
            text.append(" nbt=<unreadable: ").append(ex).append('>');
        }
        return text.toString();
    }
}
