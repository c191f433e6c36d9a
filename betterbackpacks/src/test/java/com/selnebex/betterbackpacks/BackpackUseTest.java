/*
 * Drives a backpack through the server under test. It covers opening, storing, saving on close and
 * reopening, the refusals and their player messages, click guards in the open view, blocked drop
 * and swap, and closes caused by damage or server stop. A second class repeats the setup with
 * WorldGuard and ChestSort and checks the region flag and the sort block. Config changes go
 * through config(), which writes config.yml and reloads before the next step, so each change is
 * live when it is tested.
 */
package com.selnebex.betterbackpacks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnebex.betterbackpacks.api.events.BackpackCloseEvent;
import com.selnebex.betterbackpacks.api.events.BackpackOpenEvent;
import com.selnebex.betterbackpacks.others.BackpackHolder;
import com.selnebex.betterbackpacks.utils.Base64Serialization;

import de.tr7zw.nbtapi.NBTCompound;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class BackpackUseTest extends ServerTest {
    /**
     * Output line for opening a tier 1 backpack; the class below reuses it.
     */
    static final String OPEN = "[Steve opened] Backpack (Tier 1) (9 slots)";

    /** Sets a config.yml value and reloads, as an admin editing the file would. */
    void config(String path, Object value) throws IOException {
        // The config file under the test server's directory, which the plug-in reads again on
        // reload.
        File file = new File(dir, "plugins/BetterBackpacks/config.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        config.set(path, value);
        config.save(file);
        run("bbp reload");
    }

    /** The contents written into a backpack item, read back as the plug-in reads them. */
    static Inventory saved(ItemStack item) {
        NBTCompound compound = backpack(item);
        // Passes a fresh uuid, an empty string and 0 along with the stored bytes and tier. The
        // tests only look at the items in the returned inventory.
        return Base64Serialization.fromBase64(compound.getByteArray("betterbackpacks-backpack-content"),
                UUID.randomUUID(), "", compound.getInteger("betterbackpacks-backpack-tier"), 0);
    }

    @Test
    void opensStoresSavesOnCloseAndReopens() {
        List<String> events = new ArrayList<>();
        // Records open and close events in order, so the test can check one close per open and the
        // same uuid on each.
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            void open(BackpackOpenEvent e) { events.add("open " + e.getBackpackUUID()); }
            @EventHandler
            void close(BackpackCloseEvent e) { events.add("close " + e.getBackpackUUID()); }
        }, plugin);
        run("join Steve", "bbp give Steve 3");
        Player steve = player("Steve");
        ItemStack blade = new ItemStack(Material.DIAMOND_SWORD);
        ItemMeta meta = blade.getItemMeta();
        meta.setDisplayName("Blade");
        meta.setLore(List.of("sharp", "old"));
        blade.setItemMeta(meta);
        // A sword with a name and lore in slot 1 checks that item meta survives the save.
        steve.getInventory().setItem(1, blade);
        run("item Steve DIAMOND 3");

        String out = run("use Steve");
        assertTrue(out.contains("[Steve opened] Backpack (Tier 3) (27 slots)"));
        assertTrue(out.contains("[Steve sound] BLOCK_CHEST_OPEN"));
        Inventory top = steve.getOpenInventory().getTopInventory();
        // In the tier 3 view, top slots 0 and 8 hold empty tanks.
        assertTrue(plugin.emptyTank.isSimilar(top.getItem(0)) && plugin.emptyTank.isSimilar(top.getItem(8)));
        // Raw slots are 27 top, then 27 main (27 to 53), then the hotbar from 54. So 55 is hotbar
        // 1 (the sword), which goes to backpack slot 1, and 56 is hotbar 2 (the diamonds), which
        // go to slot 20.
        run("click Steve 55", "click Steve 1", "click Steve 56", "click Steve 20");
        assertTrue(run("close Steve").contains("[Steve sound] BLOCK_CHEST_CLOSE"));
        // The tier stays 3 in the item after the save.
        assertEquals(3, backpack(held("Steve")).getInteger("betterbackpacks-backpack-tier"));

        run("tick 10", "use Steve");
        top = steve.getOpenInventory().getTopInventory();
        // The reopened view shows both stacks where they were placed, and the sword is gone from
        // slot 1, so it was moved and not copied.
        assertEquals(blade, top.getItem(1));
        assertEquals(new ItemStack(Material.DIAMOND, 3), top.getItem(20));
        assertEquals(null, steve.getInventory().getItem(1));
        String uuid = backpack(held("Steve")).getString("betterbackpacks-backpack-uuid");
        // Exactly one open, close and open sequence, all carrying the held backpack's uuid.
        assertEquals(List.of("open " + uuid, "close " + uuid, "open " + uuid), events);
    }

    @Test
    void refusesToOpenWithItsMessages() throws IOException {
        run("join Steve", "bbp give Steve 1");
        Player steve = player("Steve");
        // Requiring a permission that Steve lacks refuses the open with the permission message.
        config("Permissions.Use", "betterbackpacks.use");
        assertTrue(run("use Steve").contains("[Steve] You do not have permission to use backpacks!"));
        run("perm Steve betterbackpacks.use");
        ItemStack stack = held("Steve").clone();
        // A stack of two backpacks is refused; the amount is then set back to one.
        stack.setAmount(2);
        steve.getInventory().setItemInMainHand(stack);
        assertTrue(run("use Steve").contains("[Steve] You cannot open stacked backpacks. Hold only one!"));
        stack.setAmount(1);
        steve.getInventory().setItemInMainHand(stack);
        // After swapping, the backpack is in the off hand, and opening from there is refused with
        // the main-hand message.
        assertTrue(run("swap Steve", "use Steve off").contains("[Steve] Hold the backpack in your main hand to open it."));
        run("swap Steve");
        config("Options.Disabled-worlds", List.of("world_nether"));
        // A world listed in Options.Disabled-worlds refuses the open.
        assertTrue(run("tp Steve world_nether", "use Steve").contains("[Steve] You cannot use backpacks in this world!"));
        run("tp Steve world");

        Listener cancel = new Listener() {
            @EventHandler
            void open(BackpackOpenEvent e) { e.setCancelled(true); }
        };
        // A listener that cancels the open stops it with no "opened" line; it is removed before
        // the next open.
        Bukkit.getPluginManager().registerEvents(cancel, plugin);
        assertFalse(run("use Steve").contains("opened"));
        HandlerList.unregisterAll(cancel);
        // each refusal above released the lock; an open keeps it, so a second open is refused
        assertTrue(run("use Steve").contains(OPEN));
        assertTrue(run("use Steve").contains("[Steve] You are using backpacks too fast. Wait some seconds!"));

        // Gives a skin and an upgrade. A right click on a block with each item from slots 1 and 2
        // must come back cancelled.
        run("close Steve", "bbp giveskin Steve water", "bbp giveupgrade Steve one-tier");
        for (int slot = 1; slot <= 2; slot++) {
            // The interact event is built and dispatched directly, with the item read from the
            // slot under test.
            PlayerInteractEvent use = new PlayerInteractEvent(steve, Action.RIGHT_CLICK_BLOCK,
                    steve.getInventory().getItem(slot), EquipmentSlot.HAND);
            Bukkit.getPluginManager().callEvent(use);
            assertTrue(use.isCancelled(), "slot " + slot);
        }
    }

    @Test
    void closingWithAnotherBackpackInHandWritesNeitherAndUnlocks() {
        // Gives tier 1 and tier 2 backpacks and puts the tier 2 one in the off hand. It then opens
        // the tier 1 one, stores a diamond from raw 38, and swaps hands before the close.
        run("join Steve", "bbp give Steve 1", "bbp give Steve 2", "item Steve DIAMOND",
                "hold Steve 1", "swap Steve", "hold Steve 0", "use Steve", "click Steve 38", "click Steve 1",
                "tick 10", "swap Steve", "close Steve");
        Player steve = player("Steve");
        // Neither backpack gets a content key, so the close wrote nothing into either item.
        assertFalse(backpack(steve.getInventory().getItemInOffHand()).hasKey("betterbackpacks-backpack-content"));
        assertFalse(backpack(held("Steve")).hasKey("betterbackpacks-backpack-content"));
        // That close released the lock, and the tier 2 backpack, now in the main hand, opens.
        assertTrue(run("use Steve").contains("[Steve opened] Backpack (Tier 2) (18 slots)"));
    }

    @Test
    void clickGuardsInTheBackpackView() throws IOException {
        run("join Steve", "join Alex", "bbp give Steve 1", "bbp give Steve 1", "item Steve SHULKER_BOX", "use Steve");
        // Alex opens Steve's backpack view, and his click in it is cancelled.
        player("Alex").openInventory(player("Steve").getOpenInventory().getTopInventory());
        assertTrue(run("click Alex 1").contains("[Alex click cancelled]"));

        // A number-key click is refused with an action bar message.
        String out = run("click Steve 1 number 2");
        assertTrue(out.contains("[Steve action bar] You cannot use number keys in backpacks!"));
        assertTrue(out.contains("[Steve click cancelled]"));
        // Raw 38 is hotbar 2, which holds the shulker box; a right click on it is refused.
        out = run("click Steve 38 right");
        assertTrue(out.contains("[Steve action bar] You cannot right click this item in backpack!"));
        assertTrue(out.contains("[Steve click cancelled]"));
        // Plain left clicks pick the box up and put it back without being cancelled.
        assertFalse(run("click Steve 38", "click Steve 38").contains("cancelled"));

        // no backpack into a backpack, unless Options.Backpackception (then only not into itself)
        assertTrue(run("click Steve 37").contains("[Steve click cancelled]"));
        config("Options.Backpackception", true);
        // Even with Backpackception on, raw 36 is refused because it holds the open backpack
        // itself. Raw 37, the other backpack, can be picked up.
        assertTrue(run("click Steve 36").contains("[Steve click cancelled]"));
        assertFalse(run("click Steve 37").contains("cancelled"));
        // The picked-up item on the cursor still has its backpack uuid.
        assertTrue(backpack(player("Steve").getItemOnCursor()).hasKey("betterbackpacks-backpack-uuid"));
    }

    @Test
    void whileOpenDropAndSwapAreRefusedAndDamageClosesAndSaves() throws IOException {
        // Moves the two diamonds from raw 37 (hotbar 1) into backpack slot 3.
        run("join Steve", "bbp give Steve 1", "item Steve DIAMOND 2", "use Steve", "click Steve 37", "click Steve 3");
        assertTrue(run("drop Steve").contains("[Steve drop cancelled]"));
        assertTrue(run("swap Steve").contains("[Steve swap cancelled]"));
        // Damage closes the view, and the diamonds are found saved in the item.
        assertTrue(run("damage Steve").contains("[Steve closed] Backpack (Tier 1)"));
        assertEquals(new ItemStack(Material.DIAMOND, 2), saved(held("Steve")).getItem(3));

        // With Close-on-damage off, the view is still a BackpackHolder after damage.
        config("Options.Close-on-damage", false);
        run("tick 10", "use Steve", "damage Steve");
        assertTrue(player("Steve").getOpenInventory().getTopInventory().getHolder() instanceof BackpackHolder);
    }

    @Test
    void stopClosesAndSavesOpenBackpacks() {
        run("join Steve", "bbp give Steve 1", "item Steve DIAMOND 2", "use Steve", "click Steve 37", "click Steve 3");
        // Stopping the server closes the open backpack and saves its contents into the item.
        assertTrue(run("stop").contains("[Steve closed] Backpack (Tier 1)"));
        assertEquals(new ItemStack(Material.DIAMOND, 2), saved(held("Steve")).getItem(3));
    }
}

