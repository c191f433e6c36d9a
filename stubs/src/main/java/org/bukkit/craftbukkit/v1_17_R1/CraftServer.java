// Stand-in for the server (CraftBukkit's CraftServer; its class name must stay exactly this, the plug-in reads the
// version segment from it): players, worlds, plug-ins, commands, scheduler, services, recipes and the output.
package org.bukkit.craftbukkit.v1_17_R1;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.craftbukkit.v1_17_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_17_R1.inventory.CraftInventory;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.SimpleServicesManager;

import standin.Format;

public final class CraftServer implements Server {
    private final PrintStream out;
    private final StringBuilder capture = new StringBuilder();
    private final Logger logger = Logger.getAnonymousLogger();
    private final SimplePluginManager pluginManager = new SimplePluginManager(this);
    private final SimpleServicesManager servicesManager = new SimpleServicesManager();
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final CraftScheduler scheduler = new CraftScheduler(logger);
    private final CraftConsoleCommandSender console = new CraftConsoleCommandSender(this);
    private final Map<String, CraftWorld> worlds = new LinkedHashMap<>();
    private final Map<UUID, CraftPlayer> players = new LinkedHashMap<>();
    private final Map<UUID, OfflinePlayer> offlinePlayers = new LinkedHashMap<>();
    private final Map<String, Recipe> recipes = new LinkedHashMap<>();
    private int nextEntityId = 1;

