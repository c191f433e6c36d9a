/*
 * Drives the plug-in's main command through the test console and checks what each sender sees:
 * message text, sounds, items placed in inventories and views opened. Each test starts with an
 * operator and a plain player joined. It runs command lines through run, then inspects the result
 * through the server's player objects and the items' NBT. Tests that change settings write YAML
 * into the plug-in's data folder with edit and then run the reload subcommand. A setting that is
 * only read at startup needs a full server restart instead.
 */
package com.selnebex.betterbackpacks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.tr7zw.nbtapi.NBTItem;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The main command (issue 3): run from the console and by players as the stand-in dispatches it. */
class CommandsTest extends ServerTest {
    /**
     * A base64 head texture passed to the build subcommand. The tests only check that it reappears
     * unchanged in the built item's NBT.
     */
    static final String TEXTURE = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvY2MyMmY2MTYwNjgzMjY1YjhmZWYxMTMzMTdjMThjZjQ0ZWRmMmEwNjZiNTZhOGM4ZmQzMjVmNmI5MjBhNWY4In19fQ==";

    @BeforeEach
    void players() {
        run("join Steve op", "join Alex");
    }

    /** Sets keys in one of the plug-in's files (pairs of path and value). */
    void edit(String file, Object... pairs) throws IOException {
        // The path resolves under the test's temporary server directory, so edits only touch this
        // test's copy of the plug-in files.
        File f = new File(dir, "plugins/BetterBackpacks/" + file);
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(f);
        // Walks the varargs two at a time: even indices are paths cast to String, odd ones are
        // their values. An odd count throws on the last path's missing value, and a non-String
        // path throws ClassCastException.
        for (int i = 0; i < pairs.length; i += 2) yaml.set((String) pairs[i], pairs[i + 1]);
        // Only the file changes; the running plug-in sees it after bbp reload or a restart.
        yaml.save(f);
    }

    /**
     * Returns null for an empty slot, which tests assert to prove that a refused command gave
     * nothing.
     */
    ItemStack slot(String name, int slot) {
        return player(name).getInventory().getItem(slot);
    }

    @Test
    void helpAndTabCompletion() {
        // The console holds every permission, so bare bbp prints the admin help, including the
        // give line.
        String admin = run("bbp");
        assertTrue(admin.contains("[CONSOLE]  /betterbackpacks give <player> <tier> - Give backpack to player"));
        // An unknown subcommand prints exactly the same help as no subcommand at all.
        assertEquals(admin, run("bbp foo"));
        // an admin subcommand without the admin permission falls through to the user help
        String user = run("as Alex bbp give Alex 1");
        assertTrue(user.contains("[Alex]  /betterbackpacks recipe - Open recipe"));
        assertFalse(user.contains("give <player>"));
        // The help for a refused admin subcommand comes with the pickup sound, and slot 0 staying
        // empty shows that give did nothing.
        assertTrue(user.contains("[Alex sound] ENTITY_ITEM_PICKUP"));
        assertNull(slot("Alex", 0));

        // Completions are printed comma-separated in the order the plug-in returns them. The
        // console gets all ten subcommands, while the plain player gets only the four viewing
        // ones.
        assertTrue(run("tab console bbp ").contains("[CONSOLE tab] giveskin, giveupgrade, upgrades, skins, recipe, unique, give, build, reload, nbt"));
        // A partial name completes to the online players starting with it; the newline right after
        // proves no second name followed.
        assertTrue(run("tab console bbp give S").contains("[CONSOLE tab] Steve\n"));
        assertTrue(run("tab console bbp give Steve ").contains("[CONSOLE tab] 1, 2, 3, 4, 5, 6"));
        assertTrue(run("tab console bbp giveskin Steve ").contains("[CONSOLE tab] lava, snow, water"));
        assertTrue(run("tab Alex bbp ").contains("[Alex tab] upgrades, skins, recipe, unique"));
    }

