// Stand-in for the Bukkit server API: a hotbar, the held slot in the main hand, the off hand empty.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory {
	public final ItemStack[] slots = new ItemStack[9];
	public int held;

	public ItemStack getItem(int slot) {
		return slots[slot];
	}

	public ItemStack getItemInMainHand() {
		return slots[held] != null ? slots[held] : new ItemStack(Material.AIR);
	}

	public ItemStack getItemInOffHand() {
		return new ItemStack(Material.AIR);
	}
}
