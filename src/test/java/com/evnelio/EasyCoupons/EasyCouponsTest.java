/*
 * Runs the EasyCoupons plug-in inside the org.bukkit Server class from the stubs folder, in the
 * test's own JVM. Each test feeds it "<player> <command> [args...]" lines and compares what
 * players and the economy printed. cleanStart empties the plug-in's save folder before each test,
 * so tests see no coupons from earlier tests. Files written by one run call stay for the next call
 * within the same test, which is how persistence is checked.
 */
package com.evnelio.EasyCoupons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EasyCouponsTest {
	private final PrintStream console = System.out;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@BeforeEach
	void cleanStart() {
		// listFiles gives null when the folder does not exist yet, as on a first build; the loop
		// then runs over an empty array.
		File[] saved = new File("plugins/EasyCoupons").listFiles();
		for (File file : saved == null ? new File[0] : saved) {
			file.delete();
		}
		// Autoflush makes each println reach the buffer at once. run reads everything printed
		// since its reset.
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
	}

	@AfterEach
	void restoreConsole() {
		// Gives the real console back, so JUnit's own output after the test is not captured.
		System.setOut(console);
	}

	/**
	 * Starts the stand-in server as a new process would, with the plug-in's static maps empty, runs the lines until
	 * the end of input and returns the messages sent to players and the economy's lines, without the colour code.
	 */
	private String run(String arguments, String... lines) throws Exception {
		// These static maps outlive a Server instance in one JVM. Without resetting them, a second
		// run would still hold the first run's coupons and could not show that they were loaded
		// from disk.
		EasyCoupons.otreward = new HashMap<String, Double>();
		EasyCoupons.stareward = new HashMap<String, Double>();
		EasyCoupons.playerCodes = new HashMap<>();
		printed.reset();
		// "admin --no-vault" splits into the operator "admin" and the flag; the Server removes the
		// flag and then skips registering the economy.
		Server server = new Server(arguments.split(" "));
		server.loadPlugin(getClass().getClassLoader());
		// The end of input disables every plug-in before run returns, so anything saved on disable
		// is on disk for the next call.
		server.run(new BufferedReader(new StringReader(String.join("\n", lines))));
		// Strips ChatColor.RED and drops the plug-in's own "[EasyCoupons]" log lines. For example,
		// "[admin] §cUsage: ..." becomes "[admin] Usage: ...".
		return printed.toString(StandardCharsets.UTF_8).replace("\u00a7c", "").replaceAll("(?m)^\\[EasyCoupons].*\n", "");
	}

	@Test
	void addsAndShowsBothKinds() throws Exception {
		// Codes are stored lower-case ("Gift" shows as "gift"), and a name taken by either kind is
		// refused regardless of case. Wrong argument counts and "lots" give the usage line.
		// Amounts print as format gives them, e.g. 5.5 as "5.50 Coins".
		assertEquals("[admin] One-Time-Coupon [gift] added. Worth: [5.50 Coins]\n"
				+ "[admin] Static-Coupon [welcome] added. Worth: [100.00 Coins]\n"
				+ "[admin] A Coupon called [GIFT] already exists in the database.\n"
				+ "[admin] A Coupon called [Welcome] already exists in the database.\n"
				+ "[admin] Usage: /addonetime <code> <money amount>\n"
				+ "[admin] Usage: /addstatic <code> <money amount>\n"
				+ "[admin] Usage: /addstatic <code> <money amount>\n"
				+ "[console] EasyCoupons commands can only be run by a player.\n"
				+ "[admin] One-Time-Coupon: gift - Reward: 5.50 Coins\n"
				+ "[admin] Static-Coupon: welcome - Reward: 100.00 Coins\n",
				run("admin", "admin addonetime Gift 5.5", "admin addstatic WELCOME 100", "admin addstatic GIFT 1",
						"admin addonetime Welcome 1", "admin addonetime lone", "admin addstatic a b c",
						"admin addstatic free lots", "console addstatic free 1", "admin showonetime", "admin showstatic"));
	}

	@Test
	void removesBothKindsAndReportsEmptyLists() throws Exception {
		// The regex drops the "added" confirmations. "removestatic" with no code gives only its
		// usage line.
		assertEquals("[admin] One-Time-Coupon [gift] removed\n"
				+ "[admin] Static-Coupon [welcome] removed\n"
				+ "[admin] There is no One-Time-Coupon called [welcome] in the database.\n"
				+ "[admin] There is no Static-Coupon called [gift] in the database.\n"
				+ "[admin] Usage: /removestatic <code>\n"
				+ "[admin] There are no One-Time-Coupons in the list.\n"
				+ "[admin] There are no Static-Coupons in the list.\n",
				run("admin", "admin addonetime gift 5", "admin addstatic welcome 1", "admin removeonetime GIFT",
						"admin removestatic Welcome", "admin removeonetime welcome", "admin removestatic gift",
						"admin removestatic", "admin showonetime", "admin showstatic").replaceAll("(?m)^.*added.*\n", ""));
	}

	@Test
	void staticCodePaysEachPlayerOnce() throws Exception {
		// Admin lines are dropped. steve's second try in another case is refused, while alex is
		// still paid.
		assertEquals("[Economy] steve +100.00 Coins, balance 100.00 Coins\n"
				+ "[steve] Static-Coupon [welcome] used. You got [100.00 Coins].\n"
				+ "[steve] You have already redeemed the Coupon [welcome].\n"
				+ "[Economy] alex +100.00 Coins, balance 100.00 Coins\n"
				+ "[alex] Static-Coupon [welcome] used. You got [100.00 Coins].\n",
				run("admin", "admin addstatic WELCOME 100", "steve redeem welcome", "steve redeem Welcome",
						"alex redeem welcome").replaceAll("(?m)^\\[admin].*\n", ""));
	}

	@Test
	void oneTimeCodePaysOnceInAll() throws Exception {
		// After steve redeems it, the one-time code is gone, so alex gets the same reply as for an
		// unknown code.
		assertEquals("[Economy] steve +5.50 Coins, balance 5.50 Coins\n"
				+ "[steve] One-Time-Coupon [gift] used and removed from database. You got [5.50 Coins].\n"
				+ "[alex] The Coupon [gift] is not known by our Database.\n"
				+ "[steve] The Coupon [nothing] is not known by our Database.\n"
				+ "[steve] Usage: /redeem <code>\n",
				run("admin", "admin addonetime gift 5.5", "steve redeem GIFT", "alex redeem gift",
						"steve redeem nothing", "steve redeem").replaceAll("(?m)^\\[admin].*\n", ""));
	}

	@Test
	void playerWithoutPermissionGetsNothingDone() throws Exception {
		// Only "admin" is an operator, so steve's commands print nothing and add nothing.
		assertEquals("[admin] There are no Static-Coupons in the list.\n",
				run("admin", "steve addstatic welcome 100", "steve showstatic", "admin showstatic"));
	}

	@Test
	void savesAtStopAndLoadsAtNextStart() throws Exception {
		run("admin", "admin addstatic welcome 100", "admin addonetime gift 5", "steve redeem welcome");
		// The maps start empty here, so these lines prove the coupons and steve's redemption were
		// read back from disk.
		assertEquals("[admin] Static-Coupon: welcome - Reward: 100.00 Coins\n"
				+ "[admin] One-Time-Coupon: gift - Reward: 5.00 Coins\n"
				+ "[steve] You have already redeemed the Coupon [welcome].\n",
				run("admin", "admin showstatic", "admin showonetime", "steve redeem welcome"));
	}

	@Test
	void disablesItselfWithoutVaultAndKeepsTheSavedCoupons() throws Exception {
		run("admin", "admin addstatic welcome 100");
		// The plug-in has disabled itself, and dispatch only matches enabled plug-ins, so its
		// command is unknown.
		assertEquals("[admin] Unknown command.\n", run("admin --no-vault", "admin showstatic"));
		// printed still holds the output of the --no-vault run, including the log lines that run
		// stripped.
		assertTrue(printed.toString(StandardCharsets.UTF_8).contains("[EasyCoupons] version [1.0] is disabled."));
		// The disabled start did not overwrite the saved coupons.
		assertEquals("[admin] Static-Coupon: welcome - Reward: 100.00 Coins\n", run("admin", "admin showstatic"));
	}
}
