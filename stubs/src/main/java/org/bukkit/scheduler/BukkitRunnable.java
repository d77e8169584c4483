// Stand-in for the Bukkit server API, written for this plug-in: only the members it calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable
{
	/**
	 * Runs this task on its own thread after the delay, 50 ms a tick unless the system property
	 * standin.tickMillis sets another length.
	 */
	public void runTaskLaterAsynchronously(Plugin plugin, long delay)
	{
		long tick = Long.getLong("standin.tickMillis", 50);
		Thread thread = new Thread(() ->
		{
			try
			{
				Thread.sleep(delay * tick);
			}
			catch (InterruptedException e)
			{
				return;
			}
			run();
		});
		thread.setDaemon(true);
		thread.start();
	}
}
