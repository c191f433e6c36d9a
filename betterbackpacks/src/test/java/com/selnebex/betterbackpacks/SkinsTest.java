/*
 * Tests skins: paging the skins shop, buying skins with an economy, buying without one, and
 * applying a skin item onto a backpack. Vault is switched on for every test through with(). listen
 * registers a listener that records each skin purchase and apply event, and it cancels them
 * whenever cancel is true. openedBackpack and apply set up the shared scene: a backpack in hotbar
 * slot 0 holding diamonds, with a skin dropped onto it from the cursor.
 */
package com.selnebex.betterbackpacks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnebex.betterbackpacks.api.events.BackpackSkinApplyEvent;
import com.selnebex.betterbackpacks.api.events.BackpackSkinPurchaseEvent;

import de.tr7zw.nbtapi.NBTCompound;
import de.tr7zw.nbtapi.NBTItem;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.Console;

class SkinsTest extends ServerTest {
    static final String TEXTURE = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYWJjIn19fQ==";
    /** The skin events seen; all are cancelled while cancel is set. */
    final List<Object> events = new ArrayList<>();
    /**
     * Read by the listener at the moment each event fires, so setting it mid-test affects only the
     * events that follow.
     */
    boolean cancel;

    @Override
    List<String> with() {
        // Vault supplies the economy that plugin.economy uses for purchases and balances.
        return List.of("Vault");
    }

