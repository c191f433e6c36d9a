/*
 * Before each test, an operator player is given a tier-1 backpack and opens it, and the tests
 * drive its two liquid tanks by putting an item on the cursor and clicking raw slot 0 or 8. A
 * listener registered in openBackpack records every BackpackTankUseEvent as text in events and
 * cancels it while cancel is set, so tests see exactly which level changes the plug-in attempted.
 * tank() reads the tank item's colour-stripped name and first lore line, which is how levels are
 * checked. The tests cover each liquid, stacks, mixing, cancellation, permissions and keeping
 * tanks across close and reopen.
 */
package com.selnebex.betterbackpacks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnebex.betterbackpacks.api.events.BackpackTankUseEvent;
import com.selnebex.betterbackpacks.enums.TankType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Liquid tanks: raw slots 0 (left) and 8 (right) of an open backpack. */
class TanksTest extends ServerTest {
    /** Each BackpackTankUseEvent as "old>new TYPE left|right"; cancels it while cancel is set. */
    final List<String> events = new ArrayList<>();
    /**
     * Read by the listener when each event fires, so setting it mid-test affects only later
     * clicks.
     */
    boolean cancel;

    @BeforeEach
    void openBackpack() {
        // JUnit creates a new instance for each test, so each listener writes to that test's own
        // events list.
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            void onTank(BackpackTankUseEvent e) {
                events.add(e.getOldLevel() + ">" + e.getNewLevel() + " " + e.getTankType() + " " + (e.isLeftTank() ? "left" : "right"));
                e.setCancelled(cancel);
            }
        }, plugin);
        // Leaves the backpack as Steve's open inventory, so raw slots 0 and 8 are its tanks.
        run("join Steve op", "bbp give Steve 1", "use Steve");
    }

    void cursor(Material material, int amount) {
        player("Steve").setItemOnCursor(new ItemStack(material, amount));
    }

    ItemStack cursor() {
        return player("Steve").getItemOnCursor();
    }

    /** The tank's display: its name, and the lore's first line. */
    String tank(int slot) {
        ItemMeta meta = player("Steve").getOpenInventory().getTopInventory().getItem(slot).getItemMeta();
        // Removing every section sign with the character after it drops colour codes, so a
        // coloured name compares as plain "Water tank".
        return meta.getDisplayName().replaceAll("§.", "") + " | " + meta.getLore().get(0).replaceAll("§.", "");
    }

    /**
     * The empty text is the same on both sides and for every liquid.
     */
    static final String EMPTY = "Empty tank | Store up to 6 buckets of";

    @Test
    void fillsAndEmptiesEachLiquidOnEitherSide() {
        // Each row: tank type, full container, the empty container it turns into, the tank's name,
        // and the sound the first fill must play.
        Object[][] liquids = {
                {TankType.WATER, Material.WATER_BUCKET, Material.BUCKET, "Water tank", "BLOCK_WATER_AMBIENT"},
                {TankType.LAVA, Material.LAVA_BUCKET, Material.BUCKET, "Lava tank", "BLOCK_LAVA_AMBIENT"},
                {TankType.MILK, Material.MILK_BUCKET, Material.BUCKET, "Milk tank", "ENTITY_COW_AMBIENT"},
                {TankType.HONEY, Material.HONEY_BOTTLE, Material.GLASS_BOTTLE, "Honey tank", "BLOCK_BREWING_STAND_BREW"},
                {TankType.POWDER_SNOW, Material.POWDER_SNOW_BUCKET, Material.BUCKET, "Powder Snow tank", "BLOCK_POWDER_SNOW_PLACE"}};
        for (Object[] l : liquids) {
            for (int slot : new int[] {0, 8}) {
                String side = slot == 0 ? " left" : " right";
                Material full = (Material) l[1], empty = (Material) l[2];
                // Cleared per side, so the list checked at the end holds only this side's four
                // events.
                events.clear();
                cursor(full, 1);
                assertTrue(run("click Steve " + slot).contains("[Steve sound] " + l[4]));
                assertEquals(l[3] + " | Level: 1/6", tank(slot));
                assertEquals(empty, cursor().getType());
                cursor(full, 1);
                run("click Steve " + slot);
                assertEquals(l[3] + " | Level: 2/6", tank(slot));
                // emptying takes one level out into the empty container
                run("click Steve " + slot);
                assertEquals(l[3] + " | Level: 1/6", tank(slot));
                assertEquals(full, cursor().getType());
                // Clicking with the empty container takes the last level: 1 becomes 0, the tank
                // shows EMPTY and the cursor holds the full container.
                cursor(empty, 1);
                run("click Steve " + slot);
                assertEquals(EMPTY, tank(slot));
                assertEquals(full, cursor().getType());
                // Two fills and two emptyings give 0>1, 1>2, 2>1, 1>0, tagged left for slot 0 and
                // right for slot 8.
                assertEquals(List.of("0>1 " + l[0] + side, "1>2 " + l[0] + side, "2>1 " + l[0] + side,
                        "1>0 " + l[0] + side), events);
            }
        }
    }

    @Test
    void aStackFillsOneLevelPerClickUpToSix() {
        cursor(Material.HONEY_BOTTLE, 16);
        run("click Steve 0");
        // One click fills one level and takes one bottle of the 16; the glass bottle goes to
        // inventory slot 1.
        assertEquals(15, cursor().getAmount());
        assertEquals(Material.GLASS_BOTTLE, player("Steve").getInventory().getItem(1).getType());
        // with a full inventory the empty bottle is dropped at the player's feet
        run("item Steve GLASS_BOTTLE 63", "item Steve STONE 2304");
        // Five more clicks take the level from 1 to 6 and the stack from 15 to 10, and each glass
        // bottle, finding no room, is dropped.
        String out = run("click Steve 0", "click Steve 0", "click Steve 0", "click Steve 0", "click Steve 0");
        // With limit -1 the split keeps trailing empty pieces, so pieces minus one counts the drop
        // lines: five.
        assertEquals(5, out.split("\\[world dropped\\] GLASS_BOTTLE x1", -1).length - 1);
        assertEquals("Honey tank | Level: 6/6", tank(0));
        // a full tank takes no more: no event, no sound, the stack stays
        events.clear();
        // At 6/6 the click plays no sound and fires no event, and the cursor keeps the 10 bottles
        // left after six fills from 16.
        assertFalse(run("click Steve 0").contains("sound"));
        assertEquals("Honey tank | Level: 6/6", tank(0));
        assertEquals(10, cursor().getAmount());
        assertEquals(List.of(), events);
    }

    @Test
    void aTankHoldsOneLiquid() {
        cursor(Material.WATER_BUCKET, 1);
        run("click Steve 8");
        events.clear();
        // Another bucket liquid, another bottle liquid and an empty bottle, which does not match
        // water's empty bucket, all leave the water tank at 1/6 and stay on the cursor.
        for (Material other : List.of(Material.LAVA_BUCKET, Material.HONEY_BOTTLE, Material.GLASS_BOTTLE)) {
            cursor(other, 1);
            assertFalse(run("click Steve 8").contains("sound"));
            assertEquals("Water tank | Level: 1/6", tank(8));
            assertEquals(other, cursor().getType());
        }
        // No event at all: these clicks are rejected before BackpackTankUseEvent is fired.
        assertEquals(List.of(), events);
    }

    @Test
    void aCancelledTankEventChangesNothing() {
        cancel = true;
        cursor(Material.LAVA_BUCKET, 1);
        assertFalse(run("click Steve 0").contains("sound"));
        // The event still fires with its planned 0>1 change, but cancelling it leaves the tank
        // empty and the bucket on the cursor.
        assertEquals(List.of("0>1 LAVA left"), events);
        assertEquals(EMPTY, tank(0));
        assertEquals(Material.LAVA_BUCKET, cursor().getType());
    }

    @Test
    void tankPermissionsRefuseUnlessAdmin() throws IOException {
        File file = new File(dir, "plugins/BetterBackpacks/config.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        // Both permissions take effect through the bbp reload below; Alex joins without op, unlike
        // Steve.
        config.set("Permissions.Tank-left", "tanks.left");
        config.set("Permissions.Tank-right", "tanks.right");
        config.save(file);
        run("bbp reload", "join Alex", "bbp give Alex 1", "use Alex");
        player("Alex").setItemOnCursor(new ItemStack(Material.MILK_BUCKET));
        assertTrue(run("click Alex 0").contains("[Alex] You do not have permission to use the left tank!"));
        assertTrue(run("click Alex 8").contains("[Alex] You do not have permission to use the right tank!"));
        // Refused clicks fire no event.
        assertEquals(List.of(), events);
        run("perm Alex tanks.right");
        // With only tanks.right, Alex fills the right tank; betterbackpacks.admin then lets him
        // fill the left one without tanks.left.
        run("click Alex 8");
        run("perm Alex betterbackpacks.admin");
        // Refilled because the right tank's fill left an empty bucket on the cursor.
        player("Alex").setItemOnCursor(new ItemStack(Material.MILK_BUCKET));
        run("click Alex 0");
        assertEquals(List.of("0>1 MILK right", "0>1 MILK left"), events);
    }

    @Test
    void tanksAreKeptOnCloseAndReopen() {
        cursor(Material.HONEY_BOTTLE, 2);
        run("click Steve 0", "click Steve 0");
        cursor(Material.LAVA_BUCKET, 1);
        run("click Steve 8");
        player("Steve").setItemOnCursor(null);
        run("close Steve", "tick 20", "use Steve");
        assertEquals("Honey tank | Level: 2/6", tank(0));
        assertEquals("Lava tank | Level: 1/6", tank(8));
        // the reopened tanks go on from the saved type and level
        events.clear();
        cursor(Material.GLASS_BOTTLE, 1);
        run("click Steve 0");
        cursor(Material.BUCKET, 1);
        run("click Steve 8");
        // Emptying each reopened tank once gives 2>1 and 1>0, so both the liquid type and the
        // level were restored.
        assertEquals(List.of("2>1 HONEY left", "1>0 LAVA right"), events);
        assertEquals(EMPTY, tank(8));
    }
}
