// Stand-in for the Bukkit server API: one server with its players, plugin loading, events and ticks.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final String ip;
	private final PluginManager pluginManager = new PluginManager();
	public final Map<String, Player> players = new LinkedHashMap<>();
	public final List<BukkitRunnable> tasks = new ArrayList<>();

	public Server(String ip) {
		this.ip = ip;
		// Each new Server replaces the static server here, whereas Bukkit.setServer refuses a
		// second one.
		Bukkit.server = this;
	}

	public String getIp() {
		return ip;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	// Loads plugin.yml's main class with plugins/<name>/ as its folder.
	public JavaPlugin load(File pluginsFolder) throws Exception {
		Map<String, String> info = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) Class.forName(info.get("main")).getConstructor().newInstance();
		plugin.init(info.get("name"), new File(pluginsFolder, info.get("name")));
		plugin.onEnable();
		return plugin;
	}

	// A player joins holding a fishing rod in hotbar slot 0.
	public Player join(String name) {
		Player player = new Player(name);
		player.getInventory().slots[0] = new ItemStack(Material.FISHING_ROD);
		players.put(name, player);
		return player;
	}

	public void fish(Player player) {
		pluginManager.callEvent(new PlayerFishEvent(player));
	}

	public void chat(Player player, String message) {
		AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message);
		// Handlers run on the calling thread here, whereas Bukkit fires player chat off the main
		// thread.
		pluginManager.callEvent(event);
		if (!event.isCancelled()) {
			Bukkit.broadcastMessage("<" + player.getDisplayName() + "> " + message);
		}
	}

	public void slot(Player player, int slot) {
		pluginManager.callEvent(new PlayerItemHeldEvent(player, slot));
		player.getInventory().held = slot;
	}

	public void quit(Player player) {
		pluginManager.callEvent(new PlayerQuitEvent(player));
		players.remove(player.getDisplayName());
	}

	// 20 ticks a second.
	public void runSeconds(int seconds) {
		for (int tick = 0; tick < seconds * 20; tick++) {
			for (BukkitRunnable task : new ArrayList<>(tasks)) {
				task.tick();
			}
		}
	}
}
