/*
 * Pairs each upgrade kind with a numeric id and a hyphenated string identifier, and offers lookups
 * by either key. Both lookups scan every constant in declaration order and return null when
 * nothing matches.
 */
package com.selnebex.betterbackpacks.enums;

import javax.annotation.Nullable;

public enum UpgradeType {

    ONE_TIER(1,"one-tier"),
    DIRECT_TIER_2(2,"tier-two"),
    DIRECT_TIER_3(3,"tier-three"),
    DIRECT_TIER_4(4,"tier-four"),
    DIRECT_TIER_5(5,"tier-five"),
    DIRECT_TIER_6(6,"tier-six"),
    OWNER_SKIN(7,"owner-skin"),
    BUYER_SKIN(8,"buyer-skin");

    private int id;
    private String identifier;

    UpgradeType(int id,String identifier) {
        this.id = id;
        this.identifier = identifier;
    }

    public int getId() {
        return id;
    }

    public String getIdentifier() {
        return identifier;
    }

    @Nullable
    public static UpgradeType getById(int id) {
        for(UpgradeType upgradeType : values()) {
            // Ids run from 1 to 8, so 3 returns DIRECT_TIER_3 while 0 or 9 finds nothing.
            if(upgradeType.id == id) {
                return upgradeType;
            }
        }
        return null;
    }

    @Nullable
    public static UpgradeType getByIdentifier(String identifier) {
        for(UpgradeType upgradeType : values()) {
            // The match is exact and case-sensitive, so "tier-two" gives DIRECT_TIER_2 and
            // "Tier-Two" gives null; a null argument also yields null because equals is called on
            // the constant's identifier.
            if(upgradeType.identifier.equals(identifier)) {
                return upgradeType;
            }
        }
        return null;
    }

}
