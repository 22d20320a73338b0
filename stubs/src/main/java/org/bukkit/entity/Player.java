// Stand-in for the Bukkit API's Player, which no registry here serves: the members EasyCoupons calls.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
	String getName();

	boolean hasPermission(String permission);
}
