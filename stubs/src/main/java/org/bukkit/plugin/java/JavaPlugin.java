// Stand-in for the Bukkit server API, written for this plug-in: only the members it calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin
{
	private String name;
	private File dataFolder;
	private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
	private FileConfiguration config;
	private boolean enabled;

	/**
	 * Called by the server that loads the plug-in, before it is enabled.
	 */
	public void init(String name, File dataFolder, Collection<String> commandNames)
	{
		this.name = name;
		this.dataFolder = dataFolder;
		for (String commandName : commandNames)
		{
			commands.put(commandName, new PluginCommand(commandName));
		}
	}

	public void onEnable()
	{
	}

	public void onDisable()
	{
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Enabling calls onEnable and disabling calls onDisable, each only on a change.
	 */
	public void setEnabled(boolean enabled)
	{
		if (this.enabled == enabled) return;
		this.enabled = enabled;
		if (enabled) onEnable();
		else onDisable();
	}

	public PluginCommand getCommand(String name)
	{
		return commands.get(name);
	}

	public FileConfiguration getConfig()
	{
		if (config == null) reloadConfig();
		return config;
	}

	/**
	 * Reads config.yml from the data folder, with the jar's config.yml for the keys it lacks.
	 */
	public void reloadConfig()
	{
		File file = new File(dataFolder, "config.yml");
		try (InputStream defaults = getResource("config.yml"); InputStream values = file.exists() ? new FileInputStream(file) : null)
		{
			config = new FileConfiguration(values, defaults);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public void saveDefaultConfig()
	{
		File file = new File(dataFolder, "config.yml");
		if (file.exists()) return;
		dataFolder.mkdirs();
		try (InputStream in = getResource("config.yml"))
		{
			Files.copy(in, file.toPath());
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	private InputStream getResource(String resource)
	{
		return getClass().getClassLoader().getResourceAsStream(resource);
	}

	public File getDataFolder()
	{
		return dataFolder;
	}

	public String getName()
	{
		return name;
	}
}
