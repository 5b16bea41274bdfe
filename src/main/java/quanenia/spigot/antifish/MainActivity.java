/*
 * Runs a math check against unattended fishing on a Bukkit server, after a startup lookup in a
 * remote MySQL table decides whether any listeners are registered. When a player fishes with a rod
 * in either hand, onFish starts a one-second timer task. The task counts down, posts a sum of two
 * random numbers, and kicks the player if the count reaches zero while a rod is still held. onChat
 * ends the countdown on a message containing the sum, onHandSlot opens a short exit window when
 * the player stops holding a rod, and onLeave drops the player's entries. The handlers and the
 * timer share seven per-player maps and lock the plugin instance, since chat events arrive off the
 * main thread.
 */
package quanenia.spigot.antifish;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Random;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class MainActivity extends JavaPlugin implements Listener{
	/**
	 * Seconds left in a player's running countdown; a key here means a check is in progress for
	 * that player.
	 */
	private HashMap<Player, Integer> cooldownTime;
	/**
	 * The timer task driving each countdown, kept so the chat and quit handlers can cancel it.
	 */
	private HashMap<Player, BukkitRunnable> cooldownTask;
	/**
	 * Has an entry only while the sum question has been shown and an answer is awaited; onChat
	 * ignores players without one.
	 */
	private HashMap<Player, Integer> stats;
	/**
	 * Expected answer, num1 plus num2.
	 */
	private HashMap<Player, Integer> value;
	private HashMap<Player, Integer> num1;
	private HashMap<Player, Integer> num2;
	/**
	 * Seconds left before the countdown ends without a kick; this counts down only while the
	 * player holds no rod.
	 */
	private HashMap<Player, Integer> delayTime;
	    
	    
	@Override
	public void onEnable() {
		// The server is registered before its status is read, so a first start finds its own row
		// with status 1.
		insertData();
		String validateStatus;
		if(validatePlugin() == 1){
			validateStatus = "Enabled";
		}else{
		    validateStatus = "Disabled";
		}
		getLogger().info("Validate status : " + validateStatus);
		// Listeners, config defaults and maps are set up only when the status is 1; otherwise the
		// plugin is disabled and the maps stay null.
		if(validatePlugin() != 1){
			Bukkit.getPluginManager().disablePlugin(this);
		}else{
		    Bukkit.getServer().getPluginManager().registerEvents(this, this);
		    getConfig().options().copyDefaults(true);
		    saveConfig();
		    this.cooldownTime = new HashMap<Player, Integer>();
		    this.cooldownTask = new HashMap<Player, BukkitRunnable>();
		    this.stats = new HashMap<Player, Integer>();
		    this.value = new HashMap<Player, Integer>();
		    this.num1 = new HashMap<Player, Integer>();
		    this.num2 = new HashMap<Player, Integer>();
		    this.delayTime = new HashMap<Player, Integer>();
		}
	}
	
	public void run() {
	}
	
	/**
	 * JDBC URL taken from the antifish.database system property, with the built-in URL used when
	 * the property is unset.
	 */
	private static String connectionStr = System.getProperty("antifish.database", "jdbc:mysql://sql12.freemysqlhosting.net:3306/DATABASE_NAME?user=DATABASE_USER&password=DATABASE_PASSWORD&autoReconnect=true");
	/**
	 * Single shared connection. Each openConnection call replaces it, insertData closes the one it
	 * opened, and onDisable closes whatever is left.
	 */
	private static Connection connection;

    public void onDisable() {
        try {
            if (connection != null && !connection.isClosed()) {
                connection.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed connect is only printed, so the field keeps its previous value for the caller.
     */
    public static synchronized void openConnection() {
        try {
            connection = DriverManager.getConnection(connectionStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Registers this server's address with status 1 if it is not listed yet.
    public void insertData() {
        openConnection();
        String InfoIP = Bukkit.getServer().getIp();
        try {
            PreparedStatement sql = connection.prepareStatement("SELECT * FROM `AntiAFKFishing` WHERE `server` LIKE ?");
            sql.setString(1, InfoIP);
            ResultSet result = sql.executeQuery();
            // next() returns false when the query found no row, so each address is inserted
            // once with status 1.
            if (!result.next()) {
                sql = connection.prepareStatement("INSERT INTO AntiAFKFishing (server, status) VALUES (?,?)");
                sql.setString(1, InfoIP);
                sql.setInt(2, 1);
                sql.executeUpdate();
            }
            connection.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    // Returns this server's stored status; 1 means the plugin may run, 0 on no entry or error.
    public Integer validatePlugin() {
    	// Each call opens a new connection and leaves it open, for onDisable to close.
    	openConnection();
        String InfoIP = Bukkit.getServer().getIp();
        try {
            PreparedStatement sql = connection.prepareStatement("SELECT `status` FROM `AntiAFKFishing` WHERE `server` LIKE ?");
            sql.setString(1, InfoIP);
            ResultSet result = sql.executeQuery();
            if (result.next()) {
            	return result.getInt("status");
            } else {
            	return 0;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }
	
    @EventHandler
    public synchronized void onFish(PlayerFishEvent e) {
    	Player player = e.getPlayer();
    	// A rod in either hand counts; fishing without one starts nothing.
    	if(player.getInventory().getItemInMainHand().getType() == Material.FISHING_ROD || player.getInventory().getItemInOffHand().getType() == Material.FISHING_ROD) {
    	    // Only one countdown per player runs; fishing again while it runs does nothing.
    	    if(!cooldownTime.containsKey(player)) {
    	    	player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&4[&6AntiAFK-Fishing&4] &b- Activated"));
    	    	if(!stats.containsKey(player)) {
    	    		Random rnd = new Random();
    	        	// nextInt(n)+1 gives 1 to n, so with random_number 10 each addend is 1..10 and
    	        	// the sum is 2..20.
    	        	num1.put(player, rnd.nextInt(getConfig().getInt("random_number")) + 1);
    	        	num2.put(player, rnd.nextInt(getConfig().getInt("random_number")) + 1);
    	    		value.put(player, num1.get(player) + num2.get(player));
    	    	}
    	    	// Total seconds is the wait before the question plus the answer time. With
    	    	// delay_time 30 and delay_answerr 10 the count starts at 40. It warns at 15, asks
    	    	// at 10 and ends at 0, which is 25, 30 and 40 seconds after fishing.
    	    	cooldownTime.put(player, getConfig().getInt("delay_time") + getConfig().getInt("delay_answerr"));
        	    cooldownTask.put(player, new BukkitRunnable() {
					public void run() {
						// Locks the same monitor as the synchronized handlers, so these map
						// updates do not interleave with onChat on its async thread.
						synchronized(MainActivity.this) {
						// A run due when the check ended does nothing.
						if(!cooldownTime.containsKey(player)) {
							return;
						}
						cooldownTime.put(player, cooldownTime.get(player) - 1);
						if(cooldownTime.get(player) == 5 + getConfig().getInt("delay_answerr")) {
							player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&4[&6AntiAFK-Fishing&4] &b- 5 Seconds Before Verification"));
						}
						if(cooldownTime.get(player) == getConfig().getInt("delay_answerr")) {
							player.playSound(player.getLocation(), Sound.BLOCK_ANVIL_PLACE, 10, 10);
							player.sendMessage("");
							player.sendMessage("");
							player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&4[&6AntiAFK-Fishing&4] &b- Verification - Answerr within " + getConfig().getInt("delay_answerr") + " seconds"));
							player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&4[&6AntiAFK-Fishing&4] &b- Count : " + num1.get(player) + " + " + num2.get(player) + " = ?"));
							player.sendMessage("");
							player.sendMessage("");
							stats.put(player, 1);
                	    }
						if(cooldownTime.get(player) == 0) {
							stats.remove(player);
							cooldownTime.remove(player);
	                	    cooldownTask.remove(player);
	                	    delayTime.remove(player);
	                	    // The kick happens only if a rod is still in hand at zero; otherwise
	                	    // the check just ends.
	                	    if(player.getInventory().getItemInMainHand().getType() == Material.FISHING_ROD || player.getInventory().getItemInOffHand().getType() == Material.FISHING_ROD) {
	                	    	Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', "&4[&6AntiAFK-Fishing&4] &b- &4" + player.getDisplayName() + " Kicked by Anti AFK-Fishing"));
	                	    	player.kickPlayer(ChatColor.translateAlternateColorCodes('&', "&4[&bJawaban Salah&f&4]\n&aDo not AFK Fishing"));
	                	    }
	                	    this.cancel();
	                	    player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&4[&6AntiAFK-Fishing&4] &b- Disabled"));
                	    }
                	    // Counts down the no-rod window set by onHandSlot, and reaching zero ends
                	    // the check without a kick. Taking a rod back removes the entry before it
                	    // expires. After the zero branch above this is skipped, because that
                	    // branch already removed the entry.
                	    if(delayTime.containsKey(player)) {
                	    	delayTime.put(player, delayTime.get(player) - 1);
                	    	if(delayTime.get(player) == 0) {
                	    		stats.remove(player);
    							cooldownTime.remove(player);
    	                	    cooldownTask.remove(player);
    	                	    delayTime.remove(player);
    	                	    this.cancel();
    	                	    player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&4[&6AntiAFK-Fishing&4] &b- Disabled"));
                	    	}
						}
						}
					}
                });
        	    // The first run comes after 20 ticks and then one every 20 ticks, so at the normal
        	    // 20 ticks per second the count drops by one each second.
        	    cooldownTask.get(player).runTaskTimer(this, 20, 20);
    	    }
    	}
    }
    
    @EventHandler
    public synchronized void onChat(AsyncPlayerChatEvent e) {
    	Player player = e.getPlayer();
    	// With no expected answer stored, this is the string "null".
    	String answer = String.valueOf(value.get(player));
    	String message = e.getMessage();
    	// Only chat delivered asynchronously is checked.
    	if(!e.isAsynchronous()) {
    		return;
    	}
    	if(stats.containsKey(player)) {
    		// This is a containment test, so with the answer 7 both "7" and "17" pass.
    		if(message.contains(answer)) {
    			stats.remove(player);
    			// Both outcomes cancel the message, so replies to the question are not shown in
    			// public chat.
    			e.setCancelled(true);
    			cooldownTime.remove(player);
    			delayTime.remove(player);
        	    // The task entry stays in the map until the next fish replaces it or the player
        	    // leaves.
        	    cooldownTask.get(player).cancel();
        	    player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 10, 5);
        	    player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&4[&6AntiAFK-Fishing&4] &b- Correct, Happy Fishing"));
    		} else {
    			e.setCancelled(true);
    			// Shows the seconds still left in the countdown.
    			player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&4[&6AntiAFK-Fishing&4] &b- &4WRONG ANSWERR, " + cooldownTime.get(player)) + " seconds before kicked");
    		}
    	}
    }
    
    @EventHandler
    public synchronized void onLeave(PlayerQuitEvent e) {
    	Player player = e.getPlayer();
    	// A running countdown is stopped, then every entry of the player is dropped. A
    	// cooldownTime entry implies a matching task entry.
    	if(cooldownTime.containsKey(player)) {
    		stats.remove(player);
	   	    cooldownTime.remove(player);
	   	    cooldownTask.get(player).cancel();
    	}
    	cooldownTask.remove(player);
    	delayTime.remove(player);
    	value.remove(player);
    	num1.remove(player);
    	num2.remove(player);
    }
    
    @EventHandler
    public synchronized void onHandSlot(PlayerItemHeldEvent e) {
    	Random rnd = new Random();
    	Player player = e.getPlayer();
    	// The item in the slot being switched to; the off hand is not looked at here.
    	ItemStack item = player.getInventory().getItem(e.getNewSlot());
    	// An empty slot counts as not holding a fishing rod.
    	boolean holdingRod = item != null && item.getType().equals(Material.FISHING_ROD);
    	// Only the first switch away from a rod during a countdown starts the window; later
    	// switches leave it running.
    	if(!delayTime.containsKey(player)) {
    		if(cooldownTime.containsKey(player)) {
        		if(!holdingRod) {
        			// Five to nine seconds, since nextInt(5) gives 0..4.
        			delayTime.put(player, rnd.nextInt(5) + 5);
        	 	    player.playSound(player.getLocation(), Sound.BLOCK_ANVIL_PLACE, 5, 5);
        			player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&4[&6AntiAFK-Fishing&4] &b- You are not holding a fishing rod"));
        		}
        	}
    	}else {
    		// Switching back to a rod cancels the window, and the countdown goes on.
    		if(holdingRod) {
    			delayTime.remove(player);
    		}
    	}
    }

}
