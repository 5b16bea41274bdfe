// Stand-in for the Bukkit server API: a plugin with its name, folder, logger and config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {
	private String name;
	private File config;
	private FileConfiguration configuration;

	public void init(String name, File dataFolder) throws IOException {
		this.name = name;
		this.config = new File(dataFolder, "config.yml");
		this.configuration = new FileConfiguration(getClass().getResourceAsStream("/config.yml"), config);
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public Logger getLogger() {
		// A plain shared logger, not Bukkit's PluginLogger.
		return Logger.getLogger(name);
	}

	public FileConfiguration getConfig() {
		return configuration;
	}

	public void saveConfig() {
		try {
			getConfig().save(config);
		} catch (IOException e) {
			// Bukkit's saveConfig logs a failed save instead of throwing.
			throw new UncheckedIOException(e);
		}
	}
}
