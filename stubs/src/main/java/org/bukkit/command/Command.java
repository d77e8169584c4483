// Stand-in for the Bukkit server API, written for this plug-in: only the members it calls.
package org.bukkit.command;

public class Command
{
	private final String name;

	protected Command(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
