// Stand-in server console (not a Bukkit class): starts the stand-in server with a plug-in, then runs lines - the
// stand-in's own verbs (what players, the server and other plug-ins do) or console commands for the plug-ins.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.zip.ZipEntry;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;

import de.jeff_media.chestsort.ChestSortPlugin;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_17_R1.CraftServer;
import org.bukkit.craftbukkit.v1_17_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_17_R1.entity.CraftItem;
import org.bukkit.craftbukkit.v1_17_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_17_R1.inventory.CraftInventory;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

public class Console {
    public static final String USAGE = "Usage: java -jar stubs/target/stubs-1.0.0-server.jar [--dir server] [--no-nbtapi]"
            + " [--with Vault,WorldGuard,ChestSort,ProtocolLib,PlaceholderAPI] <plug-in jar>";
    private static final String FLAG = "betterbackpacks-can-use-backpack";
    // The stand-in server plug-ins: name -> main class, in the order they load.
    private static final Map<String, String> STAND_INS = new LinkedHashMap<>();

    static {
        STAND_INS.put("NBTAPI", "de.tr7zw.nbtapi.plugin.NBTAPI");
        STAND_INS.put("Vault", "net.milkbowl.vault.Vault");
        STAND_INS.put("WorldGuard", "com.sk89q.worldguard.bukkit.WorldGuardPlugin");
        STAND_INS.put("ChestSort", "de.jeff_media.chestsort.ChestSortPlugin");
        STAND_INS.put("ProtocolLib", "com.comphenix.protocol.ProtocolLib");
        STAND_INS.put("PlaceholderAPI", "me.clip.placeholderapi.PlaceholderAPIPlugin");
    }

    private static final Map<String, String> VERBS = new LinkedHashMap<>();

    static {
        VERBS.put("join", "join <player> [op]");
        VERBS.put("perm", "perm <player> <permission> [true|false]");
        VERBS.put("as", "as <player> <command line>");
        VERBS.put("tab", "tab <player|console> <partial command line>");
        VERBS.put("item", "item <player> <MATERIAL> [amount]");
        VERBS.put("hold", "hold <player> <0-8>");
        VERBS.put("use", "use <player> [main|off]");
        VERBS.put("click", "click <player> <rawSlot> [left|right|shift-left|shift-right|number <0-8>]");
        VERBS.put("cursor", "cursor <player>");
        VERBS.put("close", "close <player>");
        VERBS.put("drop", "drop <player>");
        VERBS.put("swap", "swap <player>");
        VERBS.put("damage", "damage <player> [amount]");
        VERBS.put("craft", "craft <player> <recipe key> [shift]");
        VERBS.put("sort", "sort <player>");
        VERBS.put("tp", "tp <player> <world> [x y z]");
        VERBS.put("balance", "balance <player> [amount]");
        VERBS.put("region", "region <id> <world> <x1> <y1> <z1> <x2> <y2> <z2> allow|deny");
        VERBS.put("inv", "inv <player>");
        VERBS.put("view", "view <player>");
        VERBS.put("tick", "tick [n]");
        VERBS.put("stop", "stop");
        VERBS.put("help", "help");
    }

    private final File dir;
    private final boolean nbtapi;
    private final List<String> withPlugins = new ArrayList<>();
    private final CraftServer server;
    private final List<PluginDescriptionFile> descriptions = new ArrayList<>();
    private final List<ClassLoader> loaders = new ArrayList<>();
    private boolean started;
    private boolean stopped;

