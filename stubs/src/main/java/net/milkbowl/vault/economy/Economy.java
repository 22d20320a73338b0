// Stand-in for the Vault API's Economy, which no registry here serves: the members EasyCoupons calls.
package net.milkbowl.vault.economy;

public interface Economy {
	String format(double amount);

	void depositPlayer(String player, double amount);
}
