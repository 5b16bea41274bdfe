/*
 * Drives the plugin end to end through the Server and Player classes here. Each test loads the
 * plugin into a temporary plugins folder, joins "alex" with a rod in slot 0, and fires fish, chat,
 * slot and quit events. It advances time with runSeconds and asserts on the lines each Player
 * collected in seen. Plugin state lives in an external database reached through the JDBC URL in
 * the system property antifish.database, so each test first empties the AntiAFKFishing table.
 */
package quanenia.spigot.antifish;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainActivityTest {
	@TempDir
	File plugins;
	/**
	 * The constructor makes this Bukkit's static server, and JUnit builds a new test instance per
	 * test method, so each test gets a fresh server with ip "", the value the queries match in the
	 * server column.
	 */
	Server server = new Server("");
	/**
	 * Logger.getLogger returns one shared logger per name, and the plugin's folder is
	 * plugins/antifish, so this is the logger the plugin gets from getLogger.
	 */
	Logger logger = Logger.getLogger("antifish");

	@BeforeEach
	void emptyTable() throws Exception {
		// Rows outlive a test in the external database; without this, counts and stored statuses
		// would leak between tests.
		query("DELETE FROM AntiAFKFishing");
	}

	@Test
	void newServerRegistersItselfAndRuns() throws Exception {
		List<String> log = new ArrayList<>();
		// The filter records each message and returns add's true, so records are still published.
		logger.setFilter(record -> log.add(record.getMessage()));
		Player alex = start();
		assertEquals(1, query("SELECT COUNT(*) FROM AntiAFKFishing WHERE server = ? AND status = ?", "", 1));
		assertEquals(List.of("Validate status : Enabled"), log);
		// No config.yml existed, so the saved file is the defaults; the exact text pins key order
		// and spelling.
		assertEquals("random_number: 10\ndelay_time: 30\ndelay_answerr: 10\n", Files.readString(new File(plugins, "antifish/config.yml").toPath()));
		server.fish(alex);
		assertEquals(List.of("[alex] [AntiAFK-Fishing] - Activated"), alex.seen);
	}

	@Test
	void storedStatusZeroDisablesPlugin() throws Exception {
		query("INSERT INTO AntiAFKFishing (server, status) VALUES (?, ?)", "", 0);
		Player alex = start();
		// The stored 0 is kept; enabling does not switch this server's row to 1.
		assertEquals(0, query("SELECT COUNT(*) FROM AntiAFKFishing WHERE status = ?", 1));
		server.fish(alex);
		server.runSeconds(45);
		assertEquals(List.of(), alex.seen);
	}

	@Test
	void rightAnswerEndsCheck() throws Exception {
		Player alex = start();
		Player bob = server.join("bob");
		server.fish(alex);
		// With delay_time 30, the warning appears at 25 s and the sum question at 30 s; the checks
		// at 24, 25, 29 and 30 s bracket both moments.
		server.runSeconds(24);
		assertFalse(seen(alex).contains("5 Seconds"));
		server.runSeconds(1);
		assertTrue(seen(alex).endsWith("5 Seconds Before Verification"));
		server.runSeconds(4);
		assertFalse(seen(alex).contains("Count"));
		server.runSeconds(1);
		Matcher count = Pattern.compile("Count : (\\d+) \\+ (\\d+) = \\?").matcher(seen(alex));
		assertTrue(count.find());
		server.slot(alex, 3);
		// The answer is accepted inside a longer message, here "it is " plus the sum of the two
		// numbers in the question.
		server.chat(alex, "it is " + (Integer.parseInt(count.group(1)) + Integer.parseInt(count.group(2))));
		assertTrue(seen(alex).endsWith("Correct, Happy Fishing"));
		server.runSeconds(15);
		assertTrue(seen(alex).endsWith("Correct, Happy Fishing"));
		// Server.chat broadcasts only uncancelled messages, so bob seeing nothing shows the answer
		// was cancelled.
		assertEquals(List.of(), bob.seen);
		// Copying the rod into held slot 3 lets the next cast start a new check.
		alex.getInventory().slots[3] = alex.getInventory().slots[0];
		server.fish(alex);
		server.runSeconds(9);
		assertTrue(seen(alex).endsWith("Activated"));
	}

	@Test
	void wrongAnswerThenKick() throws Exception {
		Player alex = start();
		Player bob = server.join("bob");
		server.fish(alex);
		// The question came at 30 s; a wrong answer at 33 s leads to a kick 7 s later, at 40 s.
		server.runSeconds(33);
		server.chat(alex, "no idea");
		assertTrue(seen(alex).endsWith("WRONG ANSWERR, 7 seconds before kicked"));
		server.runSeconds(7);
		// Only the kick broadcast reaches bob, so the wrong answer was cancelled too.
		assertEquals(List.of("[bob] [AntiAFK-Fishing] - alex Kicked by Anti AFK-Fishing"), bob.seen);
		// kickPlayer here records the reason after removing alex through quit.
		assertTrue(seen(alex).contains("alex kicked: [Jawaban Salah]"));
		assertFalse(server.players.containsKey("alex"));
	}

	@Test
	void switchingAwayFromRodEndsCheckWithoutKick() throws Exception {
		Player alex = start();
		Player bob = server.join("bob");
		server.fish(alex);
		server.fish(bob);
		// Bob moves to empty slot 3 during his check, and his check ends with "Disabled" between 4
		// and 9 s later.
		server.slot(bob, 3);
		server.slot(alex, 3);
		server.slot(alex, 0);
		assertTrue(seen(alex).endsWith("You are not holding a fishing rod"));
		server.runSeconds(4);
		assertFalse(seen(bob).contains("Disabled"));
		server.runSeconds(5);
		assertTrue(seen(bob).endsWith("Disabled"));
		// At 30 s in total alex still gets the question: moving back to the rod kept his check
		// going, and at 40 s he is kicked, leaving bob.
		server.runSeconds(21);
		assertTrue(seen(alex).contains("Count"));
		assertFalse(seen(alex).contains("Disabled"));
		server.runSeconds(10);
		assertEquals(List.of("bob"), List.copyOf(server.players.keySet()));
	}

	@Test
	void leavingEndsCountdown() throws Exception {
		Player alex = start();
		server.fish(alex);
		server.runSeconds(2);
		server.quit(alex);
		// The Player object remains after quit, so any later countdown message would still land in
		// seen; 45 s without one shows the countdown stopped.
		server.runSeconds(45);
		assertEquals(List.of("[alex] [AntiAFK-Fishing] - Activated"), alex.seen);
	}

	@Test
	void adminsDelayTimeIsRead() throws Exception {
		new File(plugins, "antifish").mkdirs();
		// Only delay_time is set; the other keys fall back to the defaults, and the question
		// appears at 5 s.
		Files.writeString(new File(plugins, "antifish/config.yml").toPath(), "delay_time: 5\n");
		Player alex = start();
		server.fish(alex);
		server.runSeconds(5);
		assertTrue(seen(alex).contains("Count"));
		server.runSeconds(8);
		server.slot(alex, 3);
		server.runSeconds(2);
		alex.getInventory().slots[3] = alex.getInventory().slots[0];
		alex.seen.clear();
		server.fish(alex);
		server.runSeconds(9);
		assertFalse(seen(alex).contains("Disabled"));
	}

	private Player start() throws Exception {
		// load enables the plugin before anyone joins.
		server.load(plugins);
		return server.join("alex");
	}

	private static String seen(Player player) {
		return String.join("\n", player.seen);
	}

	/**
	 * Returns the first column of the first row for a query, and 0 for updates, since execute
	 * returns false for an update count.
	 */
	private static int query(String sql, Object... values) throws Exception {
		try (Connection connection = DriverManager.getConnection(System.getProperty("antifish.database"))) {
			PreparedStatement statement = connection.prepareStatement(sql);
			for (int i = 0; i < values.length; i++) {
				statement.setObject(i + 1, values[i]);
			}
			if (!statement.execute()) {
				return 0;
			}
			// COUNT(*) yields one row, so next always lands on it.
			statement.getResultSet().next();
			return statement.getResultSet().getInt(1);
		}
	}
}
