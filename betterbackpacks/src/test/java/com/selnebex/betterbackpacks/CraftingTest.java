/*
 * Tests the crafting side of backpacks: crafting each tier through the server's recipes, the craft
 * event another plug-in may cancel or retarget, tier permissions, the recipe viewer and the
 * unique-backpacks menu. Ingredients are handed out with the console's item command, and crafts
 * and clicks are simulated by console lines. Results are checked through the items' backpack NBT
 * and the open inventory. Settings read only at startup are changed through restartWith, after
 * which every player must join again.
 */
package com.selnebex.betterbackpacks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnebex.betterbackpacks.api.events.BackpackCraftEvent;

import de.tr7zw.nbtapi.NBTItem;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class CraftingTest extends ServerTest {
    /**
     * Crafts with the namespaced tier-1 recipe key; appending " shift" turns it into a shift-click
     * craft.
     */
    static final String TIER1 = "craft Steve betterbackpacks:betterbackpacks-backpack-tier1";
    static final String TIER2 = "craft Steve betterbackpacks:betterbackpacks-backpack-tier2";

    /** The items of the tier-1 (LEATHER) or tier-2 (IRON_INGOT) recipe. */
    String ingredients(String player, String frame) {
        // Seven frame items, one string and one chest make up the grid; they fill the player's
        // free slots in that order.
        return run("item " + player + " " + frame + " 7", "item " + player + " STRING", "item " + player + " CHEST");
    }

    /** Stops the server, edits one of the plug-in's files and starts again. */
    void restartWith(String file, Consumer<YamlConfiguration> edit) throws IOException {
        // The file is edited while no server runs. startServer then creates a new console and
        // plug-in instance, so earlier players and listeners are gone.
        console.stop();
        File config = new File(dir, "plugins/BetterBackpacks/" + file);
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(config);
        edit.accept(yaml);
        yaml.save(config);
        startServer();
    }

    Inventory top(String name) {
        return player(name).getOpenInventory().getTopInventory();
    }

    @Test
    void craftsEachTierWithAFreshUuid() {
        run("join Steve");
        ingredients("Steve", "LEATHER");
        // The out string is passed as the failure message so a missing sound shows what was
        // printed.
        String out = run(TIER1);
        assertTrue(out.contains("[Steve sound] ENTITY_ITEM_PICKUP"), out);
        ItemStack first = player("Steve").getInventory().getItem(0);
        assertEquals(1, backpack(first).getInteger("betterbackpacks-backpack-tier"));
        assertEquals("Backpack (Tier 1)", ChatColor.stripColor(first.getItemMeta().getDisplayName()));
        assertNull(player("Steve").getInventory().getItem(1)); // the ingredients are used up

        ingredients("Steve", "IRON_INGOT");
        // Slot 0 already holds the first backpack, so this result lands in slot 1.
        run(TIER2);
        ItemStack second = player("Steve").getInventory().getItem(1);
        assertEquals(2, backpack(second).getInteger("betterbackpacks-backpack-tier"));
        assertNotEquals(backpack(first).getString("betterbackpacks-backpack-uuid"),
                backpack(second).getString("betterbackpacks-backpack-uuid"));

        ingredients("Steve", "LEATHER");
        // A shift-click craft is refused with a message and the craft is cancelled.
        out = run(TIER1 + " shift");
        assertTrue(out.contains("[Steve] You cannot craft stacked backpacks. Craft one by one.."), out);
        assertTrue(out.contains("[Steve craft cancelled]"), out);
        // The third set of frame items sits in slot 2, and all 7 remain because the refused craft
        // consumed nothing.
        assertEquals(7, player("Steve").getInventory().getItem(2).getAmount());
    }

    @Test
    void craftEventCanCancelOrChangeTheTier() {
        // A one-element array, so the anonymous listener reads whatever the test sets later. A
        // value of 0 means cancel; any other value replaces the tier.
        int[] setTier = {0};
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void on(BackpackCraftEvent event) {
                if (setTier[0] == 0) event.setCancelled(true);
                else event.setTier(setTier[0]);
            }
        }, plugin);
        run("join Steve");
        ingredients("Steve", "LEATHER");
        assertTrue(run(TIER1).contains("[Steve craft cancelled]"));
        // The cancelled craft left the leather in slot 0 and produced no backpack.
        assertEquals(Material.LEATHER, player("Steve").getInventory().getItem(0).getType());

        // Reuses the ingredients left by the cancelled attempt; the listener now changes the tier
        // instead of cancelling.
        setTier[0] = 5;
        run(TIER1);
        ItemStack crafted = player("Steve").getInventory().getItem(0);
        assertEquals(5, backpack(crafted).getInteger("betterbackpacks-backpack-tier"));
        // A craft whose tier was replaced still gets a uuid.
        assertTrue(backpack(crafted).hasKey("betterbackpacks-backpack-uuid"));
    }

    @Test
    void tierPermissionLimitsCraftingAndRecipes() throws IOException {
        // Tier permissions are read at startup, so this needs a restart rather than a reload.
        restartWith("config.yml", yaml -> yaml.set("Permissions.Tier", "betterbackpacks.tier.{TIER}"));
        run("join Steve");
        assertTrue(run("as Steve bbp recipe").contains("[Steve] There is no backpack recipe you can view."));
        ingredients("Steve", "IRON_INGOT");
        // With no tier permission at all, the tier 2 craft gets the permission message.
        assertTrue(run(TIER2).contains("[Steve] You don't have permission to craft this backpack!"));
        run("perm Steve betterbackpacks.tier.1");
        // With only tier.1, the tier 2 craft is still cancelled.
        assertTrue(run(TIER2).contains("[Steve craft cancelled]"));

        // Adding tier.3 lets the tier 2 craft go through; the result takes slot 0, freed by the
        // ingredients.
        run("perm Steve betterbackpacks.tier.3");
        run(TIER2);
        assertEquals(2, backpack(player("Steve").getInventory().getItem(0)).getInteger("betterbackpacks-backpack-tier"));

        assertTrue(run("as Steve bbp recipe").contains("[Steve opened] Tier 1 recipe (54 slots)"));
        // Clicking slot 5 is refused even though tier.3 is held, while slot 4 opens the tier 3
        // recipe.
        String out = run("click Steve 5");
        assertTrue(out.contains("[Steve] You don't have permission to view this backpack recipe or it isn't craftable!!"), out);
        assertTrue(run("click Steve 4").contains("[Steve opened] Tier 3 recipe (54 slots)"));
    }

    @Test
    void recipeViewerSwitchesTiersAndGivesAdminsACopy() {
        run("join Steve op", "join Alex");
        assertTrue(run("as Steve bbp recipe").contains("[Steve opened] Tier 1 recipe (54 slots)"));
        // Clicking slot 3 in the viewer switches it from tier 1 to tier 2.
        assertTrue(run("click Steve 3").contains("[Steve opened] Tier 2 recipe (54 slots)"));
        Inventory recipe = top("Steve");
        Material[] grid = {Material.IRON_INGOT, Material.STRING, Material.IRON_INGOT, Material.IRON_INGOT, Material.CHEST,
                Material.IRON_INGOT, Material.IRON_INGOT, Material.IRON_INGOT, Material.IRON_INGOT};
        // The viewer's grid is three rows of three starting at slot 19, with each row 9 slots
        // further on.
        int[] slots = {19, 20, 21, 28, 29, 30, 37, 38, 39};
        for (int i = 0; i < 9; i++) assertEquals(grid[i], recipe.getItem(slots[i]).getType(), "slot " + slots[i]);

        // The operator clicking slot 33 twice gets two tier 2 backpacks, each with its own uuid.
        run("click Steve 33", "click Steve 33");
        ItemStack a = player("Steve").getInventory().getItem(0), b = player("Steve").getInventory().getItem(1);
        assertEquals(2, backpack(a).getInteger("betterbackpacks-backpack-tier"));
        assertNotEquals(backpack(a).getString("betterbackpacks-backpack-uuid"), backpack(b).getString("betterbackpacks-backpack-uuid"));
        assertTrue(run("click Steve 1").contains("[Steve closed] Tier 2 recipe"));

        // The plain player clicking the same slot gets nothing.
        run("as Alex bbp recipe", "click Alex 33");
        assertNull(player("Alex").getInventory().getItem(0));
    }

    @Test
    void disabledRecipesAndUniqueBackpacksSayTheirMessages() throws IOException {
        // Disables the recipe of all six tiers before the server starts again.
        restartWith("backpacks.yml", yaml -> {
            for (int tier = 1; tier <= 6; tier++) yaml.set("Backpacks.Tier" + tier + ".Recipe.Enabled", false);
        });
        run("join Steve op");
        assertTrue(run("as Steve bbp recipe").contains("[Steve] Backpack recipes are disabled."));

        restartWith("config.yml", yaml -> yaml.set("Unique-backpacks.Enabled", false));
        run("join Steve op");
        assertTrue(run("as Steve bbp unique").contains("[Steve] Unique backpacks are disabled."));

        restartWith("config.yml", yaml -> {
            yaml.set("Unique-backpacks.Enabled", true);
            // With Enabled true but an empty texture list, uniqueBackpacks stays false and the
            // menu reports it as disabled.
            yaml.set("Unique-backpacks.Textures", List.of());
        });
        run("join Steve op");
        assertFalse(plugin.uniqueBackpacks);
        assertTrue(run("as Steve bbp unique").contains("[Steve] Unique backpacks are disabled."));
    }

    @Test
    void adminsBuildUniqueBackpacksOthersOnlyLook() {
        run("join Steve op", "join Alex");
        assertTrue(run("as Steve bbp unique").contains("[Steve opened] Unique backpacks (9 slots)"));
        ItemStack milk = top("Steve").getItem(0);
        // The first unique entry carries custom model data 1001.
        assertEquals(1001, milk.getItemMeta().getCustomModelData());
        // Keeps the second entry's texture so it can be followed through the tier chooser into the
        // built item.
        String tank = backpack(top("Steve").getItem(1)).getString("betterbackpacks-backpack-texture");

        // Clicking an entry opens the tier chooser; clicking slot 10 there goes back to the unique
        // list.
        assertTrue(run("click Steve 0").contains("[Steve opened] Choose a tier (27 slots)"));
        assertTrue(run("click Steve 10").contains("[Steve opened] Unique backpacks (9 slots)"));
        run("click Steve 1");
        // After picking the second entry, the chooser shows that texture in its slot 10.
        assertEquals(tank, backpack(top("Steve").getItem(10)).getString("betterbackpacks-backpack-texture"));
        // Slot 13 of the chooser builds a tier 3 backpack into the operator's slot 0.
        run("click Steve 13");
        ItemStack built = player("Steve").getInventory().getItem(0);
        assertEquals(3, backpack(built).getInteger("betterbackpacks-backpack-tier"));
        assertTrue(backpack(built).hasKey("betterbackpacks-backpack-uuid"));
        // The texture ends up in the head's SkullOwner properties, the first entry of the textures
        // list.
        assertEquals(tank, new NBTItem(built).getCompound("SkullOwner").getCompound("Properties")
                .getCompoundList("textures").get(0).getString("Value"));
        assertEquals("Backpack (Tier 3)", ChatColor.stripColor(built.getItemMeta().getDisplayName()));
        // The lore states the tier 3 storage size of 25 slots.
        assertEquals("Storage: 25 slots", ChatColor.stripColor(built.getItemMeta().getLore().get(0)));

        // For the plain player, clicking an entry neither opens the chooser nor gives an item.
        run("as Alex bbp unique", "click Alex 0");
        assertEquals("Unique backpacks", ChatColor.stripColor(player("Alex").getOpenInventory().getTitle()));
        assertNull(player("Alex").getInventory().getItem(0));
    }
}
