// Stand-in for the Bukkit API's Command, which no registry here serves: EasyCoupons reads the label instead.
package org.bukkit.command;

public class Command {
}
