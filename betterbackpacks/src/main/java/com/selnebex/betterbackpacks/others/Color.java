/*
 * Enumerates the sixteen dye colours with a stored data value from 0 to 15. It offers lookups by
 * name or by value, plus conversions to the data value each block or item family expects. Beds,
 * glass, wool, carpet and concrete use the inverted value 15 minus data. Dye and banners use the
 * value unchanged.
 */
package com.selnebex.betterbackpacks.others;

import javax.annotation.Nonnull;

import org.bukkit.Material;

public enum Color {
	
	BLACK(0), /* 15 */
	
	RED(1), /* 14 */
	
	GREEN(2), /* 13 */
	
	BROWN(3), /* 12 */
	
	BLUE(4), /* 11 */
	
	PURPLE(5), /* 10 */
	
	CYAN(6), /* 9 */
	
	LIGHT_GRAY(7), /* 8 */
	
	GRAY(8), /* 7 */
	
	PINK(9), /* 6 */
	
	LIME(10), /* 5 */
	
	YELLOW(11), /* 4 */
	
	LIGHT_BLUE(12), /* 3 */
	
	MAGENTA(13), /* 2 */
	
	ORANGE(14), /* 1 */
	
	WHITE(15) /* 0 */
	
	;
	/**
	 * Each constant's trailing number is its inverted value, 15 minus data.
	 */
	private short data;

	Color(int data) {
		this.data = (short)data;
	}
	
	public String getName() {
		return this.name();
	}

	public short getData(){
		return data;
	}
	
	/**
	 * Name matching ignores letter case. An unmatched name returns null here, or the supplied
	 * default in the two-argument overload.
	 */
	public static Color getByName(String name) {
		for(Color value : values()) if(value.name().equalsIgnoreCase(name)) return value;
		return null;
	}
	
	public static Color getByName(String name,Color defaul) {
		for(Color value : values()) if(value.name().equalsIgnoreCase(name)) return value;
		return defaul;
	}
	
	/**
	 * The int and short overloads match the same data values. Every constant is checked in
	 * declaration order.
	 */
	public static Color getById(int id) {
		for(Color value : values()) if(value.data == id) return value;
		return null;
	}
	
	public static Color getById(int id,Color defaul) {
		for(Color value : values()) if(value.data == id) return value;
		return defaul;
	}
	
	public static Color getById(short id) {
		for(Color value : values()) if(value.data == id) return value;
		return null;
	}
	
	public static Color getById(short id,Color defaul) {
		for(Color value : values()) if(value.data == id) return value;
		return defaul;
	}
	
	/**
	 * Example: RED has data 1, so a bed uses 15 - 1 = 14.
	 */
	public short forBed() {
		return (short) (15-data);
	}
	
	public short forGlass() {
		return (short) (15-data);
	}
	
	public short forWool() {
		return (short) (15-data);
	}
	
	public short forCarpet() {
		return (short) (15-data);
	}
	
	public short forConcrete() {
		return (short) (15-data);
	}
	
	public short forDye() {
		return data;
	}
	
	public short forBanner() {
		return data;
	}
	
	/**
	 * Checks run in order and the first match wins. For example, a name containing GLASS uses the
	 * glass value before any later rule is tried.
	 */
	public short forMaterial(@Nonnull Material material) {
		// A null material yields 0 despite the annotation.
		if(material == null) return 0;
		String name = material.name();
		if(name.contains("GLASS")) return forGlass();
		else if(name.equals("BED") || name.endsWith("_BED")) return forBed();
		else if(name.contains("CONCRETE")) return forConcrete();
		else if(name.equals("INK_SAC") || name.equals("INK_SACK") || name.endsWith("_DYE")) return forDye();
		else if(name.contains("BANNER")) return forBanner();
		else if(name.contains("WOOL") || name.contains("CARPET")) return forWool();
		// A material that matches no family gets the raw data value, the same as dye.
		return data;
	}
}
