// Stand-in for a server's console, the host's part: commands from standard input (README.md).
package org.bukkit;

import java.io.File;
import java.util.Scanner;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Console {
	public static void main(String[] args) throws Exception {
		Server server = new Server("");
		JavaPlugin plugin = server.load(new File("plugins"));
		Scanner in = new Scanner(System.in);
		String line;
		while (in.hasNextLine() && !(line = in.nextLine().trim()).equals("stop")) {
			String[] words = line.split(" ", 3);
			Player player = server.players.get(words.length > 1 ? words[1] : "");
			try {
				// Unknown commands do nothing here, unlike a server console, which reports them.
				switch (words[0]) {
				case "join" -> server.join(words[1]);
				case "fish" -> server.fish(player);
				case "chat" -> server.chat(player, words[2]);
				case "slot" -> server.slot(player, Integer.parseInt(words[2]));
				case "wait" -> server.runSeconds(Integer.parseInt(words[1]));
				case "quit" -> server.quit(player);
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		server.getPluginManager().disablePlugin(plugin);
	}
}