    void listen() {
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void on(BackpackSkinPurchaseEvent e) {
                events.add(e);
                e.setCancelled(cancel);
            }

            @EventHandler
            public void on(BackpackSkinApplyEvent e) {
                events.add(e);
                e.setCancelled(cancel);
            }
        }, plugin);
    }

    double balance() {
        // Reads the operator's balance through the plug-in's own economy reference.
        return plugin.economy.getBalance(player("Steve"));
    }

    /** Steve with a tier 1 backpack in hotbar slot 0 that was opened once and holds 3 diamonds. */
    ItemStack openedBackpack() {
        // The two clicks move the 3 diamonds into backpack slot 1. Ten ticks then pass before the
        // item is read back.
        run("join Steve", "bbp give Steve 1", "use Steve", "item Steve DIAMOND 3", "click Steve 37", "click Steve 1",
                "close Steve", "tick 10");
        return player("Steve").getInventory().getItem(0);
    }

    /** Puts the item on the cursor and clicks it onto the backpack in hotbar slot 0. */
    String apply(ItemStack item) {
        player("Steve").setItemOnCursor(item);
        // Slot 36 of the open view is the hotbar slot 0 holding the backpack.
        return run("click Steve 36");
    }

    @Test
    void browsesThePagesAndClosesWithItsCommand() throws IOException {
        File skins = new File(dir, "plugins/BetterBackpacks/skins.yml");
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(skins);
        // The 26 extra skins, together with the default ones, overflow the shop onto a second
        // page.
        for (int i = 1; i <= 26; i++) {
            yaml.set("Skins.extra" + i + ".Displayname", "Extra " + i);
        }
        yaml.save(skins);
        File config = new File(dir, "plugins/BetterBackpacks/config.yml");
        yaml = YamlConfiguration.loadConfiguration(config);
        // [MESSAGE] makes the close button send the rest as a chat message, with {PLAYER} filled
        // in.
        yaml.set("Items.Close-skins.Command", "[MESSAGE] &eBye {PLAYER}");
        yaml.save(config);
        run("bbp reload", "join Steve");

        assertTrue(run("as Steve bbp skins").contains("[Steve opened] Skins Shop (1/2)"));
        assertTrue(run("click Steve 50").contains("[Steve opened] Skins Shop (2/2)"));
        // Extra 26, the last skin written, is the first item on page 2.
        assertEquals("Extra 26", ChatColor.stripColor(player("Steve").getOpenInventory().getTopInventory().getItem(10)
                .getItemMeta().getDisplayName()));
        assertFalse(run("click Steve 50").contains("opened")); // no next page after the last
        // Slot 50 moves to the next page, 48 to the previous page and 49 closes the shop.
        assertTrue(run("click Steve 48").contains("[Steve opened] Skins Shop (1/2)"));
        assertFalse(run("click Steve 48").contains("opened")); // no previous page before the first
        String out = run("click Steve 49");
        assertTrue(out.contains("[Steve closed] Skins Shop (1/2)"), out);
        assertTrue(out.contains("[Steve] Bye Steve"), out);
    }

    @Test
    void buysTwoSkinsThroughTheEconomy() {
        listen();
        run("join Steve", "balance Steve 500", "perm Steve betterbackpacks.skins.snow", "as Steve bbp skins");
        // Lava costs 100, so the balance drops from 500 to 400.
        assertTrue(run("click Steve 11").contains("[Steve] You successfully purchased Lava Skin for $100!"));
        assertEquals(400, balance());
        // Snow needs the permission granted above and costs 250, leaving 400 - 250 = 150.
        assertTrue(run("click Steve 12").contains("[Steve] You successfully purchased Snow Skin for $250!"));
        assertEquals(150, balance());
        assertEquals(2, events.size());
        assertEquals("lava", ((BackpackSkinPurchaseEvent) events.get(0)).getIdentifier());
        assertTrue(plugin.isSkinItem(player("Steve").getInventory().getItem(0)));
        assertEquals("Snow Skin", ChatColor.stripColor(player("Steve").getInventory().getItem(1).getItemMeta().getDisplayName()));
    }

    @Test
    void refusesAPurchase() {
        listen();
        run("join Steve", "balance Steve 99", "as Steve bbp skins");
        // 99 is below lava's price of 100; snow is refused for lack of permission. Neither refusal
        // fires an event.
        assertTrue(run("click Steve 11").contains("[Steve] You cannot afford this skin :("));
        assertTrue(run("click Steve 12").contains(
                "[Steve] You don't have permission to purchase this skin! Purchase a rank on store.yournetwork.net!"));
        assertTrue(events.isEmpty());
        cancel = true;
        // Once the event is cancelled it still fires once, but no money is taken and no item is
        // given.
        run("balance Steve 500", "click Steve 11");
        assertEquals(1, events.size());
        assertEquals(500, balance());
        assertNull(player("Steve").getInventory().getItem(0));
    }

    @Test
    void refusesWhatIsNotFreeWithoutAnEconomy() throws IOException {
        console.stop();
        // A separate directory gives the new server its own plug-in files, and Vault is left out,
        // so there is no economy.
        console = new Console(new File(dir, "other"), true, List.of(), new PrintStream(OutputStream.nullOutputStream()));
        console.loadFromClasspath();
        console.start();
        // getInstance is read again because the new server created a new plug-in instance.
        plugin = BetterBackpacks.getInstance();
        run("join Steve op", "as Steve bbp skins");
        assertTrue(run("click Steve 11").contains("[Steve] Economy system is not available in this server :("));
        // Water costs 0, so it can be bought without an economy.
        assertTrue(run("click Steve 10").contains("[Steve] You successfully purchased Water Skin for $0!"));
        run("as Steve bbp upgrades"); // the upgrades shop buys the same way
        assertTrue(run("click Steve 12").contains("[Steve] Economy system is not available in this server :("));
        // Slot 1 stays empty, so only the free water skin was given.
        assertNull(player("Steve").getInventory().getItem(1));
    }

    @Test
    void appliesASkinKeepingTierUuidAndContents() {
        listen();
        ItemStack before = openedBackpack();
        ItemStack skins = plugin.createSkinItem("&dPink Skin", null, TEXTURE, "&dPink pack");
        // A stack of two skins is applied, and exactly one is consumed, leaving 1 on the cursor.
        skins.setAmount(2);
        assertTrue(apply(skins).contains("[Steve] Successfully applied Pink Skin to your backpack :)"));
        assertEquals(1, player("Steve").getItemOnCursor().getAmount());
        assertEquals(TEXTURE, ((BackpackSkinApplyEvent) events.get(0)).getNewTexture());

        ItemStack after = player("Steve").getInventory().getItem(0);
        assertTrue(new NBTItem(after).toString().contains(TEXTURE));
        assertEquals("Pink pack", ChatColor.stripColor(after.getItemMeta().getDisplayName()));
        NBTCompound was = backpack(before), is = backpack(after);
        assertEquals(1, is.getInteger("betterbackpacks-backpack-tier"));
        // The backpack keeps its tier and uuid after the skin is applied.
        assertEquals(was.getString("betterbackpacks-backpack-uuid"), is.getString("betterbackpacks-backpack-uuid"));
        // Reopening the backpack shows the 3 diamonds still in slot 1.
        run("close Steve", "use Steve");
        ItemStack diamonds = player("Steve").getOpenInventory().getTopInventory().getItem(1);
        assertEquals(Material.DIAMOND, diamonds.getType());
        assertEquals(3, diamonds.getAmount());
    }

    @Test
    void refusesToApplyASkin() throws IOException {
        listen();
        ItemStack before = openedBackpack();
        ItemStack skin = plugin.createSkinItem("&dPink Skin", null, TEXTURE, null);

        // Incomplete NBT: no display name.
        NBTItem corrupted = new NBTItem(skin.clone());
        corrupted.getCompound("betterbackpacks-skin").removeKey("betterbackpacks-skin-displayname");
        assertTrue(apply(corrupted.getItem()).contains(
                "[Steve] This skin seems to be corrupted or was obtained illegally. Please destroy it :)"));
        // A strict skin: its own message, or the general one that names the permission.
        ItemStack strict = plugin.createSkinItem("&dPink Skin", null, TEXTURE, null, true, "skins.pink", "&cPink only");
        // A strict skin without its permission shows its own message when it carries one.
        assertTrue(apply(strict).contains("[Steve] Pink only"));
        NBTItem noMessage = new NBTItem(strict);
        // Without the stored message, the general text names the required permission.
        noMessage.getCompound("betterbackpacks-skin").removeKey("betterbackpacks-skin-strict-permission-message");
        assertTrue(apply(noMessage.getItem()).contains("[Steve] You cannot apply this skin! You require permission 'skins.pink'!"));
        cancel = true;
        apply(skin);
        // Only the cancelled apply fired an event; the corrupted and strict refusals fired none.
        assertEquals(1, events.size());

        File config = new File(dir, "plugins/BetterBackpacks/config.yml");
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(config);
        yaml.set("Permissions.Skins-apply", "skins.apply");
        yaml.save(config);
        run("bbp reload");
        // The apply permission is checked before any event is fired.
        assertTrue(apply(skin).contains("[Steve] You cannot apply skins! Purchase a rank on store.yournetwork.net!"));
        assertEquals(1, events.size());
        assertTrue(plugin.isSkinItem(player("Steve").getItemOnCursor()));
        // The skin stays on the cursor and the backpack is unchanged.
        assertEquals(before, player("Steve").getInventory().getItem(0));
    }
}