/**
 * Backpack checks with WorldGuard and ChestSort among the loaded plug-ins.
 */
class BackpackUseWithPluginsTest extends ServerTest {
    @Override
    List<String> with() {
        return List.of("WorldGuard", "ChestSort");
    }

    @Test
    void worldGuardFlagDecidesInRegionsAndNoRegionOpens() {
        // r1 in world and r2 in world_nether cover the same box, x and z from -5 to 5; r1 denies
        // backpacks and r2 allows them.
        run("join Steve", "bbp give Steve 1", "region r1 world -5 0 -5 5 100 5 deny",
                "region r2 world_nether -5 0 -5 5 100 5 allow");
        // Inside the deny region, the open is refused with the region message.
        assertTrue(run("use Steve").contains("[Steve] You cannot use backpacks in this region!"));
        assertTrue(run("tp Steve world_nether", "use Steve").contains(BackpackUseTest.OPEN));
        // At x 100, z 100 in world no region applies, and the open goes ahead.
        assertTrue(run("tick 10", "tp Steve world 100 64 100", "tick 10", "use Steve").contains(BackpackUseTest.OPEN));
    }

    @Test
    void chestSortOfAnOpenBackpackIsCancelled() {
        run("join Steve", "bbp give Steve 1", "use Steve");
        // While a backpack is open, sorting is cancelled with an action bar message.
        String out = run("sort Steve");
        assertTrue(out.contains("[Steve action bar] You cannot sort items when using backpacks!"));
        assertTrue(out.contains("[Steve sort] cancelled Backpack (Tier 1)"));
        // After the close, sorting works on the player's inventory.
        assertTrue(run("close Steve", "sort Steve").contains("[Steve sort] sorted inventory"));
    }
}
