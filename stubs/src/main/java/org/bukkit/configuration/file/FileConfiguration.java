// Stand-in for the Bukkit server API, written for this plug-in: only the members it calls.
package org.bukkit.configuration.file;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration
{
	private final Object values;
	private final Object defaults;

	/**
	 * Either stream may be null. A key missing from the values is read from the defaults.
	 */
	public FileConfiguration(InputStream values, InputStream defaults)
	{
		this.values = values == null ? null : new Yaml().load(values);
		this.defaults = defaults == null ? null : new Yaml().load(defaults);
	}

	private Object get(String path)
	{
		Object value = find(values, path);
		return value != null ? value : find(defaults, path);
	}

	/**
	 * Walks a dotted path such as MySQL.Host through nested sections.
	 */
	private static Object find(Object section, String path)
	{
		for (String key : path.split("\\."))
		{
			if (!(section instanceof Map)) return null;
			section = ((Map<?, ?>) section).get(key);
		}
		return section;
	}

	public String getString(String path)
	{
		Object value = get(path);
		return value == null ? null : String.valueOf(value);
	}

	public boolean getBoolean(String path)
	{
		return Boolean.TRUE.equals(get(path));
	}

	public int getInt(String path)
	{
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}
}
