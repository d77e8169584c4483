// Stand-in for the Bukkit server API, written for this plug-in: only the members it calls.
package org.bukkit.command;

public interface CommandSender
{
	String getName();

	boolean hasPermission(String permission);

	void sendMessage(String message);
}
