/*
 * Stand-in for a Bukkit server, which no registry here serves. Its arguments name the operators; --no-vault starts it
 * without Vault. It enables the plug-ins in plugins/, runs each line of standard input, "<player> <command> [args...]",
 * as that player, or from the console when the first word is "console", prints what a player is sent as
 * "[<player>] <message>", and disables them all on "stop" or the end of input.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.milkbowl.vault.Vault;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final Set<String> operators = new HashSet<String>();

	public Server(String... args) {
		operators.addAll(Arrays.asList(args));
		if (!operators.remove("--no-vault")) {
			servicesManager.register(Economy.class, new Coins());
			enable(new Vault(), new PluginDescriptionFile(new ByteArrayInputStream("name: Vault".getBytes())));
		}
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(args);
		File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			server.loadPlugin(new URLClassLoader(new URL[] { jar.toURI().toURL() }));
		}
		server.run(new BufferedReader(new InputStreamReader(System.in)));
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	/**
	 * Creates the main class that the loader's plugin.yml names and enables it.
	 */
	public void loadPlugin(ClassLoader loader) throws Exception {
		PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
		enable((JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance(), description);
	}

	private void enable(JavaPlugin plugin, PluginDescriptionFile description) {
		plugin.init(this, description, new File("plugins", description.getName()));
		pluginManager.enablePlugin(plugin);
	}

	public void run(BufferedReader input) throws IOException {
		String line;
		while ((line = input.readLine()) != null && !line.trim().equals("stop")) {
			String[] words = line.trim().split("\\s+");
			if (words.length > 1) {
				CommandSender sender = words[0].equals("console")
						? message -> System.out.println("[console] " + message) : player(words[0]);
				dispatch(sender, words[1], Arrays.copyOfRange(words, 2, words.length));
			}
		}
		pluginManager.disablePlugins();
	}

	private void dispatch(CommandSender sender, String label, String[] args) {
		for (Plugin plugin : pluginManager.getPlugins()) {
			if (pluginManager.isPluginEnabled(plugin)
					&& plugin.getDescription().getCommands().containsKey(label.toLowerCase())) {
				plugin.onCommand(sender, new Command(), label, args);
				return;
			}
		}
		sender.sendMessage("Unknown command.");
	}

	private Player player(String name) {
		return new Player() {
			@Override
			public String getName() {
				return name;
			}

			@Override
			public boolean hasPermission(String permission) {
				for (Plugin plugin : pluginManager.getPlugins()) {
					Map<String, Object> declared = plugin.getDescription().getPermissions().get(permission);
					if (declared != null && Boolean.TRUE.equals(declared.get("default"))) {
						return true;
					}
				}
				return operators.contains(name);
			}

			@Override
			public void sendMessage(String message) {
				System.out.println("[" + name + "] " + message);
			}
		};
	}

	/**
	 * Stands in for the economy plug-in behind Vault: balances in memory by player name.
	 */
	private static class Coins implements Economy {
		private final Map<String, Double> balances = new HashMap<String, Double>();

		@Override
		public String format(double amount) {
			return String.format(Locale.ROOT, "%.2f Coins", amount);
		}

		@Override
		public void depositPlayer(String player, double amount) {
			double balance = balances.merge(player, amount, Double::sum);
			System.out.println("[Economy] " + player + " +" + format(amount) + ", balance " + format(balance));
		}
	}
}
