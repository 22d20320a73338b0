/*
 * Lets players turn coupon codes into money on a Bukkit server through the Vault economy service.
 * Admins create one-time codes, which the first redeemer uses up, and static codes, which each
 * player may redeem once. Three static maps hold the state: one-time rewards, static rewards, and
 * the static codes each player has already used. onEnable loads these maps from serialized files
 * and then looks up the economy, onDisable writes them back, and onCommand reads and changes them
 * between those two points.
 */
package com.evnelio.EasyCoupons;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class EasyCoupons extends JavaPlugin implements Listener {
	public static final Logger logger = Logger
			.getLogger("Minecraft.EasyCoupons");
	/**
	 * Filled by setupEconomy; the command handlers call format and depositPlayer on it and assume
	 * it is set.
	 */
	public static net.milkbowl.vault.economy.Economy economy = null;
	/**
	 * One-time codes, stored lowercased, mapped to their money value; an entry is removed when it
	 * is redeemed.
	 */
	public static HashMap<String, Double> otreward = new HashMap<String, Double>();
	/**
	 * Static codes, stored lowercased; entries stay until removed by command, and repeat use is
	 * blocked through playerCodes.
	 */
	public static HashMap<String, Double> stareward = new HashMap<String, Double>();
	/**
	 * Keyed by player name; each set holds the lowercased static codes that player has redeemed.
	 */
	public static Map<String, Set<String>> playerCodes = new HashMap<String, Set<String>>();

	/**
	 * Returns whether the Vault plugin is present. It can return true even after setupEconomy
	 * fails and the plugin has been disabled.
	 */
	private boolean setupVault() {
		Plugin vault = getServer().getPluginManager().getPlugin("Vault");

		if ((vault != null) & (vault instanceof net.milkbowl.vault.Vault)) {
			logger.info("[EasyCoupons] Found Vault. Checking for economy plugin.");
			if (!setupEconomy()) {
				logger.info("[EasyCoupons] No economy plugin found! Disabling Plugin!");
				getServer().getPluginManager().disablePlugin(this);
			}
		} else {
			logger.info("[EasyCoupons] Vault was NOT found! Disabling Plugin!");
			getServer().getPluginManager().disablePlugin(this);
		}
		if (vault != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Asks the services manager for a registered Economy provider. The result is based on the
	 * static field, so a value set earlier also counts as success.
	 */
	private boolean setupEconomy() {
		RegisteredServiceProvider<net.milkbowl.vault.economy.Economy> economyProvider = getServer()
				.getServicesManager().getRegistration(
						net.milkbowl.vault.economy.Economy.class);
		if (economyProvider != null) {
			economy = economyProvider.getProvider();
			logger.info("[EasyCoupons] Found economy plugin.");
			PluginDescriptionFile pdfFile = this.getDescription();
			System.out.println("[" + pdfFile.getName() + "]" + " version ["
					+ pdfFile.getVersion() + "]" + " is enabled.");

		}
		if (economy != null) {

			return true;
		} else {

			return false;
		}
	}

	@Override
	public void onEnable() {
		PluginManager pm = getServer().getPluginManager();
		pm.registerEvents(this, this);
		// Creates the plugin's data folder before the loads below; the saves in onDisable also
		// need a folder to write into.
		String path = this.getDataFolder() + File.separator;
		File db = new File(path);
		db.mkdirs();
		// Each load sits in its own try, so a missing or unreadable file, or a file holding
		// another type (the cast throws), leaves that map at its previous value and the other
		// files still load.
		try {
			otreward = (HashMap<String, Double>) load("plugins/EasyCoupons/OtRew.dat");
		} catch (Exception e) {
		}
		try {
			stareward = (HashMap<String, Double>) load("plugins/EasyCoupons/StRew.dat");
		} catch (Exception e) {
		}
		try {
			playerCodes = (Map<String, Set<String>>) load("plugins/EasyCoupons/PlCo.dat");
		} catch (Exception e) {
		}
		// Runs after the maps are loaded, so stored coupons are in memory even when missing Vault
		// or economy support disables the plugin.
		setupVault();
	}

	@Override
	public void onDisable() {

		// Each map is saved in its own try, so one failed write does not stop the other two.
		// Errors are swallowed, and any changes that failed to save are lost.
		try {
			save(otreward, "plugins/EasyCoupons/OtRew.dat");
		} catch (Exception e) {
		}
		try {
			save(stareward, "plugins/EasyCoupons/StRew.dat");
		} catch (Exception e) {
		}
		try {
			save(playerCodes, "plugins/EasyCoupons/PlCo.dat");
		} catch (Exception e) {
		}

		PluginDescriptionFile pdfFile = this.getDescription();
		System.out.println("[" + pdfFile.getName() + "]" + " version ["
				+ pdfFile.getVersion() + "]" + " is disabled.");
	}

	@Override
	public boolean onCommand(final CommandSender sender, final Command cmd,
			final String commandLabel, final String[] args) {

		// Every command treats the sender as a Player, so other senders are turned away.
		if (!(sender instanceof Player)) {
			sender.sendMessage(ChatColor.RED
					+ "EasyCoupons commands can only be run by a player.");
			return true;
		}
		Player player = (Player) sender;

		// Commands are chosen by the label the player typed, compared case-insensitively, in an
		// else-if chain. A sender without the matching permission gets no message, and true is
		// always returned.
		if (commandLabel.equalsIgnoreCase("addonetime")) {
			if (player.hasPermission("easycoupons.addonetime")) {
				if (args.length == 2) {
					// A code may not exist in either map, so each code belongs to at most one
					// kind. For example, "/addonetime Gift 50" stores "gift" -> 50.0, and a later
					// "/addstatic gift 5" is refused.
					if (!otreward.containsKey(args[0].toLowerCase())
							&& !stareward.containsKey(args[0].toLowerCase())) {
						try {
							String codeot = args[0].toLowerCase();
							// A non-numeric amount throws here, and nothing is added.
							Double moneyot = Double.parseDouble(args[1]);
							otreward.put(codeot, moneyot);
							player.sendMessage(ChatColor.RED
									+ "One-Time-Coupon [" + codeot
									+ "] added. Worth: ["
									+ economy.format(moneyot) + "]");
						} catch (final NumberFormatException e) {
							player.sendMessage(ChatColor.RED
									+ "Usage: /addonetime <code> <money amount>");
						}

					} else {
						player.sendMessage(ChatColor.RED + "A Coupon called ["
								+ args[0] + "] already exists in the database.");
					}
				} else {
					player.sendMessage(ChatColor.RED
							+ "Usage: /addonetime <code> <money amount>");
				}
			}
		} else {
			if (commandLabel.equalsIgnoreCase("addstatic")) {
				if (player.hasPermission("easycoupons.addstatic")) {
					if (args.length == 2) {
						// Uses the same rule as addonetime: the lowercased code must be absent
						// from both maps.
						if (!otreward.containsKey(args[0].toLowerCase())
								&& !stareward.containsKey(args[0]
										.toLowerCase())) {
							try {
								String codest = args[0].toLowerCase();
								Double moneyst = Double.parseDouble(args[1]);
								stareward.put(codest, moneyst);
								player.sendMessage(ChatColor.RED
										+ "Static-Coupon [" + codest
										+ "] added. Worth: ["
										+ economy.format(moneyst) + "]");
							} catch (final NumberFormatException e) {
								player.sendMessage(ChatColor.RED
										+ "Usage: /addstatic <code> <money amount>");
							}

						} else {
							player.sendMessage(ChatColor.RED
									+ "A Coupon called [" + args[0]
									+ "] already exists in the database.");
						}

					} else {
						player.sendMessage(ChatColor.RED
								+ "Usage: /addstatic <code> <money amount>");
					}
				}
			} else {
				if (commandLabel.equalsIgnoreCase("removeonetime")) {
					if (player.hasPermission("easycoupons.removeonetime")) {
						if (args.length == 1) {

							// Looks only at the one-time map. A static code with the same name
							// cannot exist, because both add commands block duplicates.
							if (otreward.containsKey(args[0].toLowerCase())) {

								try {
									String remot = args[0].toLowerCase();
									otreward.remove(remot);
									player.sendMessage(ChatColor.RED
											+ "One-Time-Coupon [" + remot
											+ "] removed");
								} catch (Exception e) {
								}

							} else {
								player.sendMessage(ChatColor.RED
										+ "There is no One-Time-Coupon called ["
										+ args[0].toLowerCase()
										+ "] in the database.");
							}
						} else {
							player.sendMessage(ChatColor.RED
									+ "Usage: /removeonetime <code>");

						}

					}
				} else {
					if (commandLabel.equalsIgnoreCase("removestatic")) {
						if (player.hasPermission("easycoupons.removestatic")) {
							if (args.length == 1) {
								// Removing a static code does not clear it from players' sets in
								// playerCodes, so re-adding the same code keeps earlier redeemers
								// blocked.
								if (stareward.containsKey(args[0].toLowerCase())) {

									try {
										String remst = args[0].toLowerCase();
										stareward.remove(remst);
										player.sendMessage(ChatColor.RED
												+ "Static-Coupon [" + remst
												+ "] removed");
									} catch (Exception e) {
									}

								} else {
									player.sendMessage(ChatColor.RED
											+ "There is no Static-Coupon called ["
											+ args[0].toLowerCase()
											+ "] in the database.");
								}
							} else {
								player.sendMessage(ChatColor.RED
										+ "Usage: /removestatic <code>");

							}

						}
					} else {
						if (commandLabel.equalsIgnoreCase("showstatic")) {
							if (player.hasPermission("easycoupons.showstatic")) {
								// The listing order follows HashMap iteration and is not sorted.
								if (stareward.size() > 0) {
									for (Map.Entry<String, Double> entry : stareward
											.entrySet()) {
										String code = entry.getKey();
										Double reward = entry.getValue();

										player.sendMessage(ChatColor.RED
												+ "Static-Coupon: " + code
												+ " - " + "Reward: "
												+ economy.format(reward));
									}

								} else {
									player.sendMessage(ChatColor.RED
											+ "There are no Static-Coupons in the list.");
								}
							}
						} else {
							if (commandLabel.equalsIgnoreCase("showonetime")) {
								if (player
										.hasPermission("easycoupons.showonetime")) {
									if (otreward.size() > 0) {
										for (Map.Entry<String, Double> entry : otreward
												.entrySet()) {
											String code = entry.getKey();
											Double reward = entry.getValue();

											player.sendMessage(ChatColor.RED
													+ "One-Time-Coupon: " + code
													+ " - " + "Reward: "
													+ economy.format(reward));
										}

									} else {
										player.sendMessage(ChatColor.RED
												+ "There are no One-Time-Coupons in the list.");
									}
								}
							} else {
								if (commandLabel.equalsIgnoreCase("redeem")) {
									if (player
											.hasPermission("easycoupons.redeem")) {
										if (args.length == 1) {
											// The code is lowercased to match the keys stored by
											// the add commands, so "BONUS" redeems "bonus".
											String codest = args[0]
													.toLowerCase();
											if (stareward
													.containsKey(codest)) {
												// A player with no entry yet has a null set, which
												// counts as "not redeemed".
												Set<String> redeemed = playerCodes
														.get(player.getName());
												if (redeemed != null
														&& redeemed
																.contains(codest)) {
													player.sendMessage(ChatColor.RED
															+ "You have already redeemed the Coupon ["
															+ codest
																	.toLowerCase()
															+ "].");
												} else {
													double rewardst = stareward
															.get(codest);
													// The money is paid before the code is recorded. For
													// example, Alex redeeming static "bonus" worth 10
													// gets 10, playerCodes then holds "Alex" ->
													// {"bonus"}, and a second /redeem bonus is refused.
													economy.depositPlayer(
															player.getName(),
															rewardst);
													player.sendMessage(ChatColor.RED
															+ "Static-Coupon ["
															+ codest
																	.toLowerCase()
															+ "] used. You got ["
															+ economy
																	.format(rewardst)
															+ "].");

													// The first redemption by a player creates the set
													// and stores it. Later redemptions add to the set
													// already in the map.
													if (redeemed == null) {

														redeemed = new HashSet<String>();
														redeemed.add(codest);
														playerCodes.put(
																player.getName(),
																redeemed);
													} else {
														redeemed.add(codest);
													}

												}

											} else if (!otreward
													.containsKey(codest)) {
												player.sendMessage(ChatColor.RED
														+ "The Coupon ["
														+ codest
																.toLowerCase()
														+ "] is not known by our Database.");
											}

										}
										// This block runs for every one-argument redeem, static
										// codes included. For a static or unknown code, get
										// returns null, the unboxing throws, and the catch ends
										// the command quietly.
										if (args.length == 1) {
											// An unknown one-time code fails on unboxing and is silently ignored here
											try {
												String codeot = args[0]
														.toLowerCase();
												double moneyot = otreward
														.get(codeot);

												if (otreward
														.containsKey(codeot)) {

													economy.depositPlayer(
															player.getName(),
															moneyot);
													// Removing the code right after the deposit is what
													// makes it single-use: a second redeem finds no
													// entry.
													otreward.remove(codeot);
													player.sendMessage(ChatColor.RED
															+ "One-Time-Coupon ["
															+ codeot.toLowerCase()
															+ "] used and removed from database. You got ["
															+ economy.format(moneyot)
															+ "].");
												} else {
													player.sendMessage(ChatColor.RED
															+ "The Coupon  ["
															+ codeot.toLowerCase()
															+ "] is not known by our Database.");
												}
											} catch (Exception e) {
											}

										} else {
											player.sendMessage(ChatColor.RED
													+ "Usage: /redeem <code>");

										}

									}
								}
							}
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Writes obj with Java serialization, replacing any file already at path. Exceptions go to the
	 * caller, which in onDisable ignores them.
	 */
	public static void save(Object obj, String path) throws Exception {

		ObjectOutputStream output = new ObjectOutputStream(
				new FileOutputStream(path));
		output.writeObject(obj);
		output.flush();
		output.close();

	}

	/**
	 * Reads one serialized object from path and returns it uncast. The caller casts it to the
	 * expected map type, and a missing file or wrong type throws.
	 */
	public static Object load(String path) throws Exception {

		ObjectInputStream input = new ObjectInputStream(new FileInputStream(
				path));
		Object result = input.readObject();
		input.close();

		return result;

	}
}
