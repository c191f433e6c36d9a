/*
 * Maps each tank kind to a fixed integer id and finds a kind by its id with a linear scan over all
 * constants.
 */
package com.selnebex.betterbackpacks.enums;

public enum TankType {

    WATER(0),
    LAVA(1),
    MILK(2),
    HONEY(3),
    POWDER_SNOW(4);

    private int id;

    TankType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static TankType getById(int id) {
        for(TankType tankType : values()) {
            if(tankType.getId() == id) {
                return tankType;
            }
        }
        // Unknown ids such as 5 or -1 fall through to null, so callers must check the result.
        return null;
    }

}
