// Stand-in for the Bukkit server API, written for this plug-in: only the members it calls.
package org.bukkit.plugin;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin
{
	FileConfiguration getConfig();

	void reloadConfig();

	File getDataFolder();

	String getName();
}
