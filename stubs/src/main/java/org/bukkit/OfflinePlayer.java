// Stand-in for the Bukkit server API, written for this plug-in: only the members it calls.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer
{
	String getName();

	UUID getUniqueId();

	boolean hasPlayedBefore();
}
