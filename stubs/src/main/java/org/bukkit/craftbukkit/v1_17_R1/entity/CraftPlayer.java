// Stand-in for an online player (CraftBukkit's CraftPlayer): inventory, held slot, cursor, open view, op and
// permissions; what the player is sent prints as "[Name] ...", "[Name action bar] ...", "[Name sound] ...".
package org.bukkit.craftbukkit.v1_17_R1.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.craftbukkit.v1_17_R1.CraftServer;
import org.bukkit.craftbukkit.v1_17_R1.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_17_R1.inventory.CraftInventoryPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

import standin.Format;

public class CraftPlayer extends CraftEntity implements Player {
    private final String name;
    private final CraftInventoryPlayer inventory;
    private final InventoryView craftingView;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final Player.Spigot spigot = new Player.Spigot() {
        @Override
        public void sendMessage(ChatMessageType position, BaseComponent component) {
            sendMessage(position, new BaseComponent[] {component});
        }

        @Override
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            String text = BaseComponent.toLegacyText(components);
            if (position == ChatMessageType.ACTION_BAR) {
                server.print("[" + name + " action bar] " + text);
            } else {
                CraftPlayer.this.sendMessage(text);
            }
        }
    };
    private boolean op;
    private ItemStack cursor;
    private InventoryView view;

    public CraftPlayer(CraftServer server, String name, Location location) {
        super(server, offlineUuid(name), location);
        this.name = name;
        this.inventory = new CraftInventoryPlayer(this);
        this.craftingView = new InventoryView(new CraftInventory(this, 5, "Crafting"), this, "Crafting", true);
        this.view = craftingView;
    }

    // The uuid an offline-mode server gives a name.
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        return server.getPlayer(getUniqueId()) == this;
    }

    @Override
    public Player getPlayer() {
        return isOnline() ? this : null;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public void setOp(boolean op) {
        this.op = op;
    }

    // A permission set on the player wins; else the default a plug-in declares; else ops only.
    @Override
    public boolean hasPermission(String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("Permission name cannot be null");
        }
        Boolean set = permissions.get(permission.toLowerCase(Locale.ROOT));
        if (set != null) {
            return set;
        }
        Boolean declared = server.getPluginManager().getPermissionDefault(permission, op);
        return declared != null ? declared : op;
    }

    public void setPermission(String permission, boolean value) {
        permissions.put(permission.toLowerCase(Locale.ROOT), value);
    }

    @Override
    public void sendMessage(String message) {
        for (String line : String.valueOf(message).split("\n", -1)) {
            server.print("[" + name + "] " + line);
        }
    }

    @Override
    public void chat(String message) {
        // No PlayerCommandPreprocessEvent or AsyncPlayerChatEvent fires in this stub, unlike a
        // real server, so plug-ins cannot change or cancel a command or chat line.
        if (message.startsWith("/")) {
            server.getLogger().info(name + " issued server command: " + message);
            server.dispatchCommand(this, message.substring(1));
            return;
        }
        String line = "<" + name + "> " + message;
        server.getLogger().info(line);
        for (Player player : server.getOnlinePlayers()) {
            player.sendMessage(line);
        }
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        if (location == null || sound == null) {
            return;
        }
        server.print("[" + name + " sound] " + sound);
    }

    @Override
    @Deprecated
    public void sendTitle(String title, String subtitle) {
        sendTitle(title, subtitle, 10, 70, 20);
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // The fade times are ignored in this stub; a real server sends them to the client.
        server.print("[" + name + " title] " + (title == null ? "" : title) + " | " + (subtitle == null ? "" : subtitle));
    }

    @Override
    public Player.Spigot spigot() {
        return spigot;
    }

    // Moving closes a container the player has open, as on a real server.
    @Override
    public boolean teleport(Location location) {
        if (view != craftingView) {
            closeInventory();
        }
        // No PlayerTeleportEvent fires before the move in this stub, unlike a real server, so
        // plug-ins cannot cancel or redirect it.
        return super.teleport(location);
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    @Deprecated
    public ItemStack getItemInHand() {
        return inventory.getItemInMainHand();
    }

    @Override
    @Deprecated
    public void setItemInHand(ItemStack item) {
        inventory.setItemInMainHand(item);
    }

    // The cursor item itself, so changing it changes the cursor; an AIR stack when empty, as on a server.
    @Override
    public ItemStack getItemOnCursor() {
        return cursor == null ? new ItemStack(Material.AIR) : cursor;
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
        this.cursor = Format.isEmpty(item) ? null : item;
    }

    // The open view; the player's own inventory (crafting) view when no container is open.
    @Override
    public InventoryView getOpenInventory() {
        return view;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        if (view != craftingView) {
            closeInventory();
        }
        String title = inventory instanceof CraftInventory ? ((CraftInventory) inventory).getTitle() : "Chest";
        // No InventoryOpenEvent fires in this stub, so opening is never cancelled; a real server
        // fires it and returns null when a plug-in cancels it.
        InventoryView opened = new InventoryView(inventory, this, title);
        view = opened;
        server.print("[" + name + " opened] " + title + " (" + inventory.getSize() + " slots)");
        return opened;
    }

    // Fires InventoryCloseEvent for an open container, puts the cursor back into the inventory
    // (dropping what does not fit) and returns to the player's own view.
    @Override
    public void closeInventory() {
        InventoryView closing = view;
        if (closing == craftingView) {
            return;
        }
        server.print("[" + name + " closed] " + closing.getTitle());
        server.getPluginManager().callEvent(new InventoryCloseEvent(closing));
        if (view == closing) {
            view = craftingView;
        }
        ItemStack carried = cursor;
        cursor = null;
        if (!Format.isEmpty(carried)) {
            for (ItemStack left : inventory.addItem(carried).values()) {
                getWorld().dropItemNaturally(getLocation(), left);
            }
        }
    }

    @Override
    public String toString() {
        return "CraftPlayer{name=" + name + "}";
    }
}