    @Test
    void reloadRereadsTheFiles() throws IOException {
        // The new texts are written but not yet reloaded, so the first give still prints the
        // default message.
        edit("config.yml", "Messages.Invalid-player", "&cNobody by that name.", "Messages.Give.Received", "&aHere is tier {TIER}");
        assertTrue(run("bbp give Nobody 1").contains("[CONSOLE] That player is not online."));
        // The operator may reload. Afterwards the edited messages apply, with {TIER} filled from
        // the argument, so tier 2 prints "Here is tier 2".
        assertTrue(run("as Steve bbp reload").contains("[Steve] Configuration reloaded!"));
        assertTrue(run("bbp give Nobody 1").contains("[CONSOLE] Nobody by that name."));
        assertTrue(run("bbp give Steve 2").contains("[Steve] Here is tier 2"));
    }

    @Test
    void giveTiersToPlayers() {
        // The output of all three lines is concatenated, so each message is searched in one
        // string.
        String out = run("bbp give Steve 1", "bbp give Alex 6", "bbp give Alex 3");
        assertTrue(out.contains("[Steve] You received a Tier 1 backpack!"));
        assertTrue(out.contains("[CONSOLE] You gave Alex a Tier 6 backpack."));
        assertTrue(out.contains("[Alex sound] ENTITY_EXPERIENCE_ORB_PICKUP"));
        // The tier is read from the backpack compound. Gives fill free slots in order, so the
        // plain player's tier 6 lands in slot 0 and the tier 3 in slot 1.
        assertEquals(1, backpack(slot("Steve", 0)).getInteger("betterbackpacks-backpack-tier"));
        assertEquals(6, backpack(slot("Alex", 0)).getInteger("betterbackpacks-backpack-tier"));
        assertEquals(3, backpack(slot("Alex", 1)).getInteger("betterbackpacks-backpack-tier"));
        // Each given backpack gets its own non-empty uuid, even when the same player receives two.
        String uuid = backpack(slot("Alex", 0)).getString("betterbackpacks-backpack-uuid");
        assertFalse(uuid.isEmpty());
        assertNotEquals(uuid, backpack(slot("Alex", 1)).getString("betterbackpacks-backpack-uuid"));
    }

    @Test
    void buildGivesTexturedBackpackWithModelData() {
        // The second build adds a fourth argument, the custom model data; the first leaves it out.
        String out = run("bbp build Steve 2 " + TEXTURE, "bbp build Alex 5 " + TEXTURE + " 1234");
        assertTrue(out.contains("[CONSOLE] You built a backpack for Alex."));
        assertTrue(out.contains("[Steve] You received a custom backpack!"));
        ItemStack steve = slot("Steve", 0), alex = slot("Alex", 0);
        assertEquals(2, backpack(steve).getInteger("betterbackpacks-backpack-tier"));
        // The texture is searched for in the whole NBT text rather than at a fixed path.
        assertTrue(new NBTItem(steve).toString().contains(TEXTURE));
        // Without the fourth argument, no custom model data is set at all.
        assertFalse(steve.getItemMeta().hasCustomModelData());
        assertEquals(5, backpack(alex).getInteger("betterbackpacks-backpack-tier"));
        assertEquals(1234, alex.getItemMeta().getCustomModelData());
    }

    @Test
    void giveAndBuildRefusals() {
        assertTrue(run("bbp give Nobody 1").contains("[CONSOLE] That player is not online."));
        // A non-numeric tier gets the 1-to-6 range message.
        assertTrue(run("bbp give Steve x").contains("[CONSOLE] Invalid tier! Use a number from 1 to 6."));
        assertTrue(run("bbp give Steve").contains("[CONSOLE] Error. Usage: /betterbackpacks give [player] [tier]"));
        assertTrue(run("bbp build Steve x " + TEXTURE).contains("[CONSOLE] Invalid tier! Use a number from 1 to 6."));
        // Only the model data is bad here, yet the whole build is still refused.
        assertTrue(run("bbp build Steve 2 " + TEXTURE + " abc").contains("[CONSOLE] Custom model data must be a number greater equal than 0."));
        assertTrue(run("bbp build Steve 2").contains("[CONSOLE] Error. Usage: /betterbackpacks build"));
        // Slot 0 staying empty shows that none of the refused gives or builds placed an item.
        assertNull(slot("Steve", 0));
    }

