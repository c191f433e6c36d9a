// Stand-in for the Bukkit API (org.bukkit.DyeColor): the sixteen colours with their legacy dye data values.
package org.bukkit;

public enum DyeColor {
    WHITE, ORANGE, MAGENTA, LIGHT_BLUE, YELLOW, LIME, PINK, GRAY, LIGHT_GRAY, CYAN, PURPLE, BLUE, BROWN, GREEN, RED, BLACK;

    // Wool data runs in declaration order (WHITE = 0 .. BLACK = 15); dye data runs the other way.
    public byte getDyeData() {
        return (byte) (15 - ordinal());
    }
}
