// Stand-in for the Bukkit API (org.bukkit.inventory.ShapedRecipe): a key, a result, up to 3x3 rows and the
// item each symbol stands for.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe implements Recipe {
    private final NamespacedKey key;
    private final ItemStack result;
    private String[] rows = new String[0];
    private Map<Character, ItemStack> ingredients = new HashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        if (result == null || result.getType().isAir()) {
            throw new IllegalArgumentException("Recipe must have non-AIR result.");
        }
        this.key = key;
        this.result = result.clone();
    }

    @Deprecated
    public ShapedRecipe(ItemStack result) {
        this(new NamespacedKey("bukkit", UUID.randomUUID().toString()), result);
    }

    // 1 to 3 rows of 1 to 3 characters, all the same length; symbols no longer in the shape lose their item.
    public ShapedRecipe shape(String... shape) {
        if (shape == null || shape.length < 1 || shape.length > 3) {
            throw new IllegalArgumentException("Must have between 1 and 3 rows");
        }
        int length = -1;
        for (String row : shape) {
            if (row == null || row.length() < 1 || row.length() > 3) {
                throw new IllegalArgumentException("Crafting rows should be 1, 2, or 3 characters");
            }
            if (length != -1 && length != row.length()) {
                throw new IllegalArgumentException("Crafting recipes must be rectangular");
            }
            length = row.length();
        }
        rows = shape.clone();
        Map<Character, ItemStack> kept = new HashMap<>();
        for (String row : shape) {
            for (char c : row.toCharArray()) {
                kept.put(c, ingredients.get(c));
            }
        }
        ingredients = kept;
        return this;
    }

    public ShapedRecipe setIngredient(char key, Material ingredient) {
        if (!ingredients.containsKey(key)) {
            throw new IllegalArgumentException("Symbol does not appear in the shape: " + key);
        }
        ingredients.put(key, new ItemStack(ingredient));
        return this;
    }

    public String[] getShape() {
        return rows.clone();
    }

    // Each symbol of the shape with a copy of its item (null when none was set).
    public Map<Character, ItemStack> getIngredientMap() {
        Map<Character, ItemStack> copy = new HashMap<>();
        for (Map.Entry<Character, ItemStack> entry : ingredients.entrySet()) {
            copy.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().clone());
        }
        return copy;
    }

    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public ItemStack getResult() {
        return result.clone();
    }
}
