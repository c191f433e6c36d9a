/*
 * Read-only holder for one tier's display name, lore lines and head texture.
 */
package com.selnebex.betterbackpacks.others;

import java.util.List;

public class TierBackpack {
	private String displayname;
	private List<String> lore;
	private String texture;
	
	public TierBackpack(String displayname, List<String> lore, String texture) {
		super();
		this.displayname = displayname;
		// Keeps the caller's list reference, so later changes to it show through getLore.
		this.lore = lore;
		this.texture = texture;
	}
	
	public String getDisplayname() {
		return displayname;
	}
	
	public List<String> getLore() {
		return lore;
	}
	
	public String getTexture() {
		return texture;
	}
}
