// Stand-in for the Bukkit server API, written for this plug-in: only the members it calls.
package org.bukkit;

import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public final class Bukkit
{
	private static Server server;

	public static void setServer(Server newServer)
	{
		// Bukkit refuses a second server; this stub replaces it, so each new ConsoleServer takes
		// over.
		server = newServer;
	}

	public static Server getServer()
	{
		return server;
	}

	public static Logger getLogger()
	{
		return server.getLogger();
	}

	public static PluginManager getPluginManager()
	{
		return server.getPluginManager();
	}

	public static Player getPlayer(String name)
	{
		return server.getPlayer(name);
	}

	public static Player getPlayer(UUID id)
	{
		return server.getPlayer(id);
	}

	public static OfflinePlayer getOfflinePlayer(String name)
	{
		return server.getOfflinePlayer(name);
	}

	public static OfflinePlayer getOfflinePlayer(UUID id)
	{
		return server.getOfflinePlayer(id);
	}
}
