// Stand-in for the Bukkit server API: a player; what reaches him is printed and kept in seen.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.inventory.PlayerInventory;

public class Player {
	private final String name;
	private final PlayerInventory inventory = new PlayerInventory();
	public final List<String> seen = new ArrayList<>();

	public Player(String name) {
		this.name = name;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public Location getLocation() {
		return new Location();
	}

	public String getDisplayName() {
		return name;
	}

	public void sendMessage(String message) {
		// Colour codes are stripped here; Bukkit sends them to the client.
		show("[" + name + "] " + ChatColor.stripColor(message));
	}

	public void playSound(Location location, Sound sound, float volume, float pitch) {
		show("[" + name + "] sound " + sound);
	}

	public void kickPlayer(String reason) {
		Bukkit.getServer().quit(this);
		show(name + " kicked: " + ChatColor.stripColor(reason));
	}

	private void show(String line) {
		seen.add(line);
		System.out.println(line);
	}
}
