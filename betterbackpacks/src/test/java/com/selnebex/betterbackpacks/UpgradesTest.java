/*
 * Tests buying upgrades in the upgrades shop and applying them to a backpack, with Vault requested
 * through with() so plugin.economy holds balances. Tests that call listen() record every
 * BackpackUpgradePurchaseEvent and BackpackUpgradeEvent in firing order and cancel them while
 * cancel is set. reloadWith edits config.yml and runs bbp reload, so the next clicks see the
 * change. openedBackpack gives Steve a backpack in hotbar slot 0 with 3 diamonds inside, apply
 * clicks a cursor item onto it, and tier() and reopenedSize() read back the result, showing that
 * upgrades keep the uuid and contents.
 */
package com.selnebex.betterbackpacks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnebex.betterbackpacks.api.events.BackpackUpgradeEvent;
import com.selnebex.betterbackpacks.api.events.BackpackUpgradePurchaseEvent;
import com.selnebex.betterbackpacks.enums.UpgradeType;

import de.tr7zw.nbtapi.NBTItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.junit.jupiter.api.Test;

class UpgradesTest extends ServerTest {
    /** The upgrade events seen; all are cancelled while cancel is set. */
    final List<Object> events = new ArrayList<>();
    boolean cancel;

    /**
     * Adds Vault to the server ServerTest starts; balance() and the purchase tests depend on
     * plugin.economy.
     */
    @Override
    List<String> with() {
        return List.of("Vault");
    }

