// Stand-in for the Bukkit server API, written for this plug-in: only the members it calls.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager
{
	private final Map<Plugin, List<Listener>> listeners = new HashMap<Plugin, List<Listener>>();

	public void disablePlugin(Plugin plugin)
	{
		((JavaPlugin) plugin).setEnabled(false);
	}

	public void registerEvents(Listener listener, Plugin plugin)
	{
		listeners.computeIfAbsent(plugin, key -> new ArrayList<Listener>()).add(listener);
	}
}
