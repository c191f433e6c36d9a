// Stand-in server helper (not a Bukkit class): what a server does with a click nobody cancelled - moves items
// between the cursor and the slot, shift-moves them to the other inventory, swaps with a hotbar slot.
package standin;

import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

final class Clicks {
    private Clicks() {
    }

    static void apply(InventoryView view, int rawSlot, ClickType click, int hotbarKey) {
        Inventory inventory = view.getInventory(rawSlot);
        if (inventory == null) {
            return;
        }
        int slot = view.convertSlot(rawSlot);
        ItemStack current = Format.isEmpty(inventory.getItem(slot)) ? null : inventory.getItem(slot);
        ItemStack cursor = Format.isEmpty(view.getCursor()) ? null : view.getCursor();
        switch (click) {
            case LEFT:
                left(view, inventory, slot, current, cursor);
                break;
            case RIGHT:
                right(view, inventory, slot, current, cursor);
                break;
            case SHIFT_LEFT:
            case SHIFT_RIGHT:
                if (current != null) {
                    int left = moveInto(view, current, shiftTargets(view, rawSlot));
                    current.setAmount(left);
                    inventory.setItem(slot, left == 0 ? null : current);
                }
                break;
            case NUMBER_KEY:
                Inventory bottom = view.getBottomInventory();
                if (inventory != bottom || slot != hotbarKey) {
                    ItemStack hotbar = bottom.getItem(hotbarKey);
                    inventory.setItem(slot, Format.isEmpty(hotbar) ? null : hotbar);
                    bottom.setItem(hotbarKey, current);
                }
                break;
            default:
                break;
        }
    }

    // Pick up all; place all; add to a similar stack; or swap.
    private static void left(InventoryView view, Inventory inventory, int slot, ItemStack current, ItemStack cursor) {
        if (cursor == null) {
            if (current != null) {
                inventory.setItem(slot, null);
                view.setCursor(current);
            }
        } else if (current == null) {
            int amount = Math.min(cursor.getAmount(), cursor.getMaxStackSize());
            inventory.setItem(slot, split(cursor, amount));
            view.setCursor(cursor.getAmount() == 0 ? null : cursor);
        } else if (current.isSimilar(cursor)) {
            int amount = Math.max(0, Math.min(cursor.getAmount(), current.getMaxStackSize() - current.getAmount()));
            current.setAmount(current.getAmount() + amount);
            cursor.setAmount(cursor.getAmount() - amount);
            inventory.setItem(slot, current);
            view.setCursor(cursor.getAmount() == 0 ? null : cursor);
        } else {
            inventory.setItem(slot, cursor);
            view.setCursor(current);
        }
    }

    // Pick up half (rounded up); place one; add one to a similar stack; or swap.
    private static void right(InventoryView view, Inventory inventory, int slot, ItemStack current, ItemStack cursor) {
        if (cursor == null) {
            if (current != null) {
                ItemStack half = split(current, (current.getAmount() + 1) / 2);
                inventory.setItem(slot, current.getAmount() == 0 ? null : current);
                view.setCursor(half);
            }
        } else if (current == null) {
            inventory.setItem(slot, split(cursor, 1));
            view.setCursor(cursor.getAmount() == 0 ? null : cursor);
        } else if (current.isSimilar(cursor)) {
            if (current.getAmount() < current.getMaxStackSize()) {
                current.setAmount(current.getAmount() + 1);
                cursor.setAmount(cursor.getAmount() - 1);
                inventory.setItem(slot, current);
                view.setCursor(cursor.getAmount() == 0 ? null : cursor);
            }
        } else {
            inventory.setItem(slot, cursor);
            view.setCursor(current);
        }
    }

    // Takes amount off the stack and returns it as a new stack.
    private static ItemStack split(ItemStack stack, int amount) {
        ItemStack part = stack.clone();
        part.setAmount(amount);
        stack.setAmount(stack.getAmount() - amount);
        return part;
    }

    // Raw slots a shift-click moves into: container to player (hotbar first, right to left, as a
    // real server does), player to container; in the player's own view main <-> hotbar.
    private static int[] shiftTargets(InventoryView view, int rawSlot) {
        if (view.isPlayerInventory()) {
            if (rawSlot >= 9 && rawSlot < 36) {
                return range(36, 45, false);
            }
            return rawSlot >= 36 && rawSlot < 45 ? range(9, 36, false) : range(9, 45, false);
        }
        int size = view.getTopInventory().getSize();
        return rawSlot < size ? range(size, size + 36, true) : range(0, size, false);
    }

    private static int[] range(int from, int to, boolean reverse) {
        int[] slots = new int[to - from];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = reverse ? to - 1 - i : from + i;
        }
        return slots;
    }

    // Adds to similar stacks first, then to empty slots; returns how many did not fit.
    private static int moveInto(InventoryView view, ItemStack item, int[] rawSlots) {
        int left = item.getAmount();
        for (int raw : rawSlots) {
            ItemStack there = view.getItem(raw);
            if (left > 0 && !Format.isEmpty(there) && there.isSimilar(item)) {
                int moved = Math.min(left, there.getMaxStackSize() - there.getAmount());
                if (moved > 0) {
                    there.setAmount(there.getAmount() + moved);
                    view.setItem(raw, there);
                    left -= moved;
                }
            }
        }
        for (int raw : rawSlots) {
            if (left > 0 && Format.isEmpty(view.getItem(raw))) {
                ItemStack placed = item.clone();
                placed.setAmount(Math.min(left, item.getMaxStackSize()));
                view.setItem(raw, placed);
                left -= placed.getAmount();
            }
        }
        return left;
    }
}
