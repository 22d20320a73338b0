// Stand-in for the Bukkit API's ChatColor, which no registry here serves: only the colour EasyCoupons uses.
package org.bukkit;

public enum ChatColor {
	RED;

	@Override
	public String toString() {
		return "\u00a7c";
	}
}
