/*
 * Tests the public API from outside the plug-in. A Heard listener, registered under the NBTAPI
 * plug-in, records every backpack event and cancels those whose class is in its cancel set. Each
 * test drives the server with run() commands and then checks the latest event of a type. The tests
 * cover creating backpacks and skins, telling plug-in items apart, opening the views with their
 * config switches, and hearing or cancelling craft, open, close, tank, purchase and upgrade
 * events. Before each test, Steve joins as op, with Vault among the plug-ins that with() asks for.
 */
package com.selnebex.betterbackpacks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnebex.betterbackpacks.api.BetterBackpacksAPI;
import com.selnebex.betterbackpacks.api.events.BackpackCloseEvent;
import com.selnebex.betterbackpacks.api.events.BackpackCraftEvent;
import com.selnebex.betterbackpacks.api.events.BackpackOpenEvent;
import com.selnebex.betterbackpacks.api.events.BackpackSkinApplyEvent;
import com.selnebex.betterbackpacks.api.events.BackpackSkinPurchaseEvent;
import com.selnebex.betterbackpacks.api.events.BackpackTankUseEvent;
import com.selnebex.betterbackpacks.api.events.BackpackUpgradeEvent;
import com.selnebex.betterbackpacks.api.events.BackpackUpgradePurchaseEvent;
import com.selnebex.betterbackpacks.enums.ItemType;