    public CraftServer(PrintStream out) {
        this.out = out;
        logger.setUseParentHandlers(false);
        Handler handler = new Handler() {
            private final SimpleFormatter formatter = new SimpleFormatter();

            @Override
            public void publish(LogRecord record) {
                if (!isLoggable(record)) {
                    return;
                }
                print("[" + record.getLevel().getName() + "] " + formatter.formatMessage(record));
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    print(trace.toString().stripTrailing());
                }
            }

            @Override
            public void flush() {
                out.flush();
            }

            @Override
            public void close() {
            }
        };
        // plug-in loggers let everything through; the console shows INFO and above, as a real one does
        handler.setLevel(Level.INFO);
        logger.addHandler(handler);
        // Only these two worlds are made in this stub; a real server with default settings also
        // creates world_the_end.
        for (String name : new String[] {"world", "world_nether"}) {
            worlds.put(name, new CraftWorld(this, name));
        }
    }

    // Everything the server shows goes through here: colour codes stripped, printed, and kept for
    // the console's current line.
    public synchronized void print(String text) {
        String line = Format.strip(text);
        out.println(line);
        out.flush();
        capture.append(line).append('\n');
    }

    // Returns what was printed since the last call, and starts again.
    public synchronized String takeOutput() {
        String text = capture.toString();
        capture.setLength(0);
        return text;
    }

    public synchronized int nextEntityId() {
        return nextEntityId++;
    }

    @Override
    public String getName() {
        // A fixed name in this stub; a real CraftBukkit server reports "CraftBukkit".
        return "StandIn";
    }

    @Override
    public String getVersion() {
        return "git-StandIn (MC: 1.17.1)";
    }

    @Override
    public String getBukkitVersion() {
        return "1.17.1-R0.1-SNAPSHOT";
    }

    @Override
    public boolean getOnlineMode() {
        // Always offline mode in this stub, whatever the settings; a real server reads online-mode
        // from server.properties.
        return false;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    // A player joins in world "world" at 0 64 0 and PlayerJoinEvent fires.
    public CraftPlayer join(String name, boolean op) {
        if (getPlayerExact(name) != null) {
            throw new IllegalArgumentException(name + " is already online");
        }
        CraftPlayer player = new CraftPlayer(this, name, new Location(getWorld("world"), 0, 64, 0));
        player.setOp(op);
        synchronized (this) {
            players.put(player.getUniqueId(), player);
            offlinePlayers.put(player.getUniqueId(), player);
        }
        logger.info(name + " joined the game" + (op ? " (op)" : ""));
        PlayerJoinEvent event = new PlayerJoinEvent(player, "§e" + name + " joined the game");
        pluginManager.callEvent(event);
        if (event.getJoinMessage() != null) {
            for (Player online : getOnlinePlayers()) {
                online.sendMessage(event.getJoinMessage());
            }
        }
        return player;
    }

    @Override
    public synchronized Collection<? extends Player> getOnlinePlayers() {
        // A snapshot copy in this stub, so it does not follow later joins or quits; the real
        // method returns an unmodifiable live view.
        return Collections.unmodifiableList(new ArrayList<>(players.values()));
    }

    public synchronized CraftPlayer getPlayerExact(String name) {
        for (CraftPlayer player : players.values()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    // An exact name (any case) first, else the shortest online name starting with it.
    @Override
    public synchronized Player getPlayer(String name) {
        Player found = getPlayerExact(name);
        if (found != null) {
            return found;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        for (CraftPlayer player : players.values()) {
            if (player.getName().toLowerCase(Locale.ROOT).startsWith(lower)
                    && (found == null || player.getName().length() < found.getName().length())) {
                found = player;
            }
        }
        return found;
    }

    public synchronized Player getPlayer(UUID uuid) {
        return players.get(uuid);
    }

    @Override
    public synchronized OfflinePlayer getOfflinePlayer(String name) {
        Player online = getPlayerExact(name);
        if (online != null) {
            return online;
        }
        for (OfflinePlayer known : offlinePlayers.values()) {
            if (name.equalsIgnoreCase(known.getName())) {
                return known;
            }
        }
        OfflinePlayer player = new CraftOfflinePlayer(this, name, CraftPlayer.offlineUuid(name));
        offlinePlayers.put(player.getUniqueId(), player);
        return player;
    }

    @Override
    public synchronized OfflinePlayer getOfflinePlayer(UUID uuid) {
        OfflinePlayer player = offlinePlayers.get(uuid);
        if (player == null) {
            player = new CraftOfflinePlayer(this, null, uuid);
            offlinePlayers.put(uuid, player);
        }
        return player;
    }

    @Override
    public World getWorld(String name) {
        // Looked up with the exact case given in this stub; a real server lowercases the name
        // first, so "World" finds "world" there but gives null here.
        return worlds.get(name);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException(
                    "Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
        }
        return new CraftInventory(owner, size, title);
    }

    // Recipes are kept by key ("namespace:key"); a key already taken is refused as on a real server.
    @Override
    public synchronized boolean addRecipe(Recipe recipe) {
        // Only a ShapedRecipe keeps its own key in this stub; any other recipe gets a generated
        // "bukkit:recipe" id numbered by the map size, while a real server uses each keyed
        // recipe's own key.
        NamespacedKey key = recipe instanceof ShapedRecipe ? ((ShapedRecipe) recipe).getKey() : null;
        String id = key != null ? key.toString() : "bukkit:recipe" + (recipes.size() + 1);
        if (recipes.containsKey(id)) {
            throw new IllegalStateException("Duplicate recipe ignored with ID " + id);
        }
        recipes.put(id, recipe);
        return true;
    }

    public synchronized Map<String, Recipe> getRecipes() {
        return new LinkedHashMap<>(recipes);
    }

    // By its whole key or by the part after the colon, ignoring case.
    public synchronized Recipe getRecipe(String key) {
        for (Map.Entry<String, Recipe> entry : recipes.entrySet()) {
            String id = entry.getKey();
            if (id.equalsIgnoreCase(key) || id.substring(id.indexOf(':') + 1).equalsIgnoreCase(key)) {
                return entry.getValue();
            }
        }
        return null;
    }

    public SimpleCommandMap getCommandMap() {
        return commandMap;
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        try {
            if (commandMap.dispatch(sender, commandLine)) {
                return true;
            }
        } catch (Throwable ex) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "'", ex);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return false;
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    // To every online player and to the console.
    @Override
    public int broadcastMessage(String message) {
        int count = 0;
        for (Player player : getOnlinePlayers()) {
            player.sendMessage(message);
            count++;
        }
        console.sendMessage(message);
        return count + 1;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public SimplePluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public SimpleServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public CraftScheduler getScheduler() {
        return scheduler;
    }
}