    public Console(File dir, boolean nbtapi, List<String> withPlugins, PrintStream out) {
        this.dir = dir;
        this.nbtapi = nbtapi;
        for (String name : withPlugins) {
            if (name.isBlank()) {
                continue;
            }
            this.withPlugins.add(STAND_INS.keySet().stream()
                    .filter(key -> !key.equals("NBTAPI") && key.equalsIgnoreCase(name.trim())).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("Unknown stand-in plug-in '" + name
                            + "' (known: Vault, WorldGuard, ChestSort, ProtocolLib, PlaceholderAPI)")));
        }
        this.server = new CraftServer(out);
        Bukkit.setServer(server);
    }

    public CraftServer getServer() {
        return server;
    }

    public boolean isStopped() {
        return stopped;
    }

    // The plug-in from the class path (tests): plugin.yml and the main class from the context class loader.
    public void loadFromClasspath() throws IOException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        URL url = loader.getResource("plugin.yml");
        if (url == null) {
            throw new IllegalArgumentException("No plugin.yml on the class path");
        }
        try (InputStream in = url.openStream()) {
            addDescription(in, loader);
        }
    }

    public void loadJar(File jar) throws IOException {
        try (JarFile file = new JarFile(jar)) {
            ZipEntry entry = file.getEntry("plugin.yml");
            if (entry == null) {
                throw new IllegalArgumentException(jar + " does not contain plugin.yml");
            }
            try (InputStream in = file.getInputStream(entry)) {
                addDescription(in, new URLClassLoader(new URL[] {jar.toURI().toURL()}, Console.class.getClassLoader()));
            }
        }
    }

    private void addDescription(InputStream in, ClassLoader loader) throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            descriptions.add(new PluginDescriptionFile(reader));
            loaders.add(loader);
        }
    }

    // Creates the stand-in plug-ins, then the loaded one(s); calls onLoad on each as it is created,
    // then enables them all in the same order.
    public void start() {
        if (started) {
            throw new IllegalStateException("Already started");
        }
        started = true;
        server.getLogger().info("Starting " + server.getName() + " " + server.getVersion() + " (Bukkit "
                + server.getBukkitVersion() + ")");
        List<JavaPlugin> plugins = new ArrayList<>();
        for (Map.Entry<String, String> standIn : STAND_INS.entrySet()) {
            String name = standIn.getKey();
            if (name.equals("NBTAPI") ? nbtapi : withPlugins.contains(name)) {
                load(new PluginDescriptionFile(name, "StandIn", standIn.getValue()), Console.class.getClassLoader(),
                        plugins);
            }
        }
        for (int i = 0; i < descriptions.size(); i++) {
            load(descriptions.get(i), loaders.get(i), plugins);
        }
        for (JavaPlugin plugin : plugins) {
            server.getPluginManager().enablePlugin(plugin);
        }
        server.getScheduler().runPending();
        server.getLogger().info("Done. Type \"help\" for the stand-in's verbs.");
    }

    private void load(PluginDescriptionFile description, ClassLoader loader, List<JavaPlugin> plugins) {
        for (String dependency : description.getDepend()) {
            if (server.getPluginManager().getPlugin(dependency) == null) {
                server.getLogger().severe("Could not load '" + description.getName()
                        + "': Unknown/missing dependency plugins: [" + dependency + "]");
                return;
            }
        }
        JavaPlugin plugin;
        try {
            File dataFolder = new File(new File(dir, "plugins"), description.getName());
            plugin = JavaPluginLoader.create(server, description, dataFolder, loader);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Could not load '" + description.getName() + "'", ex);
            return;
        }
        server.getPluginManager().addPlugin(plugin);
        plugins.add(plugin);
        plugin.getLogger().info("Loading " + description.getFullName());
        try {
            plugin.onLoad();
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while loading " + description.getFullName()
                    + " (Is it up to date?)", ex);
        }
    }

    // Disables the plug-ins (the last loaded first).
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        server.getLogger().info("Stopping the server");
        server.getPluginManager().disablePlugins();
    }

    // Runs one line, then the tasks already due; prints, and returns, everything printed meanwhile.
    public String run(String line) {
        server.takeOutput();
        try {
            execute(line.replaceAll("[\r\n]+$", "").stripLeading());
        } catch (UsageException | IllegalArgumentException ex) {
            server.print(ex.getMessage());
        } catch (RuntimeException ex) {
            server.print("Error: " + ex);
        }
        if (!stopped) {
            // A real server's scheduler advances twenty ticks a second on its own; nothing in this
            // class moves time except the tick verb, so repeating tasks wait for it.
            server.getScheduler().runPending();
        }
        return server.takeOutput();
    }

    private void execute(String line) {
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        if (stopped) {
            throw new UsageException("The server is stopped");
        }
        String[] split = line.split("\\s+", 2);
        String verb = split[0].toLowerCase(Locale.ROOT);
        String rest = split.length > 1 ? split[1] : "";
        String[] args = rest.isBlank() ? new String[0] : rest.trim().split("\\s+");
        // Unlike a real console, a line starting with one of these verbs never reaches a plug-in
        // command of the same name; a leading slash gets past this, since "/balance" is not a verb
        // and reaches dispatchCommand as "balance".
        if (!VERBS.containsKey(verb)) {
            server.dispatchCommand(server.getConsoleSender(), line.startsWith("/") ? line.substring(1) : line);
            return;
        }
        String usage = "Usage: " + VERBS.get(verb);
        switch (verb) {
            case "join":
                need(args, 1, usage);
                server.join(args[0], args.length > 1 && args[1].equalsIgnoreCase("op"));
                break;
            case "perm": {
                need(args, 2, usage);
                CraftPlayer player = player(args[0]);
                if (args.length > 2 && !args[2].matches("(?i)true|false")) {
                    throw new UsageException(usage);
                }
                boolean value = args.length < 3 || Boolean.parseBoolean(args[2]);
                player.setPermission(args[1], value);
                say(player, "permission", args[1] + " = " + value);
                break;
            }
            case "as": {
                need(args, 2, usage);
                CraftPlayer player = player(args[0]);
                String command = rest.trim().split("\\s+", 2)[1];
                player.chat(command.startsWith("/") ? command : "/" + command);
                break;
            }
            case "tab":
                need(args, 2, usage);
                tab(args[0], rest.stripLeading().split("\\s+", 2)[1]);
                break;
            case "item": {
                need(args, 2, usage);
                CraftPlayer player = player(args[0]);
                ItemStack item = new ItemStack(material(args[1]), args.length > 2 ? integer(args[2], usage) : 1);
                say(player, "got", Format.item(item));
                give(player, item);
                break;
            }
            case "hold": {
                need(args, 2, usage);
                CraftPlayer player = player(args[0]);
                int slot = integer(args[1], usage);
                if (slot < 0 || slot > 8) {
                    throw new UsageException(usage);
                }
                // A real server fires PlayerItemHeldEvent when the held slot changes; this sets
                // the slot with no event, so listeners for it see nothing.
                player.getInventory().setHeldItemSlot(slot);
                say(player, "holds", "slot " + slot + ": " + Format.item(player.getInventory().getItem(slot)));
                break;
            }
            case "use":
                need(args, 1, usage);
                use(player(args[0]), args.length > 1 && args[1].equalsIgnoreCase("off"));
                break;
            case "click":
                need(args, 2, usage);
                click(player(args[0]), integer(args[1], usage), Arrays.copyOfRange(args, 2, args.length), usage);
                break;
            case "cursor": {
                need(args, 1, usage);
                CraftPlayer player = player(args[0]);
                say(player, "cursor", Format.item(player.getItemOnCursor()));
                break;
            }
            case "close": {
                need(args, 1, usage);
                CraftPlayer player = player(args[0]);
                if (player.getOpenInventory().isPlayerInventory()) {
                    server.print(player.getName() + " has no open view");
                } else {
                    player.closeInventory();
                }
                break;
            }
            case "drop":
                need(args, 1, usage);
                drop(player(args[0]));
                break;
            case "swap":
                need(args, 1, usage);
                swap(player(args[0]));
                break;
            case "damage": {
                need(args, 1, usage);
                CraftPlayer player = player(args[0]);
                double amount = args.length > 1 ? number(args[1], usage) : 1;
                // Only the event is called; nothing here then lowers the player's health as a real
                // server would, and the printed damage is the value left after the listeners.
                EntityDamageEvent event = new EntityDamageEvent(player, EntityDamageEvent.DamageCause.CUSTOM, amount);
                server.getPluginManager().callEvent(event);
                say(player, event.isCancelled() ? "damage cancelled" : "damaged", event.isCancelled() ? "" : String.valueOf(event.getDamage()));
                break;
            }
            case "craft":
                need(args, 2, usage);
                craft(player(args[0]), args[1], args.length > 2 && args[2].equalsIgnoreCase("shift"));
                break;
            case "sort":
                need(args, 1, usage);
                sort(player(args[0]));
                break;
            case "tp": {
                need(args, 2, usage);
                CraftPlayer player = player(args[0]);
                World world = world(args[1]);
                Location to = args.length >= 5
                        ? new Location(world, number(args[2], usage), number(args[3], usage), number(args[4], usage))
                        : new Location(world, 0, 64, 0);
                player.teleport(to);
                say(player, "tp", world.getName() + " " + to.getX() + " " + to.getY() + " " + to.getZ());
                break;
            }
            case "balance":
                need(args, 1, usage);
                balance(args[0], args.length > 1 ? number(args[1], usage) : null);
                break;
            case "region":
                need(args, 9, usage);
                region(args, usage);
                break;
            case "inv":
                need(args, 1, usage);
                inventory(player(args[0]));
                break;
            case "view":
                need(args, 1, usage);
                view(player(args[0]));
                break;
            case "tick": {
                long ticks = args.length > 0 ? integer(args[0], usage) : 1;
                server.getScheduler().tick(ticks);
                server.print("[time] tick " + server.getScheduler().getCurrentTick());
                break;
            }
            case "stop":
                stop();
                break;
            default:
                server.print("Stand-in verbs (any other line is a console command):");
                for (String line2 : VERBS.values()) {
                    server.print("  " + line2);
                }
                break;
        }
    }

    private void tab(String who, String partial) {
        CommandSender sender = who.equalsIgnoreCase("console") ? server.getConsoleSender() : player(who);
        List<String> completions = server.getCommandMap().tabComplete(sender, partial.startsWith("/") ? partial.substring(1) : partial);
        server.print("[" + sender.getName() + " tab] " + (completions == null ? "" : String.join(", ", completions)));
    }

    // Right-click in the air with the item in that hand.
    private void use(CraftPlayer player, boolean offHand) {
        PlayerInventory inventory = player.getInventory();
        ItemStack item = offHand ? inventory.getItemInOffHand() : inventory.getItemInMainHand();
        if (Format.isEmpty(item)) {
            server.print(player.getName() + " has nothing in the " + (offHand ? "off" : "main") + " hand");
            return;
        }
        say(player, "uses", Format.item(item) + (offHand ? " (off hand)" : ""));
        // Only the event is called; unlike a real server, no vanilla use of the item (eating,
        // throwing, placing) follows whatever the listeners decide.
        server.getPluginManager().callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, item,
                offHand ? EquipmentSlot.OFF_HAND : EquipmentSlot.HAND));
    }

    private void click(CraftPlayer player, int rawSlot, String[] how, String usage) {
        InventoryView view = player.getOpenInventory();
        if (rawSlot < 0 || rawSlot >= view.countSlots()) {
            throw new UsageException("Raw slot " + rawSlot + " is outside the open view (0-" + (view.countSlots() - 1) + ")");
        }
        ClickType type = ClickType.LEFT;
        int key = -1;
        if (how.length > 0) {
            switch (how[0].toLowerCase(Locale.ROOT)) {
                case "left":
                    break;
                case "right":
                    type = ClickType.RIGHT;
                    break;
                case "shift-left":
                    type = ClickType.SHIFT_LEFT;
                    break;
                case "shift-right":
                    type = ClickType.SHIFT_RIGHT;
                    break;
                case "number":
                    type = ClickType.NUMBER_KEY;
                    key = how.length > 1 ? integer(how[1], usage) : -1;
                    if (key < 0 || key > 8) {
                        throw new UsageException(usage);
                    }
                    break;
                default:
                    throw new UsageException(usage);
            }
        }
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, type, key);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            say(player, "click cancelled", "");
        } else if (player.getOpenInventory() == view) {
            Clicks.apply(view, rawSlot, type, key);
        }
    }

    private void drop(CraftPlayer player) {
        PlayerInventory inventory = player.getInventory();
        ItemStack held = inventory.getItemInMainHand();
        if (Format.isEmpty(held)) {
            server.print(player.getName() + " has nothing in the main hand");
            return;
        }
        int slot = inventory.getHeldItemSlot();
        // A real drop key throws one item unless the whole-stack modifier is held; this always
        // takes and throws the whole stack in the held slot.
        inventory.setItem(slot, null);
        CraftItem drop = new CraftItem(server, player.getLocation(), held);
        PlayerDropItemEvent event = new PlayerDropItemEvent(player, drop);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            inventory.setItem(slot, held);
            say(player, "drop cancelled", "");
        } else {
            ((CraftWorld) player.getWorld()).addItem(drop);
        }
    }

    private void swap(CraftPlayer player) {
        PlayerInventory inventory = player.getInventory();
        PlayerSwapHandItemsEvent event = new PlayerSwapHandItemsEvent(player, inventory.getItemInOffHand(),
                inventory.getItemInMainHand());
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            say(player, "swap cancelled", "");
            return;
        }
        inventory.setItemInMainHand(event.getMainHandItem());
        inventory.setItemInOffHand(event.getOffHandItem());
        say(player, "swapped", "main: " + Format.item(event.getMainHandItem()) + ", off: "
                + Format.item(event.getOffHandItem()));
    }

    // Takes the ingredients from the player's inventory and gives the result, unless a listener
    // cancels the CraftItemEvent (fired with a crafting-table view: raw 0 result, 1-9 the grid).
    private void craft(CraftPlayer player, String key, boolean shift) {
        Recipe recipe = server.getRecipe(key);
        if (!(recipe instanceof ShapedRecipe)) {
            throw new UsageException("No recipe '" + key + "' (registered: " + String.join(", ", server.getRecipes().keySet()) + ")");
        }
        ShapedRecipe shaped = (ShapedRecipe) recipe;
        Map<Character, ItemStack> ingredients = shaped.getIngredientMap();
        Inventory grid = new CraftInventory(null, 10, "Crafting");
        grid.setItem(0, shaped.getResult().clone());
        Map<Material, Integer> needed = new LinkedHashMap<>();
        String[] shape = shaped.getShape();
        for (int row = 0; row < shape.length; row++) {
            for (int column = 0; column < shape[row].length(); column++) {
                ItemStack ingredient = ingredients.get(shape[row].charAt(column));
                if (!Format.isEmpty(ingredient)) {
                    needed.merge(ingredient.getType(), 1, Integer::sum);
                    grid.setItem(1 + row * 3 + column, new ItemStack(ingredient.getType()));
                }
            }
        }
        PlayerInventory inventory = player.getInventory();
        List<String> missing = new ArrayList<>();
        for (Map.Entry<Material, Integer> entry : needed.entrySet()) {
            int have = 0;
            for (int slot = 0; slot < 36; slot++) {
                ItemStack item = inventory.getItem(slot);
                if (!Format.isEmpty(item) && item.getType() == entry.getKey()) {
                    have += item.getAmount();
                }
            }
            if (have < entry.getValue()) {
                missing.add(entry.getKey() + " x" + (entry.getValue() - have));
            }
        }
        if (!missing.isEmpty()) {
            server.print(player.getName() + " lacks ingredients for " + key + ": " + String.join(", ", missing));
            return;
        }
        // A real server fires CraftItemEvent from the player's own crafting view and, on shift,
        // crafts as many times as the grid allows; here the view is a holderless 10-slot grid,
        // ingredients come from the player's inventory slots 0-35, and shift only changes the
        // click type, so one result is made.
        CraftItemEvent event = new CraftItemEvent(recipe, new InventoryView(grid, player, "Crafting"), 0,
                shift ? ClickType.SHIFT_LEFT : ClickType.LEFT);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            say(player, "craft cancelled", "");
            return;
        }
        for (Map.Entry<Material, Integer> entry : needed.entrySet()) {
            int left = entry.getValue();
            for (int slot = 0; slot < 36 && left > 0; slot++) {
                ItemStack item = inventory.getItem(slot);
                if (!Format.isEmpty(item) && item.getType() == entry.getKey()) {
                    int used = Math.min(left, item.getAmount());
                    left -= used;
                    item.setAmount(item.getAmount() - used);
                    inventory.setItem(slot, item.getAmount() == 0 ? null : item);
                }
            }
        }
        ItemStack result = event.getCurrentItem();
        say(player, "crafted", Format.item(result));
        if (!Format.isEmpty(result)) {
            give(player, result);
        }
    }

    // Sorts the open container (or the player's own inventory) through the ChestSort plug-in.
    private void sort(CraftPlayer player) {
        Plugin plugin = server.getPluginManager().getPlugin("ChestSort");
        if (!(plugin instanceof ChestSortPlugin) || !plugin.isEnabled()) {
            throw new UsageException("ChestSort is not installed (start with --with ChestSort)");
        }
        InventoryView view = player.getOpenInventory();
        Inventory inventory = view.isPlayerInventory() ? player.getInventory() : view.getTopInventory();
        boolean sorted = ((ChestSortPlugin) plugin).sort(inventory, player);
        say(player, "sort", (sorted ? "sorted " : "cancelled ") + (view.isPlayerInventory() ? "inventory" : view.getTitle()));
    }

    private void balance(String name, Double amount) {
        RegisteredServiceProvider<Economy> registration = server.getServicesManager().getRegistration(Economy.class);
        if (registration == null) {
            throw new UsageException("Vault is not installed (start with --with Vault)");
        }
        Economy economy = registration.getProvider();
        OfflinePlayer player = server.getOfflinePlayer(name);
        if (amount != null) {
            double current = economy.getBalance(player);
            if (amount > current) {
                economy.depositPlayer(player, amount - current);
            } else if (amount < current) {
                economy.withdrawPlayer(player, current - amount);
            }
        }
        server.print("[" + player.getName() + " balance] " + economy.format(economy.getBalance(player)));
    }

    private void region(String[] args, String usage) {
        Plugin plugin = server.getPluginManager().getPlugin("WorldGuard");
        if (plugin == null || !plugin.isEnabled()) {
            throw new UsageException("WorldGuard is not installed (start with --with WorldGuard)");
        }
        Flag<?> flag = WorldGuard.getInstance().getFlagRegistry().get(FLAG);
        if (!(flag instanceof StateFlag)) {
            throw new UsageException("The flag " + FLAG + " is not registered");
        }
        World world = world(args[1]);
        int[] c = new int[6];
        for (int i = 0; i < 6; i++) {
            c[i] = integer(args[2 + i], usage);
        }
        StateFlag.State state;
        if (args[8].equalsIgnoreCase("allow")) {
            state = StateFlag.State.ALLOW;
        } else if (args[8].equalsIgnoreCase("deny")) {
            state = StateFlag.State.DENY;
        } else {
            throw new UsageException(usage);
        }
        BlockVector3 min = BlockVector3.at(Math.min(c[0], c[3]), Math.min(c[1], c[4]), Math.min(c[2], c[5]));
        BlockVector3 max = BlockVector3.at(Math.max(c[0], c[3]), Math.max(c[1], c[4]), Math.max(c[2], c[5]));
        ProtectedCuboidRegion region = new ProtectedCuboidRegion(args[0], min, max);
        region.setFlag((StateFlag) flag, state);
        RegionManager manager = WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(world));
        manager.addRegion(region);
        server.print("[region " + args[0] + "] " + world.getName() + " " + min.getX() + " " + min.getY() + " " + min.getZ()
                + " to " + max.getX() + " " + max.getY() + " " + max.getZ() + ": " + FLAG + "=" + state);
    }

    private void inventory(CraftPlayer player) {
        PlayerInventory inventory = player.getInventory();
        say(player, "inventory", "held slot " + inventory.getHeldItemSlot());
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (!Format.isEmpty(item)) {
                server.print("slot " + slot + ": " + Format.item(item));
            }
        }
    }

    private void view(CraftPlayer player) {
        InventoryView view = player.getOpenInventory();
        Inventory top = view.getTopInventory();
        Object holder = top.getHolder();
        say(player, "view", view.getTitle() + " (" + top.getSize() + " slots) holder="
                + (holder == null ? "none" : holder.getClass().getSimpleName()));
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            if (!Format.isEmpty(item)) {
                server.print("slot " + slot + ": " + Format.item(item));
            }
        }
        server.print("cursor: " + Format.item(view.getCursor()));
    }

    // Into the inventory; what does not fit drops at the player's feet.
    private void give(CraftPlayer player, ItemStack item) {
        for (ItemStack left : player.getInventory().addItem(item).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), left);
        }
    }

    private void say(CraftPlayer player, String what, String text) {
        server.print("[" + player.getName() + " " + what + "]" + (text.isEmpty() ? "" : " " + text));
    }

    private CraftPlayer player(String name) {
        CraftPlayer player = server.getPlayerExact(name);
        if (player == null) {
            throw new UsageException("No player named " + name + " is online (use: join " + name + ")");
        }
        return player;
    }

    private World world(String name) {
        World world = server.getWorld(name);
        if (world == null) {
            throw new UsageException("No world named " + name + " (worlds: world, world_nether)");
        }
        return world;
    }

    private static Material material(String name) {
        try {
            return Material.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            throw new UsageException("Unknown material " + name);
        }
    }

    private static void need(String[] args, int count, String usage) {
        if (args.length < count) {
            throw new UsageException(usage);
        }
    }

    private static int integer(String text, String usage) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException ex) {
            throw new UsageException(usage);
        }
    }

    private static double number(String text, String usage) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException ex) {
            throw new UsageException(usage);
        }
    }

    private static final class UsageException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        UsageException(String message) {
            super(message);
        }
    }

    public static void main(String[] args) throws IOException {
        File dir = new File("server");
        boolean nbtapi = true;
        List<String> with = new ArrayList<>();
        File jar = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--dir") && i + 1 < args.length) {
                dir = new File(args[++i]);
            } else if (args[i].equals("--no-nbtapi")) {
                nbtapi = false;
            } else if (args[i].equals("--with") && i + 1 < args.length) {
                with.addAll(Arrays.asList(args[++i].split(",")));
            } else if (jar == null && !args[i].startsWith("--")) {
                jar = new File(args[i]);
            } else {
                jar = null;
                break;
            }
        }
        if (jar == null) {
            System.err.println(USAGE);
            System.exit(2);
        }
        Console console;
        try {
            console = new Console(dir, nbtapi, with, System.out);
            console.loadJar(jar);
        } catch (IllegalArgumentException | IOException ex) {
            System.err.println("Cannot start: " + ex.getMessage());
            System.err.println(USAGE);
            System.exit(2);
            return;
        }
        console.start();
        // Piped input is echoed, so the output reads as a transcript.
        boolean echo = System.console() == null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!console.isStopped() && (line = in.readLine()) != null) {
            if (echo) {
                System.out.println("> " + line);
            }
            console.run(line);
        }
        console.stop();
        System.exit(0);
    }
}