    @Test
    void giveSkinsAndUpgrades() {
        String out = run("bbp giveskin Steve water", "bbp giveskin Alex snow", "bbp giveupgrade Steve one-tier", "bbp giveupgrade Alex buyer-skin");
        assertTrue(out.contains("[Steve] You received a Water Skin!"));
        assertTrue(out.contains("[CONSOLE] You gave Alex a Snow Skin!"));
        assertTrue(out.contains("[Steve] You received a One Tier Upgrade!"));
        // The buyer-skin upgrade is named after the receiving player, which is why the message
        // reads "Alex Skin".
        assertTrue(out.contains("[CONSOLE] You gave Alex a Alex Skin!"));
        // endsWith allows for formatting stored in front of the skin's display name.
        assertTrue(new NBTItem(slot("Steve", 0)).getCompound("betterbackpacks-skin").getString("betterbackpacks-skin-displayname").endsWith("Water Skin"));
        assertTrue(new NBTItem(slot("Alex", 0)).getCompound("betterbackpacks-skin").getString("betterbackpacks-skin-displayname").endsWith("Snow Skin"));
        assertEquals("one-tier", new NBTItem(slot("Steve", 1)).getCompound("betterbackpacks-upgrade").getString("betterbackpacks-upgrade-type-identifier"));
        // The buyer-skin upgrade records the receiver's name in its upgrade compound.
        assertEquals("Alex", new NBTItem(slot("Alex", 1)).getCompound("betterbackpacks-upgrade").getString("betterbackpacks-upgrade-buyer-name"));

        assertTrue(run("bbp giveskin Steve nope").contains("[CONSOLE] Provided skin identifier doesn't exist."));
        assertTrue(run("bbp giveupgrade Steve nope").contains("[CONSOLE] Provided upgrade identifier doesn't exist."));
        assertTrue(run("bbp giveupgrade Nobody one-tier").contains("[CONSOLE] That player is not online."));
        // Slot 2 stays empty, so none of the three refusals gave an item.
        assertNull(slot("Steve", 2));
    }

    @Test
    void pastePrintsTheEncodedReport() {
        // Checks only the report's shape: one of the allowed leading digit forms, a run of base64
        // characters, then digits and a closing A at the end of the line.
        Pattern report = Pattern.compile("\\[CONSOLE\\] (1\\d|210)[A-Za-z0-9+/=]+\\d+A\n");
        String console = run("bbp paste");
        assertTrue(console.contains("[CONSOLE] Requested data by CONSOLE, share this with the developer:"));
        // The console output is passed as the failure message so a mismatch shows the real report.
        assertTrue(report.matcher(console).find(), console);
        // A player's request prints the report to the console, which run also captures; the player
        // only gets a notice and a sound.
        String steve = run("as Steve bbp paste");
        assertTrue(steve.contains("[Steve] Required data has been sent to console! Share it with the developer."));
        assertTrue(steve.contains("[Steve sound] ENTITY_EXPERIENCE_ORB_PICKUP"));
        assertTrue(steve.contains("Requested data by Steve"));
        assertTrue(report.matcher(steve).find());
        // The plain player lacks the permission, so no report is printed.
        assertFalse(run("as Alex bbp paste").contains("Requested data"));
    }

    @Test
    void nbtPrintsTheHeldItem() {
        // The console has no held item, so it is refused before anything is printed.
        assertTrue(run("bbp nbt").contains("[CONSOLE] Console cannot use this command."));
        run("bbp give Steve 4");
        String out = run("as Steve bbp nbt");
        assertTrue(out.contains("[Steve] NBT data was sent to console."));
        assertTrue(out.contains("Debug NBT data from Steve's item"));
        // The held backpack's NBT is printed as key:value text, here showing the tier 4 just
        // given.
        assertTrue(out.contains("betterbackpacks-backpack-tier:4"));
        // Hotbar slot 3 is empty, because the backpack went to slot 0, so the main hand holds
        // nothing.
        assertTrue(run("hold Steve 3", "as Steve bbp nbt").contains("[Steve] You must have an item in main hand."));
    }

