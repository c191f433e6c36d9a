// Stand-in for Mojang authlib (com.mojang.authlib.properties.Property): a named value.
package com.mojang.authlib.properties;

public class Property {
    private final String name;
    private final String value;

    public Property(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