    /**
     * Only tests that call this record events; both handlers share the one list, so an index
     * counts both event kinds.
     */
    void listen() {
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void on(BackpackUpgradePurchaseEvent e) {
                events.add(e);
                e.setCancelled(cancel);
            }

            @EventHandler
            public void on(BackpackUpgradeEvent e) {
                events.add(e);
                e.setCancelled(cancel);
            }
        }, plugin);
    }

    /** Edits config.yml and reloads the plug-in. */
    void reloadWith(Consumer<YamlConfiguration> edit) throws IOException {
        File config = new File(dir, "plugins/BetterBackpacks/config.yml");
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(config);
        edit.accept(yaml);
        yaml.save(config);
        run("bbp reload");
    }

    double balance() {
        return plugin.economy.getBalance(player("Steve"));
    }

    /** Gives Steve a backpack of the tier in hotbar slot 0, opened once and holding 3 diamonds. */
    ItemStack openedBackpack(int tier) {
        // The open backpack's tier*9 slots come first, then 27 main slots, so raw slot tier*9+28
        // is hotbar slot 1, where the diamonds are picked from; e.g. tier 2 gives 18+28 = 46.
        // Clicking raw slot 1 puts them in backpack slot 1.
        run("bbp give Steve " + tier, "use Steve", "item Steve DIAMOND 3", "click Steve " + (tier * 9 + 28), "click Steve 1",
                "close Steve", "tick 10");
        return player("Steve").getInventory().getItem(0);
    }

    ItemStack upgrade(String id) {
        // Cloned, so tests can change amount or NBT without touching the item the entry returned.
        return plugin.upgradesMap.get(id).getUpgradeItem(player("Steve")).clone();
    }

    /** Puts the item on the cursor and clicks it onto the backpack in hotbar slot 0. */
    String apply(ItemStack item) {
        player("Steve").setItemOnCursor(item);
        // With only the player's own inventory open, raw slot 36 is hotbar slot 0, after crafting
        // 0–4, armour 5–8 and main slots 9–35.
        return run("click Steve 36");
    }

    int tier() {
        return backpack(player("Steve").getInventory().getItem(0)).getInteger("betterbackpacks-backpack-tier");
    }

    /** Reopens the backpack: its size, and the diamonds still in slot 1. */
    int reopenedSize() {
        // Closing again leaves only the player's inventory open, so a later apply's raw slot 36 is
        // still the backpack.
        run("close Steve", "use Steve");
        ItemStack diamonds = player("Steve").getOpenInventory().getTopInventory().getItem(1);
        assertEquals(Material.DIAMOND, diamonds.getType());
        assertEquals(3, diamonds.getAmount());
        int size = player("Steve").getOpenInventory().getTopInventory().getSize();
        run("close Steve", "tick 10");
        return size;
    }

    @Test
    void buysUpgradesAndClosesTheShopWithItsCommand() throws IOException {
        listen();
        // The close button's command becomes a [MESSAGE] action, so closing the shop prints "Bye
        // Steve" with {PLAYER} filled in.
        reloadWith(yaml -> yaml.set("Items.Close-upgrades.Command", "[MESSAGE] &eBye {PLAYER}"));
        // 100000 covers both purchases: 10000 leaves 90000, then 50000 leaves 40000.
        run("join Steve", "balance Steve 100000", "perm Steve betterbackpacks.upgrades.one-tier",
                "perm Steve betterbackpacks.upgrades.buyer-skin", "as Steve bbp upgrades");
        assertTrue(run("click Steve 12").contains("[Steve] You purchased One Tier Upgrade for $10000."));
        assertEquals(90000, balance());
        assertTrue(run("click Steve 19").contains("[Steve] You purchased Steve Skin for $50000."));
        assertEquals(40000, balance());
        // Index 1 is the buyer-skin purchase; index 0 is the one-tier purchase.
        assertEquals(UpgradeType.BUYER_SKIN, ((BackpackUpgradePurchaseEvent) events.get(1)).getUpgradeType());
        // Bought items fill Steve's inventory from slot 0: the one-tier item there, then the buyer
        // skin in slot 1 carrying the buyer's name.
        NBTItem bought = new NBTItem(player("Steve").getInventory().getItem(1));
        assertEquals("Steve", bought.getCompound("betterbackpacks-upgrade").getString("betterbackpacks-upgrade-buyer-name"));
        assertEquals(1, new NBTItem(player("Steve").getInventory().getItem(0)).getCompound("betterbackpacks-upgrade")
                .getInteger("betterbackpacks-upgrade-type"));
        String out = run("click Steve 31");
        assertTrue(out.contains("[Steve closed] Upgrades Shop"), out);
        assertTrue(out.contains("[Steve] Bye Steve"), out);
    }

    @Test
    void refusesAPurchase() {
        listen();
        // 9999 is one short of the 10000 price, so once the permission is granted the refusal is
        // about money.
        run("join Steve", "balance Steve 9999", "as Steve bbp upgrades");
        assertTrue(run("click Steve 12").contains(
                "[Steve] You don't have permission to purchase this upgrade! Purchase a rank on store.yournetwork.net!"));
        run("perm Steve betterbackpacks.upgrades.one-tier");
        assertTrue(run("click Steve 12").contains("[Steve] You cannot afford this upgrade :("));
        // Neither refusal fires a purchase event.
        assertTrue(events.isEmpty());
        cancel = true;
        // With enough money but the event cancelled, one event is recorded, the balance stays
        // 10000 and no item is given.
        run("balance Steve 10000", "click Steve 12");
        assertEquals(1, events.size());
        assertEquals(10000, balance());
        assertNull(player("Steve").getInventory().getItem(0));
    }

    @Test
    void raisesTheTierKeepingUuidAndContents() {
        listen();
        run("join Steve");
        String uuid = backpack(openedBackpack(1)).getString("betterbackpacks-backpack-uuid");
        ItemStack oneTier = upgrade("one-tier");
        // Two one-tier items on the cursor: applying uses one, leaving 1, and takes tier 1 (9
        // slots) to tier 2 (18 slots).
        oneTier.setAmount(2);
        assertTrue(apply(oneTier).contains("[Steve] You upgraded your backpack from 9 to 18 slots!"));
        assertEquals(1, player("Steve").getItemOnCursor().getAmount());
        assertEquals(2, tier());
        assertEquals(18, reopenedSize());

        // tier-four jumps from tier 2 straight to 4, 18 to 36 slots, and the single item is used
        // up, leaving air on the cursor.
        assertTrue(apply(upgrade("tier-four")).contains("[Steve] You upgraded your backpack from 18 to 36 slots!"));
        assertEquals(Material.AIR, player("Steve").getItemOnCursor().getType());
        // Index 1 is the second BackpackUpgradeEvent, the tier-four one.
        assertEquals(4, ((BackpackUpgradeEvent) events.get(1)).getNewTier());
        assertEquals(36, reopenedSize());
        assertEquals(uuid, backpack(player("Steve").getInventory().getItem(0)).getString("betterbackpacks-backpack-uuid"));
    }

    @Test
    void appliesTheOwnerAndTheBuyerSkin() {
        run("join Steve");
        String uuid = backpack(openedBackpack(2)).getString("betterbackpacks-backpack-uuid");
        // Applied by Steve, the owner skin gives the name "Steve backpack" and Steve's head.
        assertTrue(apply(upgrade("owner-skin")).contains("[Steve] Successfully applied Owner Skin Upgrade to your backpack!"));
        ItemStack item = player("Steve").getInventory().getItem(0);
        assertEquals("Steve backpack", ChatColor.stripColor(item.getItemMeta().getDisplayName()));
        assertEquals("Steve", ((SkullMeta) item.getItemMeta()).getOwningPlayer().getName());

        // The buyer-skin item goes to Alex but Steve applies it, so the skin follows the name
        // stored in the item, not the player applying it.
        run("join Alex", "bbp giveupgrade Alex buyer-skin");
        assertTrue(apply(player("Alex").getInventory().getItem(0)).contains(
                "[Steve] Successfully applied Alex Skin to your backpack!"));
        item = player("Steve").getInventory().getItem(0);
        assertEquals("Alex backpack", ChatColor.stripColor(item.getItemMeta().getDisplayName()));
        assertEquals("Alex", ((SkullMeta) item.getItemMeta()).getOwningPlayer().getName());
        // A skin changes neither the tier, the uuid, the 18 slots nor the diamonds.
        assertEquals(2, tier());
        assertEquals(uuid, backpack(item).getString("betterbackpacks-backpack-uuid"));
        assertEquals(18, reopenedSize());
    }

    @Test
    void refusesToApplyAnUpgrade() throws IOException {
        listen();
        run("join Steve");
        openedBackpack(4);
        NBTItem broken = new NBTItem(upgrade("one-tier"));
        // Without its type identifier the item is reported as corrupted.
        broken.getCompound("betterbackpacks-upgrade").removeKey("betterbackpacks-upgrade-type-identifier");
        assertTrue(apply(broken.getItem()).contains(
                "[Steve] This upgrade seems to be corrupted or was obtained illegally. Please destroy it :)"));
        NBTItem mismatched = new NBTItem(upgrade("one-tier"));
        // Rewriting the identifier to "tier-two" makes the plug-in treat the item as unknown.
        mismatched.getCompound("betterbackpacks-upgrade").setString("betterbackpacks-upgrade-type-identifier", "tier-two");
        assertTrue(apply(mismatched.getItem()).contains("[Steve] Unknown upgrade! Are you coming from the future..?"));
        // At tier 4, a tier-four upgrade is refused as not better.
        assertTrue(apply(upgrade("tier-four")).contains(
                "[Steve] Your backpack tier is better than this upgrade! Why doing that?"));
        cancel = true;
        apply(upgrade("one-tier"));
        // The refusals above fired nothing, so the cancelled one-tier application is the only
        // event and the tier stays 4.
        assertEquals(1, events.size());
        assertEquals(4, tier());

        // Removed from config.yml and reloaded, the upgrade is no longer known.
        ItemStack tierFive = upgrade("tier-five");
        // tierFive is built before this reload because upgrade() looks the id up in upgradesMap.
        reloadWith(yaml -> yaml.set("Upgrades.tier-five", null));
        assertTrue(apply(tierFive).contains("[Steve] Unknown upgrade! Are you coming from the future..?"));
        // Once Upgrades-apply names a permission Steve lacks, even a valid one-tier item is
        // refused without an event.
        reloadWith(yaml -> yaml.set("Permissions.Upgrades-apply", "upgrades.apply"));
        assertTrue(apply(upgrade("one-tier")).contains(
                "[Steve] You cannot use upgrades! Purchase a rank on store.yournetwork.net!"));
        assertEquals(1, events.size());
        assertEquals(4, tier());
    }

    @Test
    void refusesABackpackNeverOpenedOrAtTheLastTier() {
        run("join Steve", "bbp give Steve 1");
        // A backpack given but never opened is refused and stays at tier 1.
        assertTrue(apply(upgrade("one-tier")).contains("[Steve] This backpack seems a bit weird.. To prevent the loss of "
                + "your items you cannot upgrade this backpack, try opening your backpack once or getting a new one!"));
        assertEquals(1, tier());
        // Emptying hotbar slot 0 and the cursor lets the tier-6 backpack take slot 0 and keeps the
        // refused item off the cursor.
        player("Steve").getInventory().setItem(0, null);
        player("Steve").setItemOnCursor(null);
        openedBackpack(6);
        // Tier 6 is the last tier, so one-tier is refused and the tier stays 6.
        assertTrue(apply(upgrade("one-tier")).contains("[Steve] Your backpack is already last tier!"));
        assertEquals(6, tier());
    }
}