import de.tr7zw.nbtapi.NBTItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Calls the API and listens to its events as another plug-in (here NBTAPI's) would. */
class ApiTest extends ServerTest {
    /**
     * Fixed base64 texture value. The tests only compare it for equality after it has been written
     * into a head.
     */
    static final String MILK = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNTc1YjU4NmQyOWFhNGY2MzAwNjcwN2ZiZTk0YTMzYzg5YzIyNWY0OWIzYjQ0Y2IxODE3Mzg2NTZjOTQyZTI3NyJ9fX0=";

    /** The other plug-in's listener: keeps each API event heard, and cancels those of the classes in cancel. */
    public static class Heard implements Listener {
        /**
         * Every event heard, in dispatch order; last() scans it from the end.
         */
        final List<PlayerEvent> events = new ArrayList<>();
        /**
         * Event classes to cancel. Tests add a class before an action and clear the set
         * afterwards, so the repeat of that action goes through.
         */
        final Set<Class<?>> cancel = new HashSet<>();

        void hear(PlayerEvent event) {
            events.add(event);
            // Only an exact class match is cancelled, and the cast requires every class put into
            // cancel to implement Cancellable.
            if (cancel.contains(event.getClass())) ((Cancellable) event).setCancelled(true);
        }

        /**
         * One handler per event class, since Bukkit dispatches by the handler's parameter type;
         * all of them pass the event to hear().
         */
        @EventHandler public void on(BackpackCraftEvent e) { hear(e); }
        @EventHandler public void on(BackpackOpenEvent e) { hear(e); }
        @EventHandler public void on(BackpackCloseEvent e) { hear(e); }
        @EventHandler public void on(BackpackTankUseEvent e) { hear(e); }
        @EventHandler public void on(BackpackSkinPurchaseEvent e) { hear(e); }
        @EventHandler public void on(BackpackSkinApplyEvent e) { hear(e); }
        @EventHandler public void on(BackpackUpgradePurchaseEvent e) { hear(e); }
        @EventHandler public void on(BackpackUpgradeEvent e) { hear(e); }

        @SuppressWarnings("unchecked")
        <T> T last(Class<T> type) {
            // Walks from the newest event back and returns the latest instance of the type.
            // Returns null if none was heard.
            for (int i = events.size() - 1; i >= 0; i--) if (type.isInstance(events.get(i))) return (T) events.get(i);
            return null;
        }
    }

    /**
     * JUnit makes a new test object for each test method, so each test starts with an empty list
     * and an empty cancel set.
     */
    Heard heard = new Heard();

    @Override
    List<String> with() {
        return List.of("Vault");
    }

    @BeforeEach
    void joinAndListen() {
        // Registered under another plug-in, so events are heard as an outside listener hears them.
        Bukkit.getPluginManager().registerEvents(heard, Bukkit.getPluginManager().getPlugin("NBTAPI"));
        run("join Steve op");
    }

    static String texture(ItemStack item) {
        // Follows the head's NBT path SkullOwner, Properties, first textures entry, and returns
        // its Value string.
        return new NBTItem(item).getCompound("SkullOwner").getCompound("Properties").getCompoundList("textures").get(0).getString("Value");
    }

    static int tier(ItemStack item) {
        // Reads the tier integer from the compound that backpack() returns for the item.
        return backpack(item).getInteger("betterbackpacks-backpack-tier");
    }

    @Test
    void createsBackpacksOfEachForm() {
        ItemStack one = BetterBackpacksAPI.createBackpack(2), two = BetterBackpacksAPI.createBackpack(2);
        assertEquals(2, tier(one));
        assertTrue(BetterBackpacksAPI.isBackpackItem(one));
        // Two backpacks from identical calls still get different uuids.
        assertNotEquals(backpack(one).getString("betterbackpacks-backpack-uuid"), backpack(two).getString("betterbackpacks-backpack-uuid"));
        assertEquals(6, tier(BetterBackpacksAPI.createBackpack(9)));

        ItemStack modelled = BetterBackpacksAPI.createBackpack(3, 1234);
        assertEquals(3, tier(modelled));
        // The two-argument form also sets custom model data on the item meta.
        assertEquals(1234, modelled.getItemMeta().getCustomModelData());

        ItemStack unique = BetterBackpacksAPI.createBackpack(MILK, 4);
        assertEquals(4, tier(unique));
        assertEquals(MILK, texture(unique));
        assertTrue(BetterBackpacksAPI.isBackpackItem(unique));

        ItemStack named = BetterBackpacksAPI.createBackpack(MILK, 5, "Milk Pack", 77);
        assertEquals(5, tier(named));
        assertEquals(MILK, texture(named));
        assertEquals("Milk Pack", named.getItemMeta().getDisplayName());
        assertEquals(77, named.getItemMeta().getCustomModelData());
        assertTrue(BetterBackpacksAPI.isBackpackItem(named));

        // a created backpack is a real one: it opens with the slots of its tier
        player("Steve").getInventory().setItem(0, unique);
        // Tier 4 opens with 36 slots, which fits 9 slots per tier (tier 1 has 9 and tier 3 has 27
        // in BackpackUseTest).
        assertTrue(run("use Steve").contains("[Steve opened] Backpack (36 slots)"));
    }

    @Test
    void createsASkinThatAppliesToABackpack() {
        ItemStack skin = BetterBackpacksAPI.createSkinItem("&bMilk Skin", List.of("&7A skin"), MILK, "&bMilk Pack");
        assertTrue(BetterBackpacksAPI.isSkinItem(skin));
        assertEquals(ItemType.SKIN, BetterBackpacksAPI.getPluginItemType(skin));
        assertFalse(BetterBackpacksAPI.isBackpackItem(skin));

        player("Steve").getInventory().setItem(0, BetterBackpacksAPI.createBackpack(1));
        player("Steve").setItemOnCursor(skin);
        // In the player's own inventory view, raw slot 36 is hotbar slot 0, where the backpack
        // sits. Clicking it with the skin on the cursor applies the skin.
        run("click Steve 36");
        assertEquals(MILK, texture(held("Steve")));
        assertEquals("§bMilk Pack", held("Steve").getItemMeta().getDisplayName());
        // The apply event carries the texture that was just written.
        assertEquals(MILK, heard.last(BackpackSkinApplyEvent.class).getNewTexture());
        assertTrue(BetterBackpacksAPI.isBackpackItem(held("Steve")));
    }

    String title() {
        // Colour codes are stripped so that titles compare as plain text.
        return ChatColor.stripColor(player("Steve").getOpenInventory().getTitle());
    }

    @Test
    void opensTheViewsAndAnswersFalseWhereDisabled() throws IOException {
        assertTrue(BetterBackpacksAPI.openUniqueBackpacksGUI(player("Steve")));
        assertEquals("Unique backpacks", title());
        assertTrue(BetterBackpacksAPI.openSkinsShop(player("Steve")));
        // The skins shop title includes the page and the page count, here page 1 of 1.
        assertEquals("Skins Shop (1/1)", title());
        assertTrue(BetterBackpacksAPI.openUpgradesShop(player("Steve")));
        assertEquals("Upgrades Shop", title());
        run("close Steve");
        // A null player gives false rather than an exception.
        assertFalse(BetterBackpacksAPI.openUniqueBackpacksGUI(null));

        // Turns all three views off in config.yml, then reloads through the plug-in's own command.
        File file = new File(dir, "plugins/BetterBackpacks/config.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        config.set("Unique-backpacks.Enabled", false);
        config.set("Options.Skins.Shop.Enabled", false);
        config.set("Options.Upgrades.Shop.Enabled", false);
        config.save(file);
        run("bbp reload");
        // With a view disabled, each call answers false and opens nothing, so the player's own
        // inventory stays the open view.
        assertFalse(BetterBackpacksAPI.openUniqueBackpacksGUI(player("Steve")));
        assertFalse(BetterBackpacksAPI.openSkinsShop(player("Steve")));
        assertFalse(BetterBackpacksAPI.openUpgradesShop(player("Steve")));
        assertTrue(player("Steve").getOpenInventory().isPlayerInventory());
    }

    @Test
    void tellsPluginItemsApart() {
        ItemStack diamond = new ItemStack(Material.DIAMOND), head = new ItemStack(Material.PLAYER_HEAD);
        // null goes through the same checks, and each of them answers false or null.
        for (ItemStack plain : new ItemStack[] {diamond, head, null}) {
            assertFalse(BetterBackpacksAPI.isBackpackItem(plain));
            assertFalse(BetterBackpacksAPI.isSkinItem(plain));
            assertFalse(BetterBackpacksAPI.isPluginItem(plain));
            assertNull(BetterBackpacksAPI.getPluginItemType(plain));
        }
        // The upgrade given by command is then read back through held().
        run("bbp giveupgrade Steve one-tier");
        ItemStack upgrade = held("Steve");
        assertEquals(ItemType.UPGRADE, BetterBackpacksAPI.getPluginItemType(upgrade));
        assertTrue(BetterBackpacksAPI.isPluginItem(upgrade));
        assertFalse(BetterBackpacksAPI.isBackpackItem(upgrade));
        assertFalse(BetterBackpacksAPI.isSkinItem(upgrade));
        assertEquals(ItemType.BACKPACK, BetterBackpacksAPI.getPluginItemType(BetterBackpacksAPI.createBackpack(1)));

        // a backpack compound whose tier is out of range, or without a uuid, is no backpack
        NBTItem broken = new NBTItem(BetterBackpacksAPI.createBackpack(1));
        // Tier 7 is above the highest tier, so the item no longer counts as a backpack.
        broken.getCompound("betterbackpacks-backpack").setInteger("betterbackpacks-backpack-tier", 7);
        assertFalse(BetterBackpacksAPI.isBackpackItem(broken.getItem()));
        // The tier is restored and the uuid key removed, which shows the uuid is required as well.
        broken.getCompound("betterbackpacks-backpack").setInteger("betterbackpacks-backpack-tier", 1);
        broken.getCompound("betterbackpacks-backpack").removeKey("betterbackpacks-backpack-uuid");
        assertFalse(BetterBackpacksAPI.isBackpackItem(broken.getItem()));
    }

    @Test
    void anotherPluginHearsAndCancelsCraftOpenCloseAndTankEvents() {
        // Stocks materials for two tier 1 crafts; the first one is cancelled.
        run("item Steve LEATHER 14", "item Steve STRING 2", "item Steve CHEST 2");
        heard.cancel.add(BackpackCraftEvent.class);
        // With the craft event class in cancel, the run output reports the craft as cancelled.
        assertTrue(run("craft Steve betterbackpacks:betterbackpacks-backpack-tier1").contains("[Steve craft cancelled]"));
        heard.cancel.clear();
        run("craft Steve betterbackpacks:betterbackpacks-backpack-tier1");
        // Once cancel is cleared, the same craft goes through and its event reports tier 1.
        assertEquals(1, heard.last(BackpackCraftEvent.class).getTier());

        player("Steve").getInventory().setItem(0, BetterBackpacksAPI.createBackpack(1));
        // The water bucket in hotbar slot 1 is used later to fill a tank.
        player("Steve").getInventory().setItem(1, new ItemStack(Material.WATER_BUCKET));
        String uuid = backpack(held("Steve")).getString("betterbackpacks-backpack-uuid");
        heard.cancel.add(BackpackOpenEvent.class);
        // A cancelled open shows no "opened" line; the uncancelled retry then opens and reports
        // the held backpack's uuid.
        assertFalse(run("use Steve").contains("opened"));
        heard.cancel.clear();
        assertTrue(run("use Steve").contains("[Steve opened]"));
        assertEquals(uuid, heard.last(BackpackOpenEvent.class).getBackpackUUID());

        // In the tier 1 view, the 9 top slots come first, then 27 main slots, so raw 37 is hotbar
        // slot 1. The click puts the water bucket on the cursor.
        run("click Steve 37");
        heard.cancel.add(BackpackTankUseEvent.class);
        // Top slot 0 holds a tank. With the tank event cancelled, the bucket stays full on the
        // cursor.
        run("click Steve 0");
        assertEquals(Material.WATER_BUCKET, player("Steve").getItemOnCursor().getType());
        heard.cancel.clear();
        run("click Steve 0");
        // Uncancelled, the tank goes from empty (level 0) to level 1, and the cursor now holds the
        // emptied bucket.
        assertEquals(1, heard.last(BackpackTankUseEvent.class).getNewLevel());
        assertEquals(Material.BUCKET, player("Steve").getItemOnCursor().getType());

        run("close Steve");
        // Closing fires the close event with the same uuid as the open.
        assertEquals(uuid, heard.last(BackpackCloseEvent.class).getBackpackUUID());
    }

    @Test
    void anotherPluginHearsPurchaseAndUpgradeEvents() {
        // Gives Steve enough money for both purchases below.
        run("balance Steve 20000");
        BetterBackpacksAPI.openSkinsShop(player("Steve"));
        // Slot 10 of the skins shop buys the skin identified as water.
        run("click Steve 10");
        assertEquals("water", heard.last(BackpackSkinPurchaseEvent.class).getIdentifier());
        BetterBackpacksAPI.openUpgradesShop(player("Steve"));
        run("click Steve 12", "close Steve");
        // Slot 12 of the upgrades shop buys an upgrade whose event reports a price of 10000.
        assertEquals(10000, heard.last(BackpackUpgradePurchaseEvent.class).getPrice());

        // the upgrade is applied to a backpack that was opened and closed once
        player("Steve").getInventory().setItem(0, BetterBackpacksAPI.createBackpack(1));
        run("use Steve", "close Steve");
        // The bought upgrade is taken from inventory slot 1, and the slot is emptied so the
        // upgrade is only on the cursor.
        ItemStack upgrade = player("Steve").getInventory().getItem(1);
        player("Steve").getInventory().setItem(1, null);
        player("Steve").setItemOnCursor(upgrade);
        // Raw slot 36 is hotbar slot 0, where the backpack is; clicking it applies the upgrade.
        run("click Steve 36");
        // The tier goes from 1 to 2, both in the event and in the item.
        assertEquals(2, heard.last(BackpackUpgradeEvent.class).getNewTier());
        assertEquals(2, tier(held("Steve")));
    }
}
