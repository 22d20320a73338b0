// Stand-in for the Vault plug-in's main class, which no registry here serves.
package net.milkbowl.vault;

import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin {
}