    @Test
    void viewsOpenForTheSenderOrATarget() {
        // With a target argument the view opens for the named player, not the sender. The opened
        // line carries the viewer's name, the title and the size.
        assertTrue(run("as Alex bbp recipe Steve").contains("[Alex opened] Tier 1 recipe (54 slots)"));
        // The top inventory equals the one the plug-in keeps for tier 1 in backpacksRecipesMap.
        assertEquals(plugin.backpacksRecipesMap.get(1), player("Alex").getOpenInventory().getTopInventory());
        assertTrue(run("as Steve bbp unique Alex").contains("[Steve] You opened the unique backpacks for Alex."));
        assertEquals(plugin.uniqueInventory, player("Alex").getOpenInventory().getTopInventory());
        String out = run("bbp skins Alex", "as Steve bbp upgrades");
        assertTrue(out.contains("[Alex opened] Skins Shop (1/1) (54 slots)"));
        assertTrue(out.contains("[CONSOLE] You opened skins shop for Alex."));
        assertTrue(out.contains("[Steve opened] Upgrades Shop (36 slots)"));
        // The console cannot view a GUI itself, so without a target it is pointed to the player
        // form.
        assertTrue(run("bbp unique").contains("[CONSOLE] Cannot open gui in console. Try /betterbackpacks unique [player]"));
        assertTrue(run("bbp upgrades Nobody").contains("[CONSOLE] That player is not online."));
    }

    @Test
    void viewsCheckPermissionsAndDisabledFeatures() throws IOException {
        // Sets a permission node for each view; {TIER} in the tier node is filled with a tier
        // number.
        edit("config.yml", "Permissions.Recipe", "bbp.recipe", "Permissions.Unique", "bbp.unique", "Permissions.Tier", "bbp.tier.{TIER}",
                "Permissions.Skins-shop", "bbp.skins", "Permissions.Upgrades-shop", "bbp.upgrades");
        run("bbp reload");
        String out = run("as Alex bbp recipe", "as Alex bbp unique", "as Alex bbp skins", "as Alex bbp upgrades");
        // Splitting with limit -1 yields one more part than there are matches, so 2 means recipe
        // and unique got the generic refusal while the two shops use their own texts.
        assertEquals(2, out.split("\\[Alex\\] You do not have permission to do that!", -1).length - 1);
        assertTrue(out.contains("[Alex] You don't have permission to open skins shop :("));
        assertTrue(out.contains("[Alex] You don't have permission to open upgrades shop :("));
        assertFalse(out.contains("opened]"));
        run("perm Alex bbp.recipe");
        // bbp.recipe alone is not enough: without any tier permission there is no tier whose
        // recipe can be viewed.
        assertTrue(run("as Alex bbp recipe").contains("[Alex] There is no backpack recipe you can view."));
        out = run("bbp recipe Alex");
        // When the console targets the plain player, both of them get their own wording of the
        // same refusal.
        assertTrue(out.contains("[CONSOLE] There is no backpack recipe that player can view."));
        assertTrue(out.contains("[Alex] There is no backpack recipe you can view."));
        // Granting bbp.tier.2 lets the viewer open, starting at the tier 1 recipe.
        assertTrue(run("perm Alex bbp.tier.2", "as Alex bbp recipe").contains("[Alex opened] Tier 1 recipe"));

        // Turns off both shops and unique backpacks; the reload below makes these take effect.
        edit("config.yml", "Options.Skins.Shop.Enabled", false, "Options.Upgrades.Shop.Enabled", false, "Unique-backpacks.Enabled", false);
        run("bbp reload");
        out = run("bbp skins Steve", "bbp upgrades Steve", "bbp unique Steve");
        assertTrue(out.contains("[CONSOLE] Skins shop is not enabled in this server :("));
        assertTrue(out.contains("[CONSOLE] Upgrades shop is not enabled in this server :("));
        assertTrue(out.contains("[CONSOLE] Unique backpacks are disabled."));

        // recipes are only registered at start: with none enabled, recipe viewing is off
        console.stop();
        // Disables every tier's recipe while the server is stopped, since recipes are registered
        // only at startup.
        for (int tier = 1; tier <= 6; tier++) edit("backpacks.yml", "Backpacks.Tier" + tier + ".Recipe.Enabled", false);
        // startServer builds a new console and plug-in instance; the fresh server has no players,
        // hence the join below.
        startServer();
        assertTrue(run("join Steve op", "as Steve bbp recipe").contains("[Steve] Backpack recipes are disabled."));
    }
}
